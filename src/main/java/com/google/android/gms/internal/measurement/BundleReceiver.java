package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

// The caller's result receiver.
public interface BundleReceiver {
    /**
     * Delivers one result Bundle, and any RemoteException is left for the caller to handle.
     */
    void send(Bundle result) throws RemoteException;
}
