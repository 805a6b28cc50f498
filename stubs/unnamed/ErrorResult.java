// Stand-in for the media session library's session result carrying an error code.
package unnamed;

public final class ErrorResult {
    public final int code;

    public ErrorResult(int code) {
        this.code = code;
    }
}
