/*
 * An empty marker object that is passed to a processor's accept.
 */
package pipeline;

public final class Item {
}
