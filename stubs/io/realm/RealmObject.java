// Stand-in for io.realm.RealmObject (Realm mobile database): the base of the objects a Realm stores.
package io.realm;

/**
 * Empty here, unlike Realm's, which has isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
