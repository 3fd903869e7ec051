/*
 * Small collection helpers: building lists and typed arrays, joining values with a delimiter
 * through a ToString converter, and iterators over SparseArray and JSONArray. join skips values
 * whose converted string is null. The SparseArray iterator walks entries in index order and
 * supports removing the entry just returned.
 */
package crystal.mobile.wallet.core.util;

import android.util.SparseArray;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class CollectionUtil {
    public static interface ToString<T> {
        public String getString(T object);
    }

    /**
     * Returns the string itself, so a null element is skipped by join.
     */
    public static final ToString<String> TO_STRING_STRING = new ToString<String>() {
        public String getString(String object) {
            return object;
        };

    };
    /**
     * Calls toString on the element, so a null Integer throws NullPointerException instead of
     * being skipped.
     */
    public static final ToString<Integer> TO_STRING_INTEGER = new ToString<Integer>() {
        public String getString(Integer object) {
            return object.toString();
        };
    };

    public static String join(Collection<String> colleciton, String delimiter) {
        return join(colleciton, delimiter, TO_STRING_STRING);
    }

    /**
     * Builds a new ArrayList holding the arguments in the order given.
     */
    public static <T> ArrayList<T> getList(T... a) {
        ArrayList<T> list = new ArrayList<T>();
        for (T t : a) {
            list.add(t);
        }
        return list;
    }

    /**
     * The array is sized from col.size() and filled in iteration order, so the collection must not
     * change during the call.
     */
    public static <T> T[] getArray(Collection<T> col, Class<T> clazz) {
        @SuppressWarnings("unchecked")
        T[] a = (T[]) Array.newInstance(clazz, col.size());
        Iterator<T> iterator = col.iterator();
        int ii = 0;
        while (iterator.hasNext()) {
            T t = iterator.next();
            a[ii] = t;
            ii++;
        }
        return a;
    }

    public static <T> String join(Collection<T> colleciton, String delimiter,
            ToString<T> toString) {
        String s;
        boolean ff = true;
        StringBuilder builder = new StringBuilder();
        for (T t : colleciton) {
            // A null converted value adds neither text nor delimiter: ["a", null, "b"] with ","
            // gives "a,b".
            if ((s = toString.getString(t)) == null) continue;
            // The flag puts the delimiter only between written values, never before the first; an
            // empty collection gives "".
            if (ff) {
                ff = false;
            } else {
                builder.append(delimiter);
            }
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * Walks entries by index, which in a SparseArray is ascending key order, returning values
     * only.
     */
    public static <T> Iterator<T> iterate(final SparseArray<T> array) {
        return new Iterator<T>() {
            private int currentPosition = 0;
            @Override
            public boolean hasNext() {
                return currentPosition < array.size();
            }

            @Override
            public T next() {
                return array.get(array.keyAt(currentPosition++));
            }

            @Override
            public void remove() {
                int key = array.keyAt(currentPosition - 1);
                // Removes the entry returned by the last next call.
                array.remove(key);
                // the following entries shift down by one
                currentPosition--;
            }
        };
    }

    /**
     * The caller chooses T; each value is cast unchecked, so a wrong type surfaces as
     * ClassCastException where it is used.
     */
    public static <T> Iterator<T> iterate(final JSONArray array) {
        return new Iterator<T>() {
            private int currentPosition = 0;
            @SuppressWarnings("unchecked")
            @Override
            public T next() {
                try {
                    return (T) array.get(currentPosition++);
                } catch (JSONException e) {
                    // An out-of-range read surfaces as an unchecked RuntimeException, as
                    // Iterator.next cannot throw JSONException.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public boolean hasNext() {
                return currentPosition < array.length();
            }

            @Override
            public void remove() {
            }
        };
    }
}
