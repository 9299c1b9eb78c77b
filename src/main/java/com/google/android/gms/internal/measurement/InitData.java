package com.google.android.gms.internal.measurement;

import android.os.Bundle;

// Init data: the app id it names, and consent values ("granted"/"denied") by consent key.
public final class InitData {
    /**
     * Public and unset until filled in, so either field may be null.
     */
    public String appId;

    public Bundle consent;
}
