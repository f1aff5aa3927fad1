// Stands in for Realm's OrderedCollectionChangeSet (the app reads none of its details).
package io.realm;

public class OrderedCollectionChangeSet {
    OrderedCollectionChangeSet() {
    }
}
