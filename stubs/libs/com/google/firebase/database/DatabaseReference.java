// Replacement for the Firebase Realtime Database client (DatabaseReference), written for this app; writes to the in-memory tree.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A path in the database's tree. setValue stores a value at the path, creating the nodes above
 * it; objects are stored as maps of their public fields and public getters, a null value removes
 * the node.
 */
public class DatabaseReference {
    private static final String PUSH_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Reference to a node below this one; the path may hold several slash-separated names.
     */
    public DatabaseReference child(String pathString) {
        List<String> names = new ArrayList<String>(Arrays.asList(path));
        for (String name : pathString.split("/")) {
            if (name.length() > 0) {
                names.add(name);
            }
        }
        return new DatabaseReference(database, names.toArray(new String[0]));
    }

    /**
     * Reference to a new child with a generated key. Keys are built from the time of the call,
     * so later keys sort after earlier ones, and two calls never give the same key.
     */
    public DatabaseReference push() {
        long time;
        synchronized (DatabaseReference.class) {
            time = Math.max(System.currentTimeMillis(), lastPushTime + 1);
            lastPushTime = time;
        }
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            key.insert(0, PUSH_CHARS.charAt((int) (time % PUSH_CHARS.length())));
            time /= PUSH_CHARS.length();
        }
        return child("-" + key);
    }

    /**
     * The last name of the path, or null for the root.
     */
    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public void setValue(Object value) {
        Object converted = toTreeValue(value);
        Map<String, Object> root = database.getRoot();
        synchronized (root) {
            if (path.length == 0) {
                root.clear();
                if (converted instanceof Map) {
                    root.putAll(asNode(converted));
                }
                return;
            }
            Map<String, Object> node = root;
            for (int i = 0; i < path.length - 1; i++) {
                Object next = node.get(path[i]);
                if (!(next instanceof Map)) {
                    if (converted == null) {
                        return;
                    }
                    next = new LinkedHashMap<String, Object>();
                    node.put(path[i], next);
                }
                node = asNode(next);
            }
            if (converted == null) {
                node.remove(path[path.length - 1]);
            } else {
                node.put(path[path.length - 1], converted);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asNode(Object value) {
        return (Map<String, Object>) value;
    }

    /**
     * Strings, numbers and booleans are kept; maps, collections and arrays become nodes; any
     * other object becomes a node of its public fields and getters.
     */
    private static Object toTreeValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        Map<String, Object> node = new LinkedHashMap<String, Object>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putChild(node, String.valueOf(i++), item);
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                putChild(node, String.valueOf(i), java.lang.reflect.Array.get(value, i));
            }
        } else {
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        putChild(node, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("Cannot read field " + field.getName(), e);
                    }
                }
            }
            for (Method method : value.getClass().getMethods()) {
                String name = propertyName(method);
                if (name != null && !node.containsKey(name)) {
                    try {
                        method.setAccessible(true);
                        putChild(node, name, method.invoke(value));
                    } catch (Exception e) {
                        throw new IllegalStateException("Cannot read property " + name, e);
                    }
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String name, Object value) {
        Object converted = toTreeValue(value);
        if (converted != null) {
            node.put(name, converted);
        }
    }

    /**
     * "getMsg" gives "msg" and "isRead" gives "read", for public instance getters without
     * parameters; getClass and other methods give null.
     */
    private static String propertyName(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        int prefix;
        if (name.startsWith("get") && name.length() > 3) {
            prefix = 3;
        } else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            prefix = 2;
        } else {
            return null;
        }
        return Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
    }
}
