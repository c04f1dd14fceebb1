package com.m7.util;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Converts values to a given type: a value already of the type is returned as it is, any other
 * value is read from its string form (the form the type's toString writes). Null comes back for
 * null and for text that cannot be read as the type.
 */
public class TypeConverter {

    public static String getString(Object value) {
        return value == null ? null : value.toString();
    }

    public static Boolean getBoolean(Object value) {
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        String s = value.toString().trim();
        if (s.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        if (s.equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        return null;
    }

    public static Byte getByte(Object value) {
        if (value == null || value instanceof Byte) {
            return (Byte) value;
        }
        try {
            return Byte.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer getInteger(Object value) {
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        try {
            return Integer.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Long getLong(Object value) {
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        try {
            return Long.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Float getFloat(Object value) {
        if (value == null || value instanceof Float) {
            return (Float) value;
        }
        try {
            return Float.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Double getDouble(Object value) {
        if (value == null || value instanceof Double) {
            return (Double) value;
        }
        try {
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static BigDecimal getBigDecimal(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads yyyy-mm-dd.
     */
    public static java.sql.Date getSqlDate(Object value) {
        if (value == null || value instanceof java.sql.Date) {
            return (java.sql.Date) value;
        }
        try {
            return java.sql.Date.valueOf(value.toString().trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Reads hh:mm:ss.
     */
    public static java.sql.Time getSqlTime(Object value) {
        if (value == null || value instanceof java.sql.Time) {
            return (java.sql.Time) value;
        }
        try {
            return java.sql.Time.valueOf(value.toString().trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Reads yyyy-mm-dd hh:mm:ss[.f...].
     */
    public static Timestamp getTimestamp(Object value) {
        if (value == null || value instanceof Timestamp) {
            return (Timestamp) value;
        }
        try {
            return Timestamp.valueOf(value.toString().trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
