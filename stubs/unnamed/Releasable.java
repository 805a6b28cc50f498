// Stand-in for a resource released together with its controller.
package unnamed;

import java.io.Closeable;

public interface Releasable extends Closeable {
}
