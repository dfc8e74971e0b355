// Stand-in for the Firebase Realtime Database's DataSnapshot (part of a small working in-memory
// replacement, used because no registry serves com.google.firebase): the value at a location (or
// the part a query selects) when a listener was told. getValue(Class) fills a model object (a
// no-argument constructor; key k goes through setter "set" + K... or the field named k; @Exclude
// members skipped), or gives a String, Long, Integer, Double, Boolean or Map. getChildren comes in
// the query's order. A query's snapshot refers (getRef, getKey) to the query's location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;
    private final List<String> orderBy;

    DataSnapshot(DatabaseReference ref, Object value, List<String> orderBy) {
        this.ref = ref;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** The raw value: null, String, Long, Double, Boolean or a Map (a copy, children in key order). */
    public Object getValue() {
        return Values.plain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.convert(value, valueType);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : Query.ordered(value, orderBy)) {
            children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue(), null));
        }
        return children;
    }
}
