package com.google.android.gms.common.internal;

import measurement.EventInterceptor;
import measurement.MeasurementApi;
import measurement.TriggerUri;

// The trigger-registration callback for one trigger and the api that registers it.
public final class TriggerCallback implements EventInterceptor {
    public final TriggerUri trigger;

    public final MeasurementApi api;

    public TriggerCallback(MeasurementApi api, TriggerUri trigger) {
        this.api = api;
        this.trigger = trigger;
    }

    /**
     * Runs on the worker. It clears the in-flight mark before asking for the next trigger;
     * otherwise registerNextTrigger would return at once and the queue would stall.
     */
    public final void onFailure(Throwable failure) {
        api.checkOnWorkerThread();
        api.registering = false;
        api.getLog().error.logArgs("registerTriggerAsync failed with throwable", trigger.uri, failure);
        api.registerNextTrigger();
    }

    // Case 11 skips triggers of this source that are not newer than this one.
    public final void onSuccess() {
        api.getPrefs().setTriggerTimestamp(trigger.source, trigger.timestamp);
    }
}
