// Stand-in for the collections library's immutable map: only the empty one is used.
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class ItemMap {
    public static final Map<Object, Object> EMPTY = Collections.emptyMap();
}
