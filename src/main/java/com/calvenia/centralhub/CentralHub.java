/*
 * Service locator keyed by interface Class, where each entry holds either a ready object or an
 * implementation Class. The first lookup of a Class entry builds it with its no-argument
 * constructor and stores the result in place, so later lookups share one object. The static map is
 * shared by all callers, and registering a key again replaces whatever it held.
 */
package com.calvenia.centralhub;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

@SuppressWarnings({"rawtypes", "unchecked"})
public class CentralHub {
    /***
     * <Class, (implClass | instance)>
     */
    public static final HashMap instances = new HashMap<>();

    public static void registerInstance(Class protocol, Object instanceOrImplClass) {
        instances.put(protocol, instanceOrImplClass);
    }

    // Callers use these names too.
    public static void register(Class protocol, Object instanceOrImplClass) {
        registerInstance(protocol, instanceOrImplClass);
    }

    public static <T> T get(Class<T> protocol) {
        return getInstance(protocol);
    }

    public static <T> T getService(Class<T> protocol) {
        return getInstance(protocol);
    }

    public static <T> T getInstance(final Class<T> protocol) {
        Object container = instances.get(protocol);
        // Unregistered keys also take this branch and yield null.
        if (!(container instanceof Class)) {
            return (T) container;
        }
        Class clazz = (Class) container;
        try {
            Object instance = clazz.getDeclaredConstructor().newInstance();
            instances.put(protocol, instance);
            return (T) instance;
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            Log.e("com.calvenia.centralhub.CentralHub", e.getLocalizedMessage(), e);
            // A failure to build is logged, then rethrown as an unchecked Error.
            throw new Error(e.getLocalizedMessage());
        }
    }
}
