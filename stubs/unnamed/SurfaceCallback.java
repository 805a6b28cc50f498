// Stand-in for the texture view's pending surface-texture listener (compared by identity only).
package unnamed;

public interface SurfaceCallback {
}
