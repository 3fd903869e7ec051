/*
 * Creates objects by reflection from a class or class name plus constructor arguments. getObject
 * first asks for a public constructor whose parameter types equal the arguments' runtime classes
 * exactly; if none exists it falls back to findConstructor, which also accepts supertypes and
 * boxed values for primitive parameters. For example, getObject(Foo.class, 5) looks for
 * Foo(Integer), and failing that accepts Foo(int) through matchPrimitive.
 */
package crystal.mobile.wallet.core.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ClassHelper {
    public static Class<?> getClass(String className)
            throws ClassNotFoundException {
        // Loads the class by fully qualified name and throws ClassNotFoundException when it is
        // absent.
        return Class.forName(className);
    }

    public static Object getObject(String className, Object... parameters)
            throws NoSuchMethodException, IllegalArgumentException,
            InstantiationException, IllegalAccessException,
            InvocationTargetException, ClassNotFoundException {
        return getObject(getClass(className), parameters);
    }

    public static Object getObject(Class<?> clazz, Object... parameters)
            throws NoSuchMethodException, IllegalArgumentException,
            InstantiationException, IllegalAccessException,
            InvocationTargetException {
        Constructor<?> constructor = null;
        // With no arguments only the public no-argument constructor is used, with no fallback
        // search.
        if (parameters.length == 0) {
            constructor = clazz.getConstructor();
        } else {
            Class<?>[] parameterTypes = new Class<?>[parameters.length];
            for (int ii = 0; ii < parameters.length; ii++) {
                // Each argument's runtime class is used, so no argument may be null.
                parameterTypes[ii] = parameters[ii].getClass();
            }
            try {
                // An exact match only: an Integer argument does not find an int or Number
                // parameter here.
                constructor = clazz.getConstructor(parameterTypes);
            } catch (NoSuchMethodException e) {
                try {
                    constructor = findConstructor(clazz, parameterTypes);
                } catch (Exception fe) {
                    // If the fallback search also fails, the original exception from the exact
                    // lookup is thrown.
                    throw e;
                }
            }
        }
        return constructor.newInstance(parameters);
    }

    public static Constructor<?> findConstructor(Class<?> clazz,
            Class<?>... parameterTypes) throws NoSuchMethodException {
        Constructor<?>[] constructors = clazz.getConstructors();
        // Non-public constructors are searched, and made accessible, only when the class has no
        // public constructor at all.
        if (constructors.length == 0) {
            constructors = clazz.getDeclaredConstructors();
            AccessibleObject.setAccessible(constructors, true);
        }
        for (Constructor<?> constructor : constructors) {
            Class<?>[] constructorParameters = constructor
                    .getParameterTypes();
            // Constructors with a different parameter count are skipped before any type checks.
            if (constructorParameters.length != parameterTypes.length) {
                continue;
            }
            boolean match = true;
            // The loop stops at the first mismatching parameter; a reference parameter accepts any
            // subclass or implementing class of the argument.
            for (int ii = 0; ii < constructorParameters.length && match; ii++) {
                if (constructorParameters[ii].isPrimitive()) {
                    match &= matchPrimitive(constructorParameters[ii],
                            parameterTypes[ii]);
                } else {
                    match &= constructorParameters[ii]
                            .isAssignableFrom(parameterTypes[ii]);
                }
            }
            if (match) {
                // The first matching constructor in the order reflection returns them is used,
                // even if a later one fits more closely.
                return constructor;
            }
        }
        // Reached when no constructor matches all arguments.
        throw new NoSuchMethodException();
    }

    private static boolean matchPrimitive(Class<?> primitive,
            Class<?> actual) {
        // Only a wrapper matching its own primitive passes: an Integer matches int but not long,
        // and a char parameter never matches.
        if (primitive.equals(Integer.TYPE) && actual.equals(Integer.class)) {
            return true;
        }

        if (primitive.equals(Short.TYPE) && actual.equals(Short.class)) {
            return true;
        }

        if (primitive.equals(Long.TYPE) && actual.equals(Long.class)) {
            return true;
        }

        if (primitive.equals(Double.TYPE) && actual.equals(Double.class)) {
            return true;
        }

        if (primitive.equals(Float.TYPE) && actual.equals(Float.class)) {
            return true;
        }

        if (primitive.equals(Byte.TYPE) && actual.equals(Byte.class)) {
            return true;
        }

        if (primitive.equals(Boolean.TYPE) && actual.equals(Boolean.class)) {
            return true;
        }
        return false;
    }
}
