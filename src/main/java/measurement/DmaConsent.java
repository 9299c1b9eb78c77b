/*
 * Works like ConsentSettings but covers only ad-user-data consent, adding a source, an optional
 * regulation flag and note, and a stored string computed once. Instances are built from a nullable
 * Boolean, a Bundle or a stored string. merge keeps the stored status wherever this one is
 * uninitialised.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;

public final class DmaConsent {
    private static final ConsentType[] TYPES = {ConsentType.AD_USER_DATA};

    public final EnumMap<ConsentType, ConsentStatus> statuses;

    public final int source;

    // Whether the user's region falls under the rules, and the caller's note on them; kept as given.
    public final Boolean regulated;

    public final String note;

    // The stored form: the source, a colon, then the statuses.
    public final String serialized;

    public DmaConsent(EnumMap<ConsentType, ConsentStatus> statuses, int source, Boolean regulated, String note) {
        this.statuses = ConsentSettings.fill(statuses, TYPES);
        this.source = source;
        this.regulated = regulated;
        this.note = note;
        // Example: source 20 with AD_USER_DATA GRANTED serializes as "20:3", and an unset status
        // gives "20:0".
        this.serialized = source + ":" + ConsentSettings.encode(this.statuses);
    }

    public DmaConsent(Boolean adUserData, int source, Boolean regulated, String note) {
        this(mapOf(adUserData), source, regulated, note);
    }

    // Nothing stored reads as nothing set, at the lowest precedence.
    public static DmaConsent parse(String serialized) {
        if (serialized == null) {
            return new DmaConsent((Boolean) null, 100, null, null);
        }
        // The text before the first colon is the source and the rest is the digits, so "20:3"
        // parses to source 20 and GRANTED; regulated and note are not stored and come back null.
        int colon = serialized.indexOf(':');
        return new DmaConsent(ConsentSettings.decode(serialized.substring(colon + 1), TYPES),
                Integer.parseInt(serialized.substring(0, colon)), null, null);
    }

    public static DmaConsent fromBundle(int source, Bundle bundle) {
        return new DmaConsent(ConsentSettings.statusesOf(bundle, TYPES), source, null, null);
    }

    public static Boolean parseAdPersonalization(Bundle bundle) {
        ConsentStatus status = ConsentSettings.statusOf(bundle.getString("ad_personalization"));
        // Null when the bundle holds neither "granted" nor "denied" under that key, otherwise
        // whether it was granted.
        return status == ConsentStatus.UNINITIALIZED ? null : status == ConsentStatus.GRANTED;
    }

    public final DmaConsent merge(DmaConsent stored) {
        return new DmaConsent(ConsentSettings.merge(statuses, stored.statuses), source, regulated, note);
    }

    @Override
    public final String toString() {
        return serialized;
    }

    private static EnumMap<ConsentType, ConsentStatus> mapOf(Boolean adUserData) {
        EnumMap<ConsentType, ConsentStatus> map = new EnumMap<>(ConsentType.class);
        if (adUserData != null) {
            map.put(ConsentType.AD_USER_DATA, adUserData ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
        }
        return map;
    }
}
