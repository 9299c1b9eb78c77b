package coroutines;

// The context that holds nothing, so no exception handler of its own.
public final class EmptyContext {
    public static final EmptyContext INSTANCE = new EmptyContext();

    /**
     * Private constructor, so INSTANCE is the only instance.
     */
    private EmptyContext() {
    }
}
