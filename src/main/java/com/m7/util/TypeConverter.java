package com.m7.util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.function.Function;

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
        return (Byte) convert(value, Byte.class, Byte::valueOf);
    }

    public static Integer getInteger(Object value) {
        return (Integer) convert(value, Integer.class, Integer::valueOf);
    }

    public static Long getLong(Object value) {
        return (Long) convert(value, Long.class, Long::valueOf);
    }

    public static Float getFloat(Object value) {
        return (Float) convert(value, Float.class, Float::valueOf);
    }

    public static Double getDouble(Object value) {
        return (Double) convert(value, Double.class, Double::valueOf);
    }

    public static BigDecimal getBigDecimal(Object value) {
        return (BigDecimal) convert(value, BigDecimal.class, BigDecimal::new);
    }

    /**
     * Reads yyyy-mm-dd.
     */
    public static java.sql.Date getSqlDate(Object value) {
        return (java.sql.Date) convert(value, java.sql.Date.class, java.sql.Date::valueOf);
    }

    /**
     * Reads hh:mm:ss.
     */
    public static java.sql.Time getSqlTime(Object value) {
        return (java.sql.Time) convert(value, java.sql.Time.class, java.sql.Time::valueOf);
    }

    /**
     * Reads yyyy-mm-dd hh:mm:ss[.f...].
     */
    public static Timestamp getTimestamp(Object value) {
        return (Timestamp) convert(value, Timestamp.class, Timestamp::valueOf);
    }

    /**
     * The value when it is of the type, else its trimmed string form read by the parser; null for
     * null and for text the parser refuses.
     */
    private static Object convert(Object value, Class type, Function<String, Object> parser) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        try {
            return parser.apply(value.toString().trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
