/*
 * Pairs a package name with one name-value entry; the entry is immutable, so setValue on it
 * throws.
 */
package measurement;

import java.util.AbstractMap;
import java.util.Map;

public final class ConditionalProperty {
    public final String packageName;

    public final Map.Entry<String, Object> property;

    public ConditionalProperty(String packageName, String name, Object value) {
        this.packageName = packageName;
        this.property = new AbstractMap.SimpleImmutableEntry<>(name, value);
    }
}
