// Stand-in for the collections library's immutable list.
package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ItemList extends AbstractList<Object> {
    private final List<Object> items;

    private ItemList(List<Object> items) {
        this.items = items;
    }

    public static ItemList copyOf(Collection<?> c) {
        return new ItemList(new ArrayList<>(c));
    }

    @Override
    public Object get(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }
}
