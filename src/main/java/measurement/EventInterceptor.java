/*
 * Marker interface with no methods, implemented by TriggerCallback.
 */
package measurement;

public interface EventInterceptor {
}
