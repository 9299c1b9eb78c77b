package queue;

import java.util.ArrayList;
import java.util.List;

public final class PendingQueue {
    public final List<Runnable> pending = new ArrayList<>();

    public final void flush() {
        // Indexed, so a task added during the flush runs too.
        for (int i = 0; i < pending.size(); i++) {
            pending.get(i).run();
        }
        // If a task throws, nothing is cleared and every task runs again on the next flush.
        pending.clear();
    }
}
