package com.m7.wide.database;

import com.m7.util.StringUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.database.resources.ResourceKeys;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseUtil {

    /**
     * Static method to return a map all of the properties for the selected
     * database column.
     * 
     * @param column The DatabaseColumn for which the properties are gathered.
     * @return A Map of all the properties for the selected database column.
     *         This map can be passed to the PropertyEditor.
     */
    public static Map getColumnProperties(DatabaseColumn column) {
        // Keys are localized labels, so the TreeMap orders entries by label text in the current
        // locale.
        Map map = new TreeMap();
        map.put(DatabaseResourceUtil.getInstance().getMessage(
                ResourceKeys.baseName(), "nameLabel"), column.getName());
        map.put(
                DatabaseResourceUtil.getInstance().getMessage(
                        ResourceKeys.baseName(), "sizeLabel"), new Integer(
                        column.getSize()));
        map.put(
                DatabaseResourceUtil.getInstance().getMessage(
                        ResourceKeys.baseName(), "nullableLabel"), new Boolean(
                        column.isNullable()));
        // These three checks may query the database. If one fails, the rest of the three are
        // skipped, but type and decimal digits are still added.
        try {
            map.put(DatabaseResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "incLabel"), new Boolean(column
                    .isAutoIncrement()));
            map.put(DatabaseResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "uniqueLabel"), new Boolean(column
                    .isUnique()));
            map.put(DatabaseResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "indexedLabel"), new Boolean(column
                    .isIndexed()));
        } catch (SQLException e) {
            LogMgr.getUnhandledExceptionLogger().error(e);
        }
        map.put(DatabaseResourceUtil.getInstance().getMessage(
                ResourceKeys.baseName(), "typeLabel"), column.getTypeName());
        map.put(DatabaseResourceUtil.getInstance().getMessage(
                ResourceKeys.baseName(), "decimalDigitsLabel"), new Integer(
                column.getDecimalDigits()));
        return map;
    }

    /**
     * Static method to return a map all of the properties for the selected
     * database table.
     * 
     * @param table The DatabaseTable for which the properties are gathered.
     * @return A Map of all the properties for the selected database table. This
     *         map can be passed to the PropertyEditor.
     */
    public static Map getTableProperties(DatabaseTable table) {
        Map map = new TreeMap();
        map.put(DatabaseResourceUtil.getInstance().getMessage(
                ResourceKeys.baseName(), "nameLabel"), table.getName());

        try {
            // If the key lookup fails, the map holds only the name.
            List keys = table.getPrimaryKeyColumnNames();
            map.put(DatabaseResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "pkLabel"), StringUtil
                    .listToStr(keys, ", "));
        } catch (SQLException e) {
            LogMgr.getUnhandledExceptionLogger().error(e);
        }
        return map;
    }

    /**
     * Static method to return a map all of the properties for the selected
     * database.
     * 
     * @param db The database from which the properties are gathered.
     * @return A Map of all the properties for the selected database. This map
     *         can be passed to the PropertyEditor.
     */
    public static Map getDatabaseProperties(Database db) {
        Connection conn = null;
        Map result = new TreeMap();
        // On any Throwable, the entries put so far are returned. An unreachable database gives an
        // empty map.
        try {
            conn = db.getConnectionOpener().getConnection();
            DatabaseMetaData dbMeta = conn.getMetaData();
            result.put(DatabaseResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "dbUrlLabel"), dbMeta.getURL());
            result.put(DatabaseResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "userLabel"), dbMeta
                    .getUserName());
            result.put(DatabaseResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "dbVendorLabel"), dbMeta
                    .getDatabaseProductName());
            result.put(DatabaseResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "dbVersionLabel"), dbMeta
                    .getDatabaseProductVersion());
            result.put(DatabaseResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "dbDriverLabel"), dbMeta
                    .getDriverName());
            result.put(DatabaseResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "dbDriverVersionLabel"), dbMeta
                    .getDriverVersion());
            // Example: major 4 and minor 2 give "4.2".
            result.put(DatabaseResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "dbJDBCVersionLabel"), Integer
                    .toString(dbMeta.getJDBCMajorVersion())
                    + "." + Integer.toString(dbMeta.getJDBCMinorVersion()));
        } catch (Throwable e) {
            // ignore
        } finally {
            // Released only when a connection was actually obtained.
            if (conn != null) {
                db.getConnectionOpener().releaseConnection();
            }
        }
        return result;
    }

    /**
     * Static method to retrieve the quoting character for identifiers in the
     * database vendor's SQL.
     * 
     * @param db The Database for which to send the request to.
     * @return The quoting character for identifiers in the database vendor'
     *         SQL.
     */
    public static String getIdentifierQuoteString(Database db) {
        String result = " "; // default space incase the following fails;
        // should default to standard?
        Connection conn = null;
        // JDBC itself returns a single space when identifier quoting is unsupported, so a failed
        // lookup behaves like no quoting.
        try {
            conn = db.getConnectionOpener().getConnection();
            result = conn.getMetaData().getIdentifierQuoteString();
        } catch (Throwable e) {
            LogMgr.getUnhandledExceptionLogger().error(e);
        } finally {
            if (conn != null) {
                db.getConnectionOpener().releaseConnection();
            }
        }
        return result;
    }
}
