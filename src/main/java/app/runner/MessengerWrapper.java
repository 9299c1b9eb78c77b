/*
 * Wraps a binder in a Messenger, but only after the binder reports the messenger interface
 * descriptor, so every later send goes through that checked Messenger.
 */
package app.runner;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public final class MessengerWrapper {
    private final Messenger messenger;

    public MessengerWrapper(IBinder binder) throws RemoteException {
        String descriptor = binder.getInterfaceDescriptor();
        // A binder that reports any other descriptor is refused with a RemoteException before any
        // Messenger is built around it.
        if (!"android.os.IMessenger".equals(descriptor)) {
            throw new RemoteException("Invalid interface descriptor: " + descriptor);
        }
        messenger = new Messenger(binder);
    }

    public final void send(Message message) throws RemoteException {
        messenger.send(message);
    }
}
