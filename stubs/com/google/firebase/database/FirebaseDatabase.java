// Stand-in for the Firebase Realtime Database (FirebaseDatabase): a small working in-memory
// replacement of the database server, used because no registry serves com.google.firebase. One
// tree per process, of maps, strings, longs, doubles and booleans, starting from the JSON export
// "firebase-database-seed.json" on the class path (kept in stubs/). Writes change the tree at
// once. Listeners are told later on the main looper, never inside the call that registers them or
// writes: a value listener gets the current value once, then again after each write that changes
// what it sees; a child listener gets onChildAdded for each current child in order, then the
// difference (removed, added, changed, moved) after each write. Several writes before a delivery
// are told as one. After removeEventListener nothing more is delivered.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executor;

public class FirebaseDatabase {
    static final String URL = "https://in-memory-database.local";
    private static final String SEED = "/firebase-database-seed.json";
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    /** Where listeners are told: the main looper. */
    static Executor delivery = new Executor() {
        @Override
        public void execute(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private long lastPushTime;
    private final int[] pushTail = new int[12];

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase(loadSeed());
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Values.segments(path));
    }

    synchronized Object read(List<String> path) {
        return Values.get(root, path);
    }

    /** Writes each value (null removes) at its path, all at once, and schedules the listeners. */
    synchronized void write(Map<List<String>, Object> writes) {
        Map<List<String>, Object> normalized = new LinkedHashMap<>();
        for (Map.Entry<List<String>, Object> e : writes.entrySet()) normalized.put(e.getKey(), Values.normalize(e.getValue()));
        for (Map.Entry<List<String>, Object> e : normalized.entrySet()) root = Values.with(root, e.getKey(), 0, e.getValue());
        for (Registration r : registrations) {
            for (List<String> written : normalized.keySet()) {
                if (isPrefix(written, r.query.path) || isPrefix(r.query.path, written)) {
                    r.schedule();
                    break;
                }
            }
        }
    }

    private static boolean isPrefix(List<String> a, List<String> b) {
        return a.size() <= b.size() && b.subList(0, a.size()).equals(a);
    }

    synchronized void listen(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        Registration r = new Registration(query, value, child, once);
        registrations.add(r);
        r.schedule();
    }

    synchronized void unlisten(List<String> path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if ((r.valueListener == listener || r.childListener == listener) && r.query.path.equals(path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    private synchronized void drop(Registration r) {
        r.active = false;
        registrations.remove(r);
    }

    /** 8 characters of time in ms, then 12 random ones counted up within the same ms: unique, in creation order. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            for (int i = 0; i < pushTail.length; i++) pushTail[i] = random.nextInt(64);
        } else {
            int i = pushTail.length - 1;
            while (i >= 0 && pushTail[i] == 63) pushTail[i--] = 0;
            if (i >= 0) pushTail[i]++; else lastPushTime++;
        }
        StringBuilder key = new StringBuilder();
        for (int shift = 42; shift >= 0; shift -= 6) key.append(PUSH_CHARS.charAt((int) (lastPushTime >>> shift) & 63));
        for (int digit : pushTail) key.append(PUSH_CHARS.charAt(digit));
        return key.toString();
    }

    /** A listener on a query, with what it was last told. */
    private final class Registration implements Runnable {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        boolean active = true;
        boolean pending;
        boolean told;
        Object lastValue;
        List<Map.Entry<String, Object>> lastChildren = Collections.emptyList();

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }

        void schedule() {
            if (active && !pending) {
                pending = true;
                delivery.execute(this);
            }
        }

        @Override
        public void run() {
            pending = false;
            if (!active) return;
            if (valueListener != null) tellValue(); else tellChildren();
        }

        private void tellValue() {
            Object value = query.view(read(query.path));
            if (told && Objects.equals(value, lastValue)) return;
            told = true;
            lastValue = value;
            if (once) drop(this);
            valueListener.onDataChange(new DataSnapshot(query.getRef(), value, query.orderBy));
        }

        private void tellChildren() {
            List<Map.Entry<String, Object>> before = lastChildren;
            List<Map.Entry<String, Object>> now = query.select(read(query.path));
            lastChildren = now;
            Map<String, Object> old = new HashMap<>();
            for (Map.Entry<String, Object> e : before) old.put(e.getKey(), e.getValue());
            Set<String> kept = new HashSet<>();
            for (Map.Entry<String, Object> e : now) kept.add(e.getKey());
            DatabaseReference ref = query.getRef();

            for (Map.Entry<String, Object> e : before) {
                if (kept.contains(e.getKey())) continue;
                if (!active) return;
                childListener.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue(), null));
            }
            Set<String> inPlace = inPlace(before, now);
            String previous = null;
            for (Map.Entry<String, Object> e : now) {
                String key = e.getKey();
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), e.getValue(), null);
                if (!old.containsKey(key)) {
                    if (!active) return;
                    childListener.onChildAdded(snapshot, previous);
                } else {
                    if (!Objects.equals(old.get(key), e.getValue())) {
                        if (!active) return;
                        childListener.onChildChanged(snapshot, previous);
                    }
                    if (!inPlace.contains(key)) {
                        if (!active) return;
                        childListener.onChildMoved(snapshot, previous);
                    }
                }
                previous = key;
            }
        }
    }

    /**
     * The children present before and now that need no move: the longest run of them whose old
     * order is kept in the new order. Every other one is told moved, to just after its new
     * predecessor, which puts a listener's copy of the list in the new order.
     */
    private static Set<String> inPlace(List<Map.Entry<String, Object>> before, List<Map.Entry<String, Object>> now) {
        Map<String, Integer> oldIndex = new HashMap<>();
        for (int i = 0; i < before.size(); i++) oldIndex.put(before.get(i).getKey(), i);
        List<String> common = new ArrayList<>();
        List<Integer> index = new ArrayList<>();
        for (Map.Entry<String, Object> e : now) {
            Integer i = oldIndex.get(e.getKey());
            if (i != null) {
                common.add(e.getKey());
                index.add(i);
            }
        }
        int n = common.size(), best = -1;
        int[] length = new int[n], back = new int[n];
        for (int i = 0; i < n; i++) {
            length[i] = 1;
            back[i] = -1;
            for (int j = 0; j < i; j++) {
                if (index.get(j) < index.get(i) && length[j] + 1 > length[i]) {
                    length[i] = length[j] + 1;
                    back[i] = j;
                }
            }
            if (best < 0 || length[i] > length[best]) best = i;
        }
        Set<String> keys = new HashSet<>();
        for (int i = best; i >= 0; i = back[i]) keys.add(common.get(i));
        return keys;
    }

    private static Object loadSeed() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream(SEED)) {
            if (in == null) {
                System.err.println("FirebaseDatabase stand-in: no " + SEED + " on the class path; starting empty");
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return Values.normalize(fromJson(new JSONObject(bytes.toString("UTF-8"))));
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Cannot read " + SEED, e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.get(i)));
            return list;
        }
        return json;
    }
}
