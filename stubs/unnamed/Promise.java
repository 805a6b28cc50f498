// Stand-in for the promise a controller request completes: a future that completes when set or failed.
package unnamed;

public class Promise extends Completer {
}
