package com.m7.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * Joins the string forms of the list's elements with the separator.
     */
    public static String listToStr(List list, char separator) {
        return listToStr(list, String.valueOf(separator));
    }

    public static String listToStr(List list, String separator) {
        StringBuilder result = new StringBuilder();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            result.append(iter.next());
            if (iter.hasNext()) {
                result.append(separator);
            }
        }
        return result.toString();
    }

    /**
     * Splits the string at each separator into a new, mutable list. Empty fields are kept; an
     * empty string gives an empty list.
     */
    public static List strToList(String str, char separator) {
        List result = new ArrayList();
        if (str.length() == 0) {
            return result;
        }
        int start = 0;
        int end;
        while ((end = str.indexOf(separator, start)) >= 0) {
            result.add(str.substring(start, end));
            start = end + 1;
        }
        result.add(str.substring(start));
        return result;
    }
}
