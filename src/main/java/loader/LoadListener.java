/*
 * Marker interface with no methods, used as the type of AsyncLoader's listener.
 */
package loader;

public interface LoadListener {
}
