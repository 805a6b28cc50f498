// Stand-in for the futures library's callback listener: hands the finished future to its consumer.
package unnamed;

public final class Continuation implements Runnable {
    public final int mode;
    private final ObservableFuture future;
    private final Object callback;

    public Continuation(int mode, ObservableFuture future, Object callback) {
        this.mode = mode;
        this.future = future;
        this.callback = callback;
    }

    @Override
    public void run() {
        ((FutureConsumer) callback).accept(future);
    }
}
