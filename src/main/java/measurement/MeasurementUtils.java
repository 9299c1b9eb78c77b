/*
 * Provides device and package checks: permissions, SDK level, whether the manifest receiver and
 * service are enabled, and the version of another package serving MeasurementService.
 * remoteService looks up services for the service action and skips this app's own package, so a
 * remote service is always from another package. It also returns long values to a wrapper through
 * a BundleReceiver and compares app ids to detect a changed app.
 */
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.BundleReceiver;

public final class MeasurementUtils extends Component {
    static final String RECEIVER = "com.google.android.gms.measurement.AppMeasurementReceiver";

    static final String SERVICE = "com.google.android.gms.measurement.AppMeasurementService";

    public MeasurementUtils(MeasurementManager owner) {
        super(owner);
    }

    // Utils read the device on each call, so there is nothing to load.
    public final void prepare() {
    }

    public final boolean isDebugApp(String appId, String debugApp) {
        // isEmpty also catches null, so a null or empty debug app never matches.
        return !TextUtils.isEmpty(debugApp) && debugApp.equals(appId);
    }

    // The device's ad services register triggers from Android 13 on.
    public final long getTriggerSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? 1L : 0L;
    }

    public final boolean hasPermission(String permission) {
        // checkCallingOrSelfPermission also passes when this app holds the permission itself
        // outside an IPC call.
        return getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final void deliverLong(BundleReceiver receiver, long value) {
        Bundle bundle = new Bundle();
        bundle.putLong("r", value);
        try {
            receiver.send(bundle);
        } catch (RemoteException e) {
            // A failed send is logged as a warning and the value is dropped.
            getLog().warning.logArg("Error returning long value to wrapper", e);
        }
    }

    // The version of the package serving a remote MeasurementService; 0 with none.
    public final long getServiceVersion() {
        ServiceInfo service = remoteService(getContext());
        try {
            return service == null ? 0L
                    : getContext().getPackageManager().getPackageInfo(service.packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // A package removed between the lookup and this call throws NameNotFoundException and
            // yields 0.
            return 0L;
        }
    }

    static ServiceInfo remoteService(Context context) {
        // Returns the first match from another package, in queryIntentServices order; this app's
        // own declaration of the action is skipped.
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(new Intent(MeasurementService.ACTION), 0)) {
            if (!context.getPackageName().equals(info.serviceInfo.packageName)) {
                return info.serviceInfo;
            }
        }
        return null;
    }

    public static boolean isReceiverEnabled(Context context) {
        return isEnabled(context, RECEIVER, true);
    }

    public static boolean isServiceEnabled(Context context) {
        return isEnabled(context, SERVICE, false);
    }

    private static boolean isEnabled(Context context, String name, boolean receiver) {
        PackageManager manager = context.getPackageManager();
        ComponentName component = new ComponentName(context, name);
        try {
            // Reads the enabled flag of the receiver or service declared under this class name; a
            // class not declared in this package throws and counts as disabled.
            return (receiver ? manager.getReceiverInfo(component, 0) : manager.getServiceInfo(component, 0)).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Nothing stored yet is no change; without a GMP app id the AdMob app ids decide.
    public static boolean appIdsChanged(String gmpAppId, String storedGmpAppId, String admobAppId, String storedAdmobAppId) {
        // Examples: current G1 with stored G2 is a change, but with nothing stored it is not. With
        // no current GMP id, any stored GMP id is a change, and so is stored AdMob A1 against
        // current A2.
        if (!TextUtils.isEmpty(gmpAppId)) {
            return !TextUtils.isEmpty(storedGmpAppId) && !gmpAppId.equals(storedGmpAppId);
        }
        return !TextUtils.isEmpty(storedGmpAppId)
                || !TextUtils.isEmpty(storedAdmobAppId) && !storedAdmobAppId.equals(admobAppId);
    }
}
