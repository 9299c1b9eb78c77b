// Stand-in for a MeasurementService served by another package, which these machines lack: a binder in
// this process that keeps each call it is given, for tests to read.
package measurement;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class RemoteServiceStandIn extends Binder implements IInterface, MeasurementService {
    public final List<String> calls = new ArrayList<>();

    public RemoteServiceStandIn() {
        attachInterface(this, ACTION);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void setCurrentScreen(long id, String name, String className, String packageName) {
        calls.add("screen " + id + " " + name + " " + className + " " + packageName);
    }

    @Override
    public void setConsent(AppMetadata metadata) {
        calls.add("consent " + metadata.consent + " " + metadata.dmaConsent);
    }

    @Override
    public void setDefaultEventParameters(Bundle parameters, AppMetadata metadata) {
        calls.add("parameters " + parameters.keySet());
    }

    @Override
    public void setConditionalProperty(ConditionalProperty property) {
        calls.add("property " + property.property);
    }

    @Override
    public String getAppInstanceId(AppMetadata metadata) {
        calls.add("instance id");
        return UUID.randomUUID().toString();
    }

    @Override
    public List<TriggerUri> getTriggerUris(AppMetadata metadata) {
        calls.add("trigger uris");
        return new ArrayList<>();
    }
}
