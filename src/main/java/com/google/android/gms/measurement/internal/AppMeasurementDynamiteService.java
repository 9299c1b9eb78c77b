package com.google.android.gms.measurement.internal;

import measurement.MeasurementManager;

public final class AppMeasurementDynamiteService {
    public final MeasurementManager a;

    public AppMeasurementDynamiteService(MeasurementManager a) {
        this.a = a;
    }
}
