// Stand-in for a callback that consumes a future (done, or about to be used).
package unnamed;

public interface FutureConsumer {
    void accept(ObservableFuture future);
}
