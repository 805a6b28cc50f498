// Stand-in for the futures library's listenable future type that ActionRunnable reads and listens to.
package unnamed;

public interface ObservableFuture extends ListenableFuture {
}
