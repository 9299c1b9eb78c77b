package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

// The caller's result receiver.
public interface zzdo {
    void zza(Bundle result) throws RemoteException;
}
