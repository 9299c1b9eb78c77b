/*
 * Holds a default value that is returned unless the caller supplies a non-null override.
 */
package measurement;

public final class Flag {
    private final Object defaultValue;

    public Flag(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public final Object get(Object override) {
        return override != null ? override : defaultValue;
    }
}
