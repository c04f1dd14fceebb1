/*
 * Scans an array for an element, comparing with ObjectUtil.equalObjects so that a null element
 * matches a null entry.
 */
package com.m7.util;

/**
 * Array helpers.
 */
public class ArrayUtil {

    public static boolean contains(Object[] array, Object obj) {
        for (int i = 0; i < array.length; i++) {
            if (ObjectUtil.equalObjects(array[i], obj)) {
                return true;
            }
        }
        return false;
    }
}
