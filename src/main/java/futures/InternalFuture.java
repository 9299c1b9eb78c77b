package futures;

// Marks the futures of this project, whose stored failure can be read without calling get.
public abstract class InternalFuture {
}
