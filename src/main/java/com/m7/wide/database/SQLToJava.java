/*
 * Maps a java.sql.Types constant to a Java type name with one switch, where constants that share a
 * Java type fall through to one return. Numeric and boolean types give primitive names such as
 * "int" rather than wrapper names.
 */
package com.m7.wide.database;

import java.sql.Types;

/**
 * Maps JDBC types to the Java types that drivers return for them.
 */
public class SQLToJava {

    /**
     * The Java class name or primitive for the java.sql.Types value, or null when there is none.
     */
    public static String sqlToJavaType(int sqlType) {
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                return "java.lang.String";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "java.math.BigDecimal";
            // BIT shares BOOLEAN's case, so a BIT value maps to boolean, not to a number.
            case Types.BIT:
            case Types.BOOLEAN:
                return "boolean";
            case Types.TINYINT:
                return "byte";
            case Types.SMALLINT:
                return "short";
            case Types.INTEGER:
                return "int";
            case Types.BIGINT:
                return "long";
            // REAL alone maps to float; FLOAT falls through with DOUBLE to double.
            case Types.REAL:
                return "float";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "double";
            // "byte[]" is neither a class name nor a name TypeUtil.isPrimitive accepts.
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return "byte[]";
            case Types.DATE:
                return "java.sql.Date";
            case Types.TIME:
                return "java.sql.Time";
            case Types.TIMESTAMP:
                return "java.sql.Timestamp";
            case Types.CLOB:
                return "java.sql.Clob";
            case Types.BLOB:
                return "java.sql.Blob";
            case Types.ARRAY:
                return "java.sql.Array";
            case Types.REF:
                return "java.sql.Ref";
            case Types.STRUCT:
                return "java.sql.Struct";
            case Types.JAVA_OBJECT:
                return "java.lang.Object";
            // Any constant not listed, such as OTHER or NULL, gives null.
            default:
                return null;
        }
    }
}
