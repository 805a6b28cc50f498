// Stand-in for the texture view implementation: the surface release state ActionRunnable clears.
package unnamed;

public class SurfaceOwner {
    public Disposable releaseDisposable;
    public Callback2 pendingCallback;
    public SurfaceCallback pendingSurfaceCallback;
}
