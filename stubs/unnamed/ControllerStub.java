// Stand-in for the media session library's session stub: only the members ActionRunnable calls.
package unnamed;

public final class ControllerStub {
    public final SessionImpl sessionImpl;
    public final SessionImpl session;
    public final ConnectionManager connectionManager;

    public ControllerStub(SessionImpl sessionImpl) {
        this.sessionImpl = sessionImpl;
        this.session = sessionImpl;
        this.connectionManager = sessionImpl.activeConnections;
    }
}
