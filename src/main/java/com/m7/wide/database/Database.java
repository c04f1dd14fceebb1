package com.m7.wide.database;

import com.m7.util.CollectionUtil;
import com.m7.util.ObjectUtil;
import com.m7.wide.LogMgr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Models a database.
 * <p>
 * This class exists to hide some of the differences in JDBC driver
 * implementation.
 * The methods used to initialize the object must be called once (typically
 * by the constructor) and prior to the use of other methods.
 */
public class Database {
    /**
     * Constructor.
     * 
     * @param connectionOpener The database connection.
     */
    protected Database(ConnectionOpener connectionOpener) {
        mConnectionOpener = connectionOpener;
    }

    /**
     * Gets the name of the database product.
     * Works only after the {@link #setDatabaseProductName} method or
     * {@link DatabaseFactory#create DatabaseFactory.create}.
     *
     * @return The name of the database product.
     */
    public String getDatabaseProductName() {
        return mDbProductName;
    }

    /**
     * Sets the name of the database product.
     * 
     * @param dbName The name of the database product.
     */
    protected void setDatabaseProductName(String dbName) {
        mDbProductName = dbName;
    }
    
    /**
     * Sets the catalog name to use with user tables.
     * 
     * @param catalog The catalog name to use with user tables.
     */
    public void setCatalog(String catalog) {
        // Catalog and schema must be set before the table maps are built, because initTableMaps
        // passes them to getTables and the maps are never rebuilt.
        assert mTables == null;
        mCatalog = catalog;
    }

    /**
     * Gets the catalog name to use with user tables.
     * 
     * @return The catalog name to use with user tables.
     */
    public String getCatalog() {
        return mCatalog;
    }
    
    /**
     * Sets the schema pattern to use with user tables.
     * 
     * @param schema The schema pattern used with user tables.
     */
    protected void setSchema(String schema) {
        assert mTables == null;
        mSchema = schema;
    }
    
    /**
     * Gets the current schema pattern to use with user tables.
     * 
     * @return The current schema pattern used with user tables.
     */
    public String getSchema() {
        return mSchema;
    }
    
    /**
     * Creates a qualified table name.
     * 
     * The returned string will be of the form schema.tableName if a
     * schema is defined.  Otherwise, the table name will be simply
     * tableName.
     * Use this method to correctly fully qualify table names for use in SQL
     * statements.
     * <p>
     * The tableName passed to the method and the schema are treated as opaque
     * strings.  Thus, each value should already be in proper format for use
     * in SQL statements.
     * 
     * @param tableName
     * @return A fully qualified table name.
     */
    public String qualifiedTableName(String tableName) {
        // A null table name or an empty schema gives an unqualified name. With schema "app", table
        // "T" and quote '"' the result is "app"."T", each part quoted.
        if (tableName == null || mSchema == null || mSchema.length() == 0) {
            return quote(tableName);
        }
        
        return quote(mSchema) + "." + quote(tableName);
    }
    
    /**
     * Quotes the identifier.
     * 
     * @param name The name.
     * @return The name surrounded by the appropriate quote character.
     */
    public String quote(String name) {
        // The quote string is looked up once and cached, so the first call may need a connection.
        if (mIdentifierQuoteString == null) {
            mIdentifierQuoteString = DatabaseUtil.getIdentifierQuoteString(this);
        }
        
        // A single space is the JDBC value for "quoting not supported"; names then go out
        // unquoted.
        if (" ".equals(mIdentifierQuoteString)) {
            return name;
        }
        
        return mIdentifierQuoteString + name + mIdentifierQuoteString;
    }

    /**
     * Gets the opener for connections to this database.
     * 
     * @return The opener for connections to this database.
     */
    public ConnectionOpener getConnectionOpener() {
        return mConnectionOpener;
    }

    /**
     * Gets the available catalog names for this database.
     * 
     * @return List of catalog names for the database.
     * @throws SQLException 
     */
    public List getCatalogs() throws SQLException {
        
        List names = new ArrayList();
        
        // Every getConnection in this class is matched by releaseConnection in a finally block,
        // keeping the opener's count balanced.
        Connection conn = mConnectionOpener.getConnection();
        
        ResultSet catRS = null;
        try {
            catRS = conn.getMetaData().getCatalogs();
            while (catRS.next()) {
                names.add(catRS.getString(1));
            }
        } catch (SQLException ex) {
            // Return whatever names were collected.
        } finally {
            if (catRS != null) {
                catRS.close();
            }
            mConnectionOpener.releaseConnection();
        }
        
        return names;
    }

    /**
     * Gets the schemas from this database.
     * <p>
     * The method filters the results, returning only those schemas
     * belonging to the catalog of interest.
     * 
     * @return List of schema names.
     * @throws SQLException 
     */
    public List getSchemas() throws SQLException {
        
        // The list is cached after the first call, even when empty or when reading failed, so a
        // failed read is not retried.
        if (mSchemaNames == null) {

            mSchemaNames = new ArrayList();

            String catalog = getMetadataCatalog();

            Connection conn = mConnectionOpener.getConnection();

            ResultSet schemaRS = null;
            try {
                schemaRS = conn.getMetaData().getSchemas();

                // The catalog column is only checked when the driver provides it.
                boolean hasCatalogName = (schemaRS.getMetaData().getColumnCount() >= 2);

                while (schemaRS.next()) {
                    String rsSchema = schemaRS.getString(1);
                    if (hasCatalogName) {
                        // Rows from another catalog are skipped; only schemas of the metadata
                        // catalog are kept.
                        if (!ObjectUtil.equalObjects(schemaRS.getString(2), catalog)) {
                            continue;
                        }
                    }
                    mSchemaNames.add(rsSchema);
                }
            } catch (Throwable t) {
                LogMgr.getUnhandledExceptionLogger().error("Database.getSchemas",
                    t);
            } finally {
                if (schemaRS != null) {
                    schemaRS.close();
                }
                mConnectionOpener.releaseConnection();
            }
        }

        // Recomputed from the cached list on every call, so hasSchemas after getSchemas needs no
        // query.
        mHasSchemas = mSchemaNames.size() > 0;
        
        return mSchemaNames;
    }

    /**
     * Does this database have schemas?
     * 
     * @return true if the database has schemas, false otherwise.
     * @throws SQLException 
     */
    public boolean hasSchemas() throws SQLException {
        
        if (mHasSchemas == null) {
            // Set before querying so that an error leaves a cached false and the query is not
            // repeated.
            mHasSchemas = Boolean.FALSE;
            
            String catalog = getMetadataCatalog();

            Connection conn = mConnectionOpener.getConnection();

            ResultSet schemaRS = null;
            try {
                schemaRS = conn.getMetaData().getSchemas();

                // The catalog column is only checked when the driver provides it.
                boolean hasCatalogName = (schemaRS.getMetaData().getColumnCount() >= 2);

                while (schemaRS.next()) {
                    if (hasCatalogName) {
                        if (!ObjectUtil.equalObjects(schemaRS.getString(2), catalog)) {
                            continue;
                        }
                    }
                    mHasSchemas = Boolean.TRUE;
                    break;
                }
            } catch (Throwable t) {
                LogMgr.getUnhandledExceptionLogger().error("Database.getSchemas",
                    t);
            } finally {
                if (schemaRS != null) {
                    schemaRS.close();
                }
                mConnectionOpener.releaseConnection();
            }
        }
        
        return mHasSchemas;
    }

    /**
     * Gets sorted list of table names in the database.
     * 
     * @param includeViews whether to include views in the list.
     *  
     * @return Sorted list of names of tables in the database.
     * @throws SQLException 
     */
    public List getTableNames(boolean includeViews) throws SQLException {

        // Tables and views are merged before sorting, so the result is one sorted list rather than
        // tables followed by views.
        List result = new ArrayList(getTablesMap().keySet());
        if (includeViews) {
            result.addAll(getViewsMap().keySet());
        }

        return CollectionUtil.sort(result);
    }
    

    /**
     * Gets sorted list of view names in the database.
     * 
     * @return Sorted list of names of views in the database.
     * @throws SQLException 
     */
    public List getViewNames() throws SQLException {

        return CollectionUtil.sort(getViewsMap().keySet());
    }

    /**
     * Gets the named table or view.
     * <p>
     * The search for a table with the name is case-insensitive.
     * 
     * @param tableName Name of the table or view.
     * @return The table or view.
     * @throws SQLException 
     */
    public DatabaseTable getTable(String tableName) throws SQLException {

        // Tables are searched first, so a name found in both maps yields the table.
        DatabaseTable table = commonGetTable(getTablesMap(), tableName);
        if (table == null) {
            table = getView(tableName);
        }
        
        return table;
    }

    /**
     * Gets the named view.
     * <p>
     * The search for a view with the name is case-insensitive.
     * 
     * @param viewName Name of the view.
     * @return The view.
     * @throws SQLException 
     */
    public DatabaseTable getView(String viewName) throws SQLException {

        return commonGetTable(getViewsMap(), viewName);
    }
    
    /**
     * Gets the specified table or view object.
     * <p>
     * The search for a table with the name is case-insensitive.
     * 
     * @param map the view map; either views or tables.
     * @param tableName the table or view name.
     * @return the table or view.
     */
    private static DatabaseTable commonGetTable(Map map, String tableName) {
        Collection tables = map.values();
        for (Iterator iter = tables.iterator(); iter.hasNext(); ) {
            DatabaseTable table = (DatabaseTable) iter.next();
            // Case-insensitive linear scan; tableName must not be null. If two names differ only
            // by case, which one matches depends on HashMap order.
            if (tableName.equalsIgnoreCase(table.getName())) {
                return table;
            }
        }
        
        return null;
    }
    
    /**
     * Gives the database a chance to modify a {@link java.sql.Types#OTHER} SQL
     * type value to a more specific value.
     * <p>
     * This method is called by {@link DatabaseColumn#DatabaseColumn(ResultSet, DatabaseTable)}.
     * @param sqlType A {@link java.sql.Types SQL type}.
     * @param typeName The name of the SQL type.
     * @return The possibly adjusted sqlType.
     * @throws SQLException
     */
    protected int adjustSqlType(int sqlType, String typeName) throws SQLException {
        // The base class keeps the driver's type; subclasses override to refine values such as
        // Types.OTHER.
        return sqlType;
    }
    
    /**
     * Does this database support auto increment?
     * 
     * @return <code>true</code> if it is known this database supports auto
     *      increment, <code>false</code> if auto increment either is not
     *      supported or it is unknown whether it is supported.
     */
    protected boolean supportsAutoIncrement() {
        return false;
    }
    
    /**
     * Does this database support sequence increments?
     * 
     * @return <code>true</code> if supports sequence increments, else
     *  <code>false</code>
     */
    protected boolean supportsSequenceIncrement() {
        return false;
    }
    
    /**
     * Gets the names of the autoincrement columns for the specified table.
     * <p>
     * The implementation reads the result set metadata of a query that
     * returns no rows.
     * 
     * @param tableName The name of the table for which the names of the 
     * autoincrement columns are desired.
     * @return The names of the autoincrement columns for the specified table.
     * @throws SQLException 
     */
    protected Set getAutoIncrementColumnNames(String tableName) throws SQLException {
        
        if (!supportsAutoIncrement()) {
            // The shared empty set cannot be modified; callers must not add to the result.
            return Collections.EMPTY_SET;
        }
        
        Connection conn = mConnectionOpener.getConnection();
        Set result = new HashSet();
        
        Statement stmt = null;
        ResultSet rs = null;
        try {
            // We could use getPrimaryKeys() to determine which columns might 
            // be auto increment columns, but using a result set approach here
            // (with a false predicate, so we don't have to bring down any data)
            // is more direct.
            String sqlStr = "select * from " + qualifiedTableName(tableName)
                + " where 1=0";
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sqlStr);
            
            ResultSetMetaData rsmd = rs.getMetaData();
            int count = rsmd.getColumnCount();
            for (int i = 1; i <= count; ++i) {
                if (rsmd.isAutoIncrement(i)) {
                    result.add(rsmd.getColumnName(i));
                }
            }
            
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            mConnectionOpener.releaseConnection();
        }
        
        return result;
    }
    
    /**
     * This method is called to determine whether the db contains a 
     * user table.
     *
     * @param tableName Name of the table to be tested against the
     *  user table criteria.
     * @param tableType Type of the table to be tested against the
     *  user table criteria.
     * @return Whether the db contains a user table.
     */
    protected boolean isUserTable(String tableName, String tableType) {
        // tableType must not be null; initTableMaps checks for null before calling.
        if (tableType.equals("TABLE")) return true;
        return false;
    }
    
    /**
     * This method is called to determine whether the db contains a
     * view.
     *
     * @param tableName Name of the table to be tested against the
     *  view criteria.
     * @param tableType Type of the table to be tested against the
     *  view criteria.
     *
     * @return Whether the db contains a view.
     */
    protected boolean isView(String tableName, String tableType) {
        return "VIEW".equals(tableType);
    }
    
    /**
     * Initiallizes the table and view maps.
     * 
     * @throws SQLException 
     */
    private void initTableMaps() throws SQLException {
        // Both maps are created before the query, so if it fails they stay empty and non-null and
        // are never filled on later calls.
        mTables = new HashMap();
        mViews = new HashMap();
        
        Connection conn = mConnectionOpener.getConnection();
        ResultSet tablesRS = null;
        try {
            // null name pattern and types ask for every object type; the split into tables, views
            // and the rest is done below.
            tablesRS = conn.getMetaData().getTables(getMetadataCatalog(), mSchema,
                    null, null);
            while (tablesRS.next()) {
                DatabaseTable table = new DatabaseTable(tablesRS, this);
                String tableType = table.getType();
                String tableName = table.getName();
                // A missing or empty type counts as a table; types that are neither user tables
                // nor views are dropped.
                if (tableType == null || ""
                    .equals(tableType) || isUserTable(tableName, tableType)) {
                    mTables.put(tableName, table);
                } else {
                    if (isView(tableName, tableType)) mViews.put(tableName, table);
                }
            }
        } finally {
            if (tablesRS != null) {
                tablesRS.close();
            }
            mConnectionOpener.releaseConnection();
        }
    }

    /**
     * Gets the table map.
     * 
     * @return The table map
     * 
     * @throws SQLException 
     */
    private Map getTablesMap() throws SQLException {
       // One initTableMaps call fills both maps.
       if (mTables == null) {
            initTableMaps();
        }

        return mTables;
    }

    /**
     * Gets the view map.
     * 
     * @return The view map
     * 
     * @throws SQLException 
     */
    private Map getViewsMap() throws SQLException {
        if (mViews == null) {
            initTableMaps();
        }

        return mViews;
    }
    
    /**
     * Gets the appropriate catalog name for a database for use with a JDBC DatabaseMetaData
     * operation.
     *
     * @return  The catalog name that can be used with a JDBC DatabaseMetaData object.
     */
    protected String getMetadataCatalog() {
        
        // Subclasses override this when metadata calls expect a different catalog value than the
        // one set.
        return mCatalog;
    }

    private ConnectionOpener mConnectionOpener;
    
    private String mCatalog;
    private String mSchema;
    private Map mTables;
    private Map mViews;
    private String mDbProductName;
    
    private String mIdentifierQuoteString;

    private List<String> mSchemaNames;
    private Boolean mHasSchemas;
}
