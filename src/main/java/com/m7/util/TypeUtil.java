package com.m7.util;

/**
 * Java type name helpers.
 */
public class TypeUtil {

    private static final String[][] PRIMITIVES = {
        { "boolean", "java.lang.Boolean" },
        { "byte", "java.lang.Byte" },
        { "char", "java.lang.Character" },
        { "short", "java.lang.Short" },
        { "int", "java.lang.Integer" },
        { "long", "java.lang.Long" },
        { "float", "java.lang.Float" },
        { "double", "java.lang.Double" },
    };

    public static boolean isPrimitive(String typeName) {
        return primitiveToClass(typeName) != null;
    }

    /**
     * The wrapper class name of a primitive type name, or null when it is not one.
     */
    public static String primitiveToClass(String typeName) {
        for (int i = 0; i < PRIMITIVES.length; i++) {
            if (PRIMITIVES[i][0].equals(typeName)) {
                return PRIMITIVES[i][1];
            }
        }
        return null;
    }
}
