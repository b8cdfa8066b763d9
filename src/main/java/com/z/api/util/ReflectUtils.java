/*
 * Reads a field or calls a method by name through reflection, printing and swallowing failures.
 * getFieldValue sees only fields declared on clazz itself and returns null on failure.
 * invokeMethod finds only public methods, inherited ones included, and discards the return value.
 */
package com.z.api.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {
    public static Object getFieldValue(Class<?> clazz, String filedName, Object object) {
        try {
            Field field = clazz.getDeclaredField(filedName);
            field.setAccessible(true);
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static void invokeMethod(Class<?> clazz, Object object, String methodName, Class<?>[] argsTypes, Object... aggs) {
        try {
            Method method = clazz.getMethod(methodName, argsTypes);
            method.setAccessible(true);
            try {
                method.invoke(object, aggs);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
