/*
 * Prints instead of asserting. It grants network, sets an ads application ID in the manifest
 * meta-data and starts with all four consent types given. It then shows the prefs startup wrote
 * and the consent the in-process upload side received.
 */
package measurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

// The README's example: starts measurement with init data that carries consent and prints what startup stored.
@RunWith(RobolectricTestRunner.class)
public class StartupExample {
    @Test
    public void printsWhatStartupStored() {
        Hosts.grantNetwork(null);
        Hosts.metaData("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-0000000000000000~0000000000");
        MeasurementManager manager = Hosts.start(Hosts.consent("analytics_storage", "granted", "ad_storage", "denied",
                "ad_user_data", "granted", "ad_personalization", "denied"));
        // TreeMap sorts the keys so the printed prefs come out in a stable order.
        System.out.println("Stored by startup: " + new TreeMap<>(manager.prefs.preferences.getAll()));
        AppMetadata app = ((ServiceBinder) manager.serviceClient.service).manager.getAppMetadata(Hosts.app().getPackageName());
        System.out.println("Upload side holds: consent " + app.consent + ", DMA consent " + app.dmaConsent);
    }
}
