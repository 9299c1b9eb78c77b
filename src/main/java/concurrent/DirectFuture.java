package concurrent;

// The one kind of future the project completes itself, so its failure can be read directly.
public final class DirectFuture extends BaseFuture {
}
