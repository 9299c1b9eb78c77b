package com.google.android.gms.internal.measurement;

// The compiled-in switch for trigger URIs.
public final class zzpn {
    public static boolean zza() {
        return true;
    }
}
