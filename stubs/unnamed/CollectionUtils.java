// Stand-in for Kotlin's collection helpers, handing on to Kotlin's stdlib; the last int of
// joinToString is the compiler's defaults mask.
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class CollectionUtils {
    public static String joinToString(Iterable<?> items, CharSequence separator, Function1<Object, CharSequence> transform, int mask) {
        return CollectionsKt.joinToString(items, separator, "", "", -1, "...", transform);
    }

    public static List<Object> toList(Iterable<?> items) {
        return CollectionsKt.toList((Iterable<Object>) items);
    }
}
