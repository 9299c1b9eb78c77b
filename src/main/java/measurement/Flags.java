/*
 * Shared flag defaults: trigger URI handling on, trigger registration on, and a maximum trigger
 * age.
 */
package measurement;

public final class Flags {
    public static final Flag triggerUris = new Flag(Boolean.TRUE);

    public static final Flag triggerRegistration = new Flag(Boolean.TRUE);

    // Thirty days, in milliseconds.
    public static final Flag triggerUriMaxAge = new Flag(2592000000L);
}
