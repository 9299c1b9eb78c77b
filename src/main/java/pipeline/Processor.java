/*
 * Receives items through accept and signals through acceptSignal.
 */
package pipeline;

import signals.Signal;

public interface Processor {
    void accept(Item item);

    void acceptSignal(Signal signal);
}
