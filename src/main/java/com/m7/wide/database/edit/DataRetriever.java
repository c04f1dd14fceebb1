/*
 * Reads the distinct values of one column for the foreign-key picker, and converts entered text to
 * the Java value for a JDBC type code. getDistinctValues builds its query from names quoted and
 * qualified by the Database. It reads each value through DbEditUtils.getResultSetObject and
 * releases the statement, result set and connection in finally. convertValue is used by the insert
 * page both to validate fields and to build the row.
 */
package com.m7.wide.database.edit;

import com.m7.util.TypeConverter;
import com.m7.wide.LogMgr;
import com.m7.wide.database.Database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;

public class DataRetriever {

    Database mDatabase;
    
    public  DataRetriever (Database db) {
        
        mDatabase = db;
        
    }
    
    /**
     * Never throws. Any failure, including getting the connection, is logged, and the values read
     * so far are returned, possibly none.
     */
    public Collection getDistinctValues(String tableName, String  colName ) {
        
        Collection result = new ArrayList();
        String query = "select distinct(" + mDatabase.quote(colName) + ") from " + mDatabase.qualifiedTableName(tableName);
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try {
            conn = mDatabase.getConnectionOpener().getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                result.add(DbEditUtils.getResultSetObject(rs,1));
            }
        } catch (Throwable e) {
            LogMgr.getUnhandledExceptionLogger().error(e);   
        }
        finally {
            if (rs != null) {try {rs.close();} catch (SQLException sq) {} }
            if (stmt != null) {try {stmt.close();} catch (SQLException sq) {} }
            // The connection is handed back through the opener's releaseConnection rather than
            // closed here.
            if (conn != null) {mDatabase.getConnectionOpener().releaseConnection();}
        }
        
        return result;    
    }
    
    /**
     * Covers the same 18 type codes as DbEditUtils.isEditableType. Any other code ends in
     * IllegalArgumentException.
     */
    public static Object convertValue (Object value, int sqlType) {
        
        switch (sqlType) {
        
        case Types.BIGINT:
            return TypeConverter.getLong(value);
        case Types.BOOLEAN:
        case Types.BIT:
            return TypeConverter.getBoolean(value);
        case Types.CHAR:
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
        case Types.CLOB:
            // For character types an empty string becomes null, matching how the insert page
            // treats blank fields.
            value =  TypeConverter.getString(value);
            if ((value != null) && (((String) value).length() == 0)) {
                value = null;        
            }
            return value;
        case Types.NUMERIC:            
        case Types.DECIMAL:
            return TypeConverter.getBigDecimal(value);
        case Types.INTEGER:
        case Types.SMALLINT:
            return TypeConverter.getInteger(value);
        case Types.FLOAT:
        case Types.REAL:
            return TypeConverter.getFloat(value);
        case Types.DOUBLE:
            return TypeConverter.getDouble(value);
        case Types.DATE:
            return TypeConverter.getSqlDate(value);
        case Types.TIME:
            return TypeConverter.getSqlTime(value);
        case Types.TIMESTAMP:
            return TypeConverter.getTimestamp(value);
        case Types.TINYINT:
            return TypeConverter.getByte(value);            
        }
        
        throw new IllegalArgumentException("unknown type in convertValue" + sqlType);
        
        
    }
}
