/*
 * Base for objects that run a task for a given context; isDispatchNeeded returns true unless a
 * subclass overrides it.
 */
package scheduling;

public abstract class Dispatcher {
    public boolean isDispatchNeeded() {
        return true;
    }

    public abstract void dispatch(Object context, Runnable task);
}
