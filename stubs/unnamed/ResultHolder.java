// Stand-in for the legacy browser service's result holder: takes one result or one error.
package unnamed;

public final class ResultHolder {
    public boolean sent;
    public boolean error;
    public Object result;

    public synchronized void sendResult(Object result) {
        markSent();
        this.result = result;
    }

    public synchronized void sendError() {
        markSent();
        error = true;
    }

    private void markSent() {
        if (sent) {
            throw new IllegalStateException("result already sent");
        }
        sent = true;
    }
}
