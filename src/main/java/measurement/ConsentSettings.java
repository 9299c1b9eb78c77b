/*
 * Holds ad-storage and analytics-storage statuses with the source they came from. It converts them
 * to and from a Bundle of "granted"/"denied" strings and a compact digit string. Every constructor
 * passes through fill, so both types are always present, default to UNINITIALIZED, and any other
 * types given are dropped. merge lets this setting's known statuses replace the stored ones, and
 * canOverride compares sources.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;

public final class ConsentSettings {
    // The types this setting covers, in the order of its string form: a status ordinal each.
    private static final ConsentType[] TYPES = {ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE};

    public final EnumMap<ConsentType, ConsentStatus> statuses;

    public final int source;

    public ConsentSettings(int source) {
        this(new EnumMap<>(ConsentType.class), source);
    }

    public ConsentSettings(EnumMap<ConsentType, ConsentStatus> statuses, int source) {
        this.statuses = fill(statuses, TYPES);
        this.source = source;
    }

    // A lower source number has the higher precedence.
    public static boolean canOverride(int proposed, int stored) {
        // Example: a proposed source of 10 may override a stored 30, and an equal source may
        // override as well.
        return proposed <= stored;
    }

    public static ConsentSettings fromBundle(int source, Bundle bundle) {
        return new ConsentSettings(statusesOf(bundle, TYPES), source);
    }

    public static ConsentSettings parse(String serialized, int source) {
        return new ConsentSettings(decode(serialized, TYPES), source);
    }

    public final boolean isGranted(ConsentType type) {
        // Both UNINITIALIZED and POLICY count as granted here; only DENIED refuses.
        return statuses.get(type) != ConsentStatus.DENIED;
    }

    // Types this setting leaves uninitialised keep the stored status.
    public final ConsentSettings merge(ConsentSettings stored) {
        return new ConsentSettings(merge(statuses, stored.statuses), source);
    }

    public final String serialize() {
        return encode(statuses);
    }

    @Override
    public final String toString() {
        return statuses + " source " + source;
    }

    static EnumMap<ConsentType, ConsentStatus> fill(EnumMap<ConsentType, ConsentStatus> statuses, ConsentType[] types) {
        EnumMap<ConsentType, ConsentStatus> map = new EnumMap<>(ConsentType.class);
        for (ConsentType type : types) {
            ConsentStatus status = statuses.get(type);
            map.put(type, status == null ? ConsentStatus.UNINITIALIZED : status);
        }
        return map;
    }

    static EnumMap<ConsentType, ConsentStatus> statusesOf(Bundle bundle, ConsentType[] types) {
        EnumMap<ConsentType, ConsentStatus> map = new EnumMap<>(ConsentType.class);
        for (ConsentType type : types) {
            // The Bundle keys are the lower-cased type names, for example ad_storage and
            // analytics_storage.
            map.put(type, statusOf(bundle.getString(type.name().toLowerCase())));
        }
        return map;
    }

    static ConsentStatus statusOf(String value) {
        if ("granted".equals(value)) {
            return ConsentStatus.GRANTED;
        }
        return "denied".equals(value) ? ConsentStatus.DENIED : ConsentStatus.UNINITIALIZED;
    }

    static String encode(EnumMap<ConsentType, ConsentStatus> statuses) {
        StringBuilder builder = new StringBuilder();
        // EnumMap iterates in enum declaration order, so a map of AD_STORAGE GRANTED and
        // ANALYTICS_STORAGE DENIED encodes as "32".
        for (ConsentStatus status : statuses.values()) {
            builder.append(status.ordinal());
        }
        return builder.toString();
    }

    static EnumMap<ConsentType, ConsentStatus> decode(String serialized, ConsentType[] types) {
        EnumMap<ConsentType, ConsentStatus> map = new EnumMap<>(ConsentType.class);
        // Only as many characters as there are types are read, so the extra digits of a longer
        // string are ignored and a shorter string leaves later types out. For example, "32"
        // decodes back to GRANTED then DENIED, and null gives an empty map.
        for (int i = 0; serialized != null && i < Math.min(types.length, serialized.length()); i++) {
            map.put(types[i], ConsentStatus.values()[serialized.charAt(i) - '0']);
        }
        return map;
    }

    static EnumMap<ConsentType, ConsentStatus> merge(EnumMap<ConsentType, ConsentStatus> proposed,
            EnumMap<ConsentType, ConsentStatus> stored) {
        // Example: a stored {GRANTED, DENIED} merged with a proposed {UNINITIALIZED, GRANTED}
        // gives {GRANTED, GRANTED}.
        EnumMap<ConsentType, ConsentStatus> map = new EnumMap<>(stored);
        proposed.forEach((type, status) -> {
            if (status != ConsentStatus.UNINITIALIZED) {
                map.put(type, status);
            }
        });
        return map;
    }
}
