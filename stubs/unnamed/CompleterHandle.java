// Stand-in for a completer's handle: a future that completes when set or failed.
package unnamed;

public class CompleterHandle extends Completer implements ObservableFuture {
}
