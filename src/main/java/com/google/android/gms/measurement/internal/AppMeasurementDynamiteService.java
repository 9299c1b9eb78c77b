/*
 * Holds the MeasurementManager it was built with and exposes it through a final public field.
 */
package com.google.android.gms.measurement.internal;

import measurement.MeasurementManager;

public final class AppMeasurementDynamiteService {
    public final MeasurementManager manager;

    public AppMeasurementDynamiteService(MeasurementManager manager) {
        this.manager = manager;
    }
}
