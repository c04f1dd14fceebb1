package com.m7.util;

/**
 * Object and class name helpers.
 */
public class ObjectUtil {

    /**
     * Whether both are null or equal.
     */
    public static boolean equalObjects(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * The simple name of a fully qualified class name.
     */
    public static String getClassName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * The package of a fully qualified class name; empty for the default package.
     */
    public static String getPackageName(String className) {
        int index = className.lastIndexOf('.');
        return index < 0 ? "" : className.substring(0, index);
    }
}
