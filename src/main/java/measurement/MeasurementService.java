/*
 * Lists the calls the front end makes on a measurement service, whether remote or in process;
 * every method may throw RemoteException. Most calls identify the app through AppMetadata or a
 * package name. The two getters return the app instance id and the app's trigger URIs.
 */
package measurement;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

public interface MeasurementService {
    // The intent action that finds a service, and the descriptor of its binder's interface.
    String ACTION = "measurement.MeasurementService";

    void setCurrentScreen(long id, String name, String className, String packageName) throws RemoteException;

    void setConsent(AppMetadata metadata) throws RemoteException;

    void setDefaultEventParameters(Bundle parameters, AppMetadata metadata) throws RemoteException;

    void setConditionalProperty(ConditionalProperty property) throws RemoteException;

    String getAppInstanceId(AppMetadata metadata) throws RemoteException;

    List<TriggerUri> getTriggerUris(AppMetadata metadata) throws RemoteException;
}
