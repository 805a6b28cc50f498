// Stand-in for the media session library's library params: the hints a browser connects with.
package unnamed;

public final class ConnectionSettings {
    public boolean recent;
}
