// Stand-in for Kotlin's empty list object.
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyList {
    public static final List<Object> INSTANCE = Collections.emptyList();
}
