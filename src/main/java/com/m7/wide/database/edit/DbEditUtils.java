/*
 * Static helpers on JDBC type codes and on reading result set values. isEditableType accepts 18
 * type codes. isComparableType accepts the same set minus LONGVARCHAR and CLOB, which makes 16.
 * getResultSetObject reads one column value. It maps columns whose driver class is
 * oracle.sql.TIMESTAMP to java.sql.Timestamp, and it recovers from read failures on Float columns
 * reported by drivers whose message starts with "[Microsoft]". DataRetriever.getDistinctValues
 * reads each distinct value through it.
 */
package com.m7.wide.database.edit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class DbEditUtils {

    /**
     * The accepted codes are exactly those DataRetriever.convertValue can convert.
     */
    public static boolean isEditableType(int type) {
        return (type == Types.BIGINT)
                || (type == Types.BOOLEAN)
                || (type == Types.BIT)
                || (type == Types.CHAR)
                || (type == Types.INTEGER)
                || (type == Types.DATE)
                || (type == Types.DECIMAL)
                || (type == Types.DOUBLE)
                || (type == Types.FLOAT)
                || (type == Types.NUMERIC)
                || (type == Types.SMALLINT)
                || (type == Types.TIMESTAMP)
                || (type == Types.LONGVARCHAR)
                || (type == Types.CLOB)
                || (type == Types.VARCHAR)
                || (type == Types.REAL)
                || (type == Types.TIME)
                || (type == Types.TINYINT);
    }
    
    /**
     * 
     * Reads a column value, returning oracle.sql.TIMESTAMP columns
     * as java.sql.Timestamp.
     * 
     */
    public static Object getResultSetObject (ResultSet rs, int index) throws SQLException {
        
        // Stays null only if the driver's getObject returns null.
        Object value = null;
        
        try {
            String className = null;
            // A failed metadata lookup is ignored: className stays null and the plain getObject
            // path is used.
            try{
                className = rs.getMetaData().getColumnClassName(index);
            } catch (Throwable t) {
            }
            if ((className != null) && (className.equals("oracle.sql.TIMESTAMP"))) {
                value = rs.getTimestamp(index);
            } else {
                value = rs.getObject(index);
            }                
        }
        catch (SQLException e) {
            // Microsoft drivers can fail to read Float columns;
            // fall back to parsing the string value.
            String cls = rs.getMetaData().getColumnClassName(index);
            if (cls.equals("java.lang.Float") && e.getMessage().startsWith("[Microsoft]")) {
                value = new Float(rs.getString(index));
            } else {
                // Any other read failure propagates; DataRetriever.getDistinctValues catches and
                // logs it.
                throw e;
            }
        }
        return value;
    }
    
    
    /**
     * Long character types LONGVARCHAR and CLOB are the only editable types not counted as
     * comparable.
     */
    public static boolean isComparableType(int type) {
        
        return (type == Types.BIGINT)
                || (type == Types.BOOLEAN)
                || (type == Types.BIT)
                || (type == Types.CHAR)
                || (type == Types.INTEGER)
                || (type == Types.SMALLINT)
                || (type == Types.DATE)
                || (type == Types.DECIMAL)
                || (type == Types.DOUBLE)
                || (type == Types.FLOAT)
                || (type == Types.NUMERIC)
                || (type == Types.VARCHAR)
                || (type == Types.REAL)
                || (type == Types.TIME)
                || (type == Types.TIMESTAMP)
                || (type == Types.TINYINT);
        
    }

}
