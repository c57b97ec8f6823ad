/*
 * Reads the type arguments an object's class gives its direct generic supertypes and turns each
 * into a Class, dropping those that toClass cannot resolve.
 */
package com.wellara.core.network.utils;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ReflectUtils {

    /**
     * The type arguments given by the object's class to its generic interfaces, then to its
     * superclass, as classes (byte[].class for byte[], the raw class for a parameterized type).
     */
    public static ArrayList<Class> getGenericClasses(Object object) {
        ArrayList<Class> classes = new ArrayList<>();
        // A null object gives an empty list rather than an exception.
        if (object == null) return classes;
        Class<?> clazz = object.getClass();
        ArrayList<Type> types = new ArrayList<>();
        for (Type t : clazz.getGenericInterfaces()) types.add(t);
        // The superclass is added last, so a class implementing Foo<String> and extending
        // Bar<Integer> yields [String, Integer]; a null or non-generic superclass fails the check
        // below and adds nothing.
        types.add(clazz.getGenericSuperclass());
        for (Type type : types) {
            if (!(type instanceof ParameterizedType)) continue;
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                Class c = toClass(arg);
                // Type variables and wildcards such as T or ? extends X return null and are
                // skipped, so positions in the list can shift.
                if (c != null) classes.add(c);
            }
        }
        return classes;
    }

    private static Class toClass(Type type) {
        if (type instanceof Class) return (Class) type;
        if (type instanceof ParameterizedType) return toClass(((ParameterizedType) type).getRawType());
        if (type instanceof GenericArrayType) {
            Class component = toClass(((GenericArrayType) type).getGenericComponentType());
            // An empty array is built only to get its class, so List<String>[] gives List[].class.
            return component == null ? null : java.lang.reflect.Array.newInstance(component, 0).getClass();
        }
        return null;
    }
}
