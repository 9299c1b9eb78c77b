package com.google.android.gms.common.internal;

import measurement.EventInterceptor;
import measurement.MeasurementApi;
import measurement.TriggerUri;

// The trigger-registration callback: b is the trigger, c the api that registers it.
public final class r_2 implements EventInterceptor {
    public final Object b;

    public final Object c;

    public r_2(MeasurementApi api, TriggerUri trigger) {
        this.c = api;
        this.b = trigger;
    }

    public final void t(Throwable failure) {
        MeasurementApi api = (MeasurementApi) c;
        api.checkOnWorkerThread();
        api.registering = false;
        api.getLog().error.logArgs("registerTriggerAsync failed with throwable", ((TriggerUri) b).uri, failure);
        api.registerNextTrigger();
    }

    // Case 11 skips triggers of this source that are not newer than this one.
    public final void B() {
        TriggerUri trigger = (TriggerUri) b;
        ((MeasurementApi) c).getPrefs().setTriggerTimestamp(trigger.source, trigger.timestamp);
    }
}
