// Stand-in for io.realm.RealmQuery: filters a Realm's objects of one class by field values.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<E> items;

    RealmQuery(List<E> items) {
        this.items = items;
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        List<E> kept = new ArrayList<>();
        for (E item : items) {
            if (Objects.equals(Realm.fieldValue(item, fieldName), value)) {
                kept.add(item);
            }
        }
        items.retainAll(kept);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public E findFirst() {
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * A fixed snapshot here; Realm's results are live and follow later writes.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(items);
    }
}
