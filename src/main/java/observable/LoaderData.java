/*
 * Receives load results, keeps the latest one in value and passes it to one observer, either at
 * once on the calling thread or later by posting to the main looper.
 */
package observable;

import android.os.Handler;
import android.os.Looper;

import loader.LoadListener;

import java.util.function.Consumer;

public final class LoaderData implements LoadListener {
    public Object value;
    private final Consumer<Object> observer;

    public LoaderData(Consumer<Object> observer) {
        this.observer = observer;
    }

    public final void deliverNow(Object result) {
        value = result;
        observer.accept(result);
    }

    public final void deliverLater(Object result) {
        new Handler(Looper.getMainLooper()).post(() -> deliverNow(result));
    }
}
