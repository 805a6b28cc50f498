// Stand-in for the texture view's pending surface-result callback (compared by identity only).
package unnamed;

public interface Callback2 {
}
