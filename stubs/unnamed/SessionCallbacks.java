// Stand-in for the media session library's library-session callback.
package unnamed;

/**
 * Unlike the library's callback, these methods have no default bodies.
 */
public interface SessionCallbacks {
    ResultFuture onConnect(ConnectionRecord session, ControllerInfo controller, ConnectionSettings connectionHints);

    ResultFuture onGetLibraryRoot(ConnectionRecord session, ControllerInfo browser, String root, ConnectionSettings params);

    ListenableFuture onPlaybackResumption(ConnectionRecord session, ControllerInfo controller, boolean isForPlayback);
}
