// Stand-in for the media library's buffered-duration supplier constants.
package unnamed;

public enum Availability {
    IDLE
}
