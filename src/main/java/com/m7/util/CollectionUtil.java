package com.m7.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Collection helpers.
 */
public class CollectionUtil {

    /**
     * A new list of the collection's elements in their natural order.
     */
    public static List sort(Collection collection) {
        List result = new ArrayList(collection);
        Collections.sort(result);
        return result;
    }

    /**
     * The first element whose string form equals the object's, or null.
     */
    public static Object find(Object obj, Collection collection) {
        for (Iterator iter = collection.iterator(); iter.hasNext(); ) {
            Object item = iter.next();
            if (item != null && String.valueOf(item).equals(String.valueOf(obj))) {
                return item;
            }
        }
        return null;
    }

    /**
     * The first string of the list equal to str, case ignored, or null.
     */
    public static String findStrIgnoreCase(String str, List list) {
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object item = iter.next();
            if (item != null && str.equalsIgnoreCase(item.toString())) {
                return item.toString();
            }
        }
        return null;
    }
}
