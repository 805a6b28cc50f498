// Stand-in for Kotlin's synchronized lazy, handing on to Kotlin's stdlib.
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class LockedLazy implements LazyValue {
    private final Lazy<?> lazy;

    public LockedLazy(Function0<?> initializer) {
        lazy = LazyKt.lazy(initializer);
    }

    @Override
    public Object getValue() {
        return lazy.getValue();
    }
}
