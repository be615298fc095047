/*
 * Finds and runs static methods, or creates objects, in classes looked up by fully qualified name
 * at run time. repoGet and invokeStaticVerify scan the declared methods for a matching annotation
 * and check each argument with accepts. They then call the first match through invoke. Reflection
 * failures become IllegalArgumentException or IllegalStateException, while an exception thrown by
 * the target itself comes out unwrapped through rethrow.
 */
package com.eltelor.utils.reflection;

import com.eltelor.utils.annotations.RepoGet;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls into classes named by text (UriContracts), so callers need no compile-time link to them.
 */
public class Reflect {

    /**
     * Invokes the static method of the named class that is annotated {@code @RepoGet(key)} and
     * takes the given arguments, and returns its result. Whatever the method throws is thrown on.
     */
    public static Object repoGet(String className, String key, Object... args) {
        Class<?> c = classOnly(className);
        // getDeclaredMethods lists only methods declared in this class, not inherited ones, in no
        // fixed order, so when several methods match, which one runs is not fixed.
        for (Method m : c.getDeclaredMethods()) {
            RepoGet a = m.getAnnotation(RepoGet.class);
            if (a != null && a.value().equals(key) && Modifier.isStatic(m.getModifiers()) && accepts(m, args)) {
                return invoke(m, args);
            }
        }
        throw new IllegalArgumentException("No @RepoGet(\"" + key + "\") in " + className + " for " + args.length + " arguments");
    }

    /**
     * Invokes the static method of the named class carrying an annotation of the given simple
     * name (e.g. "RepoGetter") whose name()/value() is the given name.
     */
    public static Object invokeStaticVerify(String className, String annotationName, String name, Object... args) {
        Class<?> c = classOnly(className);
        for (Method m : c.getDeclaredMethods()) {
            // Annotations are matched by simple name only, so an annotation type of that name from
            // any package qualifies.
            if (!Modifier.isStatic(m.getModifiers()) || !accepts(m, args)) continue;
            for (Annotation a : m.getAnnotations()) {
                if (a.annotationType().getSimpleName().equals(annotationName) && name.equals(annotationText(a))) {
                    return invoke(m, args);
                }
            }
        }
        throw new IllegalArgumentException("No @" + annotationName + "(\"" + name + "\") in " + className);
    }

    public static Class<?> classOnly(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No class " + className, e);
        }
    }

    /** A new instance of the named class through its no-argument constructor. */
    public static Object createObj(String className) {
        try {
            return classOnly(className).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            // The constructor's own exception is thrown as is, not the reflective wrapper around
            // it.
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + className, e);
        }
    }

    private static String annotationText(Annotation a) {
        // name is tried before value. The first member that exists and holds a String wins, and
        // null means neither does.
        for (String member : new String[]{"name", "value"}) {
            try {
                Object v = a.annotationType().getMethod(member).invoke(a);
                if (v instanceof String) return (String) v;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }

    private static Object invoke(Method m, Object[] args) {
        try {
            // Allows private annotated methods to be called as well.
            m.setAccessible(true);
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        // Unchecked throwables pass through unchanged, and a checked one is wrapped in
        // RuntimeException. The method never returns; its return type only lets callers write
        // throw rethrow(...).
        if (t instanceof RuntimeException) throw (RuntimeException) t;
        if (t instanceof Error) throw (Error) t;
        throw new RuntimeException(t);
    }

    private static boolean accepts(Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = box(types[i]);
            // A null argument fits any reference parameter but no primitive one. For example, null
            // for an int parameter rejects the method, while an Integer passes because box maps
            // int to Integer.
            if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i])) return false;
        }
        return true;
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) return t;
        if (t == int.class) return Integer.class;
        if (t == boolean.class) return Boolean.class;
        if (t == long.class) return Long.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        // Only char can remain here, since void never appears as a parameter type.
        return Character.class;
    }
}
