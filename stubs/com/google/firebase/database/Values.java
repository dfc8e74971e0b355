// Part of the stand-in for the Firebase Realtime Database (a small working in-memory replacement,
// used because no registry serves com.google.firebase): helpers for the stored values. The tree
// holds only TreeMap (children in key order), String, Long, Double and Boolean; these helpers
// bring written values into that form, order keys and values the way the database does, and map a
// stored value onto a Java class for DataSnapshot.getValue(Class).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {
    private Values() {}

    /** Keys that are 32-bit integers come first, numerically; then the rest, as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (int) n : null;
    }

    /** Splits a path into its keys; leading, trailing and doubled slashes are ignored. */
    static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            for (char c : key.toCharArray()) {
                if (".#$[]".indexOf(c) >= 0 || c < 0x20) {
                    throw new DatabaseException("Invalid path: '" + path + "' (key '" + key + "')");
                }
            }
            keys.add(key);
        }
        return keys;
    }

    /** Brings a written value into stored form: ints to Long, whole doubles to Long, lists to maps, no nulls or empty maps. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long) return value;
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                List<String> keys = segments(String.valueOf(e.getKey()));
                if (keys.size() != 1) throw new DatabaseException("Invalid key in value: '" + e.getKey() + "'");
                Object child = normalize(e.getValue());
                if (child != null) map.put(keys.get(0), child);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else {
            throw new DatabaseException("Cannot store a " + value.getClass().getName()
                    + " (store maps, e.g. from toMap(), strings, numbers or booleans)");
        }
        return map.isEmpty() ? null : map;
    }

    /** The value under the given keys, or null. */
    static Object get(Object node, List<String> keys) {
        for (String key : keys) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** A copy of node with value put under keys (value null removes); maps left empty disappear. */
    static Object with(Object node, List<String> keys, int from, Object value) {
        if (from == keys.size()) return value;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), e.getValue());
        }
        String key = keys.get(from);
        Object child = with(map.get(key), keys, from + 1, value);
        if (child == null) map.remove(key); else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    /** Order of child values in orderByChild: null, false, true, numbers, strings, then maps. */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Long && b instanceof Long) return ((Long) a).compareTo((Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    /** A plain copy for callers: maps become LinkedHashMaps in key order, so the tree stays untouched. */
    static Object plain(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) copy.put((String) e.getKey(), plain(e.getValue()));
        return copy;
    }

    /**
     * Maps a stored value onto type. A class (not a map, list, number, string or boolean) needs a
     * no-argument constructor; each stored key k is set through the public method "set" + k with
     * its first letter upper-cased (store_id: setStore_id), else through the field named k.
     * Members marked @Exclude are skipped; keys nothing matches are ignored.
     */
    static Object convert(Object value, Type type) {
        Class<?> cls = rawClass(type);
        if (value == null) return null;
        if (cls == Object.class) return plain(value);
        if (cls == String.class) {
            if (value instanceof Map) throw cannot(value, cls);
            return String.valueOf(value);
        }
        if (cls == Boolean.class || cls == boolean.class) {
            if (value instanceof Boolean) return value;
            throw cannot(value, cls);
        }
        if (Number.class.isAssignableFrom(cls) || (cls.isPrimitive() && cls != void.class && cls != char.class)) {
            if (!(value instanceof Number)) throw cannot(value, cls);
            Number n = (Number) value;
            if (cls == Long.class || cls == long.class) return n.longValue();
            if (cls == Integer.class || cls == int.class) return n.intValue();
            if (cls == Double.class || cls == double.class) return n.doubleValue();
            if (cls == Float.class || cls == float.class) return n.floatValue();
            if (cls == Short.class || cls == short.class) return n.shortValue();
            if (cls == Byte.class || cls == byte.class) return n.byteValue();
            if (cls == Number.class) return n;
            throw cannot(value, cls);
        }
        if (!(value instanceof Map)) throw cannot(value, cls);
        Map<?, ?> map = (Map<?, ?>) value;
        if (Map.class.isAssignableFrom(cls)) {
            Type valueType = typeArgument(type, 1);
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), convert(e.getValue(), valueType));
            return out;
        }
        if (List.class.isAssignableFrom(cls) || cls == Iterable.class) {
            Type elementType = typeArgument(type, 0);
            List<Object> out = new ArrayList<>();
            for (Object child : map.values()) out.add(convert(child, elementType));
            return out;
        }
        return toBean(map, cls);
    }

    private static Object toBean(Map<?, ?> map, Class<?> cls) {
        Object bean;
        try {
            Constructor<?> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + cls.getName() + " needs a no-argument constructor", e);
        }
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = (String) e.getKey();
            String property = Character.toUpperCase(key.charAt(0)) + key.substring(1);
            if (excluded(cls, "get" + property) || excluded(cls, "is" + property)) continue;
            try {
                Method setter = setter(cls, "set" + property);
                if (setter != null) {
                    setter.invoke(bean, convertMember(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = field(cls, key);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convertMember(e.getValue(), field.getGenericType()));
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set '" + key + "' on " + cls.getName(), ex);
            }
        }
        return bean;
    }

    private static Object convertMember(Object value, Type type) {
        Object converted = convert(value, type);
        if (converted == null && rawClass(type).isPrimitive()) {
            throw new DatabaseException("Cannot set a primitive " + type + " to null");
        }
        return converted;
    }

    private static Method setter(Class<?> cls, String name) {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class)) {
                return m;
            }
        }
        return null;
    }

    private static boolean excluded(Class<?> cls, String getterName) {
        try {
            return cls.getMethod(getterName).isAnnotationPresent(Exclude.class);
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static Field field(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getName().equals(name) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                        && !f.isAnnotationPresent(Exclude.class)) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) return args[index];
        }
        return Object.class;
    }

    private static DatabaseException cannot(Object value, Class<?> cls) {
        return new DatabaseException("Can't convert a value of type " + value.getClass().getName()
                + " to " + cls.getName() + ": " + value);
    }
}
