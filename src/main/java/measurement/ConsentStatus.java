/*
 * Consent states, whose ordinals 0 to 3 become the digits of encoded strings.
 */
package measurement;

public enum ConsentStatus {
    UNINITIALIZED, POLICY, DENIED, GRANTED
}
