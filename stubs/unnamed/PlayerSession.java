// Stand-in for the media library's player interface, as the session hands it out.
package unnamed;

public interface PlayerSession {
    void setPlayWhenReady(boolean playWhenReady);

    void stop();

    void release();
}
