// Stand-in for the futures library's immediate future: complete from the start.
package unnamed;

public class ResultFuture extends Completer {
    public static final ResultFuture COMPLETED = new ResultFuture(null, null);

    ResultFuture(Object value, Throwable error) {
        if (error != null) setException(error); else set(value);
    }
}
