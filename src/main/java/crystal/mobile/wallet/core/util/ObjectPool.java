package crystal.mobile.wallet.core.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps up to MAX_SIZE recycled instances of one class. get() never creates one: it returns null
 * when the pool is empty, and the caller builds a new instance itself.
 */
public class ObjectPool<T> {
    private static final int MAX_SIZE = 32;
    private static final HashMap<Class<?>, ObjectPool<?>> POOLS = new HashMap<Class<?>, ObjectPool<?>>();

    private final Class<T> clazz;
    private final ArrayList<T> free = new ArrayList<T>();

    public ObjectPool(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * One shared pool per class.
     */
    @SuppressWarnings("unchecked")
    public static <X> ObjectPool<X> getPool(Class<X> clazz) {
        synchronized (POOLS) {
            ObjectPool<X> pool = (ObjectPool<X>) POOLS.get(clazz);
            if (pool == null) {
                pool = new ObjectPool<X>(clazz);
                POOLS.put(clazz, pool);
            }
            return pool;
        }
    }

    public synchronized T get() {
        if (free.isEmpty()) {
            return null;
        }
        return free.remove(free.size() - 1);
    }

    /**
     * An instance already in the pool is not added twice, one of another class is not taken, and
     * nothing is kept once the pool is full.
     */
    public synchronized void recycle(T obj) {
        if (!clazz.isInstance(obj) || free.size() >= MAX_SIZE) {
            return;
        }
        for (T o : free) {
            if (o == obj) {
                return;
            }
        }
        free.add(obj);
    }
}
