package com.google.android.gms.internal.measurement;

// The compiled-in switch for trigger URIs.
public final class TriggerUriSwitch {
    /**
     * Always true, so callers gated on it always take the enabled path.
     */
    public static boolean isEnabled() {
        return true;
    }
}
