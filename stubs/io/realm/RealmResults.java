// Stand-in for io.realm.RealmResults: the objects a query found.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable here; Realm's results throw UnsupportedOperationException on add.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    RealmResults(List<E> items) {
        super(items);
    }
}
