package common;

public final class StringNode {
    // The caller's own kind number (12: a value holder), kept as given.
    public final int kind;
    /**
     * Null until linked; value likewise starts null.
     */
    public StringNode next;
    public Object value;

    public StringNode(int kind) {
        this.kind = kind;
    }
}
