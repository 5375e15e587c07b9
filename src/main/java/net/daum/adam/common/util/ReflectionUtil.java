package net.daum.adam.common.util;

import java.lang.reflect.Method;

/**
 * Calls to methods that older platform versions may lack.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * The public method, or null when the class has none of that name and parameters.
     */
    public static Method getMethod(Class<?> klass, String name, Class<?>... parameterTypes) {
        try {
            // Finds public methods, inherited ones included; non-public methods give null.
            return klass.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Invokes the method; a failure of the call is ignored.
     */
    public static void invoke(Object target, Method method, Object... args) {
        try {
            // A null method from getMethod also ends in this catch, so callers may pass it
            // unchecked.
            method.invoke(target, args);
        } catch (Exception e) {
        }
    }
}
