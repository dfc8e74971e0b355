// Stand-in for the Firebase Realtime Database's Query (part of a small working in-memory
// replacement, used because no registry serves com.google.firebase): a location plus orderByChild,
// limitToLast and equalTo, and the listeners. Children come in key order (integer keys first), or
// with orderByChild in the order of that child's value (null, booleans, numbers, strings, maps),
// ties by key. equalTo(v) keeps the children whose ordering child equals v; without orderByChild
// the database orders by priority, which the app never sets, so nothing matches. limitToLast(n)
// keeps the last n. Listeners are told later on the main looper, never inside these calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    final List<String> orderBy; // child path for orderByChild; null: key order
    final int limit;            // limitToLast; 0: none
    final String equal;         // equalTo; null: none

    Query(FirebaseDatabase db, List<String> path, List<String> orderBy, int limit, String equal) {
        this.db = db;
        this.path = Collections.unmodifiableList(path);
        this.orderBy = orderBy;
        this.limit = limit;
        this.equal = equal;
    }

    public Query orderByChild(String childPath) {
        return new Query(db, path, Values.segments(childPath), limit, equal);
    }

    public Query limitToLast(int n) {
        if (n <= 0) throw new IllegalArgumentException("limitToLast needs a positive number");
        return new Query(db, path, orderBy, n, equal);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, limit, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, null, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, null, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(path, listener);
    }

    /** The children of node this query selects, in its order. */
    List<Map.Entry<String, Object>> select(Object node) {
        List<Map.Entry<String, Object>> children = ordered(node, orderBy);
        if (equal != null) {
            List<Map.Entry<String, Object>> matching = new ArrayList<>();
            for (Map.Entry<String, Object> e : children) {
                if (orderBy != null && equal.equals(Values.get(e.getValue(), orderBy))) matching.add(e);
            }
            children = matching;
        }
        if (limit > 0 && children.size() > limit) children = children.subList(children.size() - limit, children.size());
        return children;
    }

    /** What a snapshot of this query holds: the node itself, or only the selected children. */
    Object view(Object node) {
        if (limit == 0 && equal == null) return node;
        Map<String, Object> map = new TreeMap<>(Values.KEY_ORDER);
        for (Map.Entry<String, Object> e : select(node)) map.put(e.getKey(), e.getValue());
        return map.isEmpty() ? null : map;
    }

    /** The children of node in key order, or by the value at orderBy (then key). */
    static List<Map.Entry<String, Object>> ordered(Object node, final List<String> orderBy) {
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (!(node instanceof Map)) return children;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            children.add(new java.util.AbstractMap.SimpleImmutableEntry<>((String) e.getKey(), e.getValue()));
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = orderBy == null ? 0 : Values.compare(Values.get(a.getValue(), orderBy), Values.get(b.getValue(), orderBy));
                return c != 0 ? c : Values.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        return children;
    }

    @Override
    public String toString() {
        return getRef() + (orderBy == null ? "" : " orderByChild=" + String.join("/", orderBy))
                + (equal == null ? "" : " equalTo=" + equal) + (limit == 0 ? "" : " limitToLast=" + limit);
    }
}
