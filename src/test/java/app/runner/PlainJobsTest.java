/*
 * Tests runner kinds that need no service: flushing a pending queue, feeding an item and a signal
 * to a processor, serial dispatch with a single slot, and how the runner prints itself.
 */
package app.runner;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pipeline.Item;
import pipeline.Processor;
import queue.PendingQueue;
import scheduling.Dispatcher;
import scheduling.SerialDispatcher;
import signals.Signal;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlainJobsTest {
    @Test
    public void queueAndProcessorJobsRunInOrder() {
        List<Object> ran = new ArrayList<>();
        PendingQueue queue = new PendingQueue();
        queue.pending.add(() -> ran.add(1));
        queue.pending.add(() -> ran.add(2));
        // Type 4 flushes the queue, running its tasks in insertion order and leaving it empty.
        new TaskRunnable(4, null, queue).run();
        assertTrue(queue.pending.isEmpty());
        Processor processor = new Processor() {
            @Override
            public void accept(Item item) {
                ran.add(item);
            }

            @Override
            public void acceptSignal(Signal signal) {
                ran.add(signal);
            }
        };
        Item item = new Item();
        Signal signal = new Signal();
        // Types 22 and 23 take their arguments in opposite orders: processor then item, but signal
        // then processor.
        new TaskRunnable(22, processor, item).run();
        new TaskRunnable(23, signal, processor).run();
        assertEquals(List.of(1, 2, item, signal), ran);
    }

    @Test
    public void serialDispatchRunsInOrderAndYieldsAfterSixteen() {
        List<Runnable> posted = new ArrayList<>();
        // The delegate only records what it is handed, so the test decides when each posted worker
        // runs.
        SerialDispatcher dispatcher = new SerialDispatcher(new Dispatcher() {
            @Override
            public void dispatch(Object context, Runnable task) {
                posted.add(task);
            }
        }, 1);
        List<Integer> ran = new ArrayList<>();
        RuntimeException failure = new RuntimeException();
        // With parallelism 1, the first dispatch takes the slot and is posted, while the other 19
        // tasks wait in the queue.
        for (int i = 0; i < 20; i++) {
            int n = i;
            dispatcher.dispatch(null, () -> {
                ran.add(n);
                if (n == 3) {
                    // Task 3 throws, to check that a failing task is reported to the thread's
                    // handler and does not stop the tasks after it.
                    throw failure;
                }
            });
        }
        List<Throwable> reported = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> reported.add(e));
        // One run drains tasks 0 through 15, sixteen in all, then posts the same worker again for
        // the rest instead of keeping the thread.
        posted.get(0).run();
        thread.setUncaughtExceptionHandler(handler);
        assertEquals(List.of(failure), reported);
        assertEquals(16, ran.size());
        assertSame(posted.get(0), posted.get(1));
        // The second run finishes tasks 16 to 19 and empties the queue, which gives back the slot.
        posted.get(1).run();
        for (int i = 0; i < 20; i++) {
            assertEquals(i, (int) ran.get(i));
        }
        // The slot is free again, so a new dispatch is posted straight away, making three posts in
        // all.
        dispatcher.dispatch(null, () -> { });
        assertEquals(3, posted.size());
    }

    @Test
    public void toStringShowsOnlyTheCallback() {
        // Type 21 prints as TaskRunnable{...} around its callback, while type 4 falls back to
        // Object's default form.
        assertEquals("TaskRunnable{null}", new TaskRunnable(21, null, null).toString());
        assertTrue(new TaskRunnable(4, null, null).toString().startsWith("app.runner.TaskRunnable@"));
    }
}
