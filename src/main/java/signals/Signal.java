/*
 * An empty marker object that is handed to a processor's acceptSignal.
 */
package signals;

public final class Signal {
}
