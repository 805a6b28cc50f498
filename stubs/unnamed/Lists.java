// Stand-in for Kotlin's list helpers.
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Lists {
    public static List<Object> asList(Object[] items) {
        return Arrays.asList(items);
    }

    public static List<Object> singletonList(Object item) {
        return Collections.singletonList(item);
    }
}
