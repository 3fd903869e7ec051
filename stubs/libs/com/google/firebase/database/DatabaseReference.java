// Replacement for the Firebase Realtime Database client (DatabaseReference), written for this app; writes to the in-memory tree.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A path in the database's tree. setValue stores a value at the path, creating the nodes above
 * it; objects are stored as maps of their bean properties, a null value removes the node.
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
     * Strings, numbers and booleans are kept; any other object becomes a node of its bean
     * properties, as the real client maps it: its public instance fields, and its public getters
     * (getX or isX, no parameters) named by X with its leading capitals in lower case.
     */
    private static Object toTreeValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> node = new LinkedHashMap<String, Object>();
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    putChild(node, field.getName(), field.get(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot read field " + field.getName(), e);
                }
            }
        }
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix > 0 && name.length() > prefix && method.getParameterTypes().length == 0 && method.getReturnType() != void.class
                    && !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
                try {
                    putChild(node, propertyName(name.substring(prefix)), method.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot call getter " + name, e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static void putChild(Map<String, Object> node, String name, Object value) {
        Object converted = toTreeValue(value);
        if (converted != null) {
            node.put(name, converted);
        }
    }
}
