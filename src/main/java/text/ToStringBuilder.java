/*
 * Builds a string of the form Name{a, b} from a linked chain of nodes that callers extend through
 * tail.
 */
package text;

import common.StringNode;

public final class ToStringBuilder {
    private final String className;
    // The head holds no value; callers append after tail.
    private final StringNode head = new StringNode(0);
    public StringNode tail = head;

    public ToStringBuilder(String className) {
        this.className = className;
    }

    @Override
    public final String toString() {
        StringBuilder out = new StringBuilder(className).append('{');
        for (StringNode node = head.next; node != null; node = node.next) {
            // A separator is added only when another node follows, so a single value gives
            // Name{v}, as in TaskRunnable{null}, and no values give Name{}.
            out.append(node.value).append(node.next != null ? ", " : "");
        }
        return out.append('}').toString();
    }
}
