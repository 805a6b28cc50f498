// Stand-in for the media library's position supplier.
package unnamed;

public interface PositionSupplier {
    long get();
}
