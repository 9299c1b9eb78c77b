// Stand-in for the device's ad services, which these machines lack: a Robolectric shadow of
// android.adservices.measurement.MeasurementManager that registers an https trigger URI and refuses
// any other. robolectric.properties installs it for every test.
package adservices;

import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.os.OutcomeReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

@Implements(value = MeasurementManager.class, minSdk = 33)
public class AdServicesStandIn {
    public static final List<Uri> registered = new CopyOnWriteArrayList<>();

    @Implementation
    protected static MeasurementManager get(Context context) {
        return Shadow.newInstanceOf(MeasurementManager.class);
    }

    @Implementation
    protected void registerTrigger(Uri trigger, Executor executor, OutcomeReceiver<Object, Exception> callback) {
        if ("https".equals(trigger.getScheme())) {
            registered.add(trigger);
            executor.execute(() -> callback.onResult(new Object()));
        } else {
            executor.execute(() -> callback.onError(new IllegalArgumentException("Not an https trigger URI: " + trigger)));
        }
    }
}
