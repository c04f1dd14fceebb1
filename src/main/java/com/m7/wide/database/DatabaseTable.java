/*
 * Describes one database table from a JDBC table-metadata row and lazily loads its columns,
 * primary keys, foreign keys and indexes through the owning Database's connection opener. Each
 * loader gets a connection and runs one DatabaseMetaData query with the database's metadata
 * catalog, its schema and this table's name. It then closes the result set and releases the
 * connection in a finally block, and keeps the result in a field. No shown code clears those
 * fields, so later schema changes are not seen by the same instance.
 */
package com.m7.wide.database;

import com.m7.util.ObjectUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseTable {

    private Database mDatabase;

    private String mName;

    private String mType;

    /**
     * Column name as the driver reports it mapped to its DatabaseColumn; null until getColumnsMap
     * first runs.
     */
    private Map  mColumns;

    /**
     * Holds names in the order getPrimaryKeys returns them, which JDBC defines as sorted by
     * COLUMN_NAME rather than by key sequence.
     */
    private List mPrimaryKeyColNames;

    /**
     * One ForeignKeyInfo per distinct FK_NAME, so a composite key holds several column mappings.
     */
    private List mForeignKeys;

    private Set mAutoIncrementColNames;

    /**
     * Filled together with mIndexedColNames by computeIndices, and holds only columns that on
     * their own make up a unique index.
     */
    private Set mUniqueColNames;

    private Set mIndexedColNames;

    /**
     * Positions of TABLE_NAME and TABLE_TYPE in a DatabaseMetaData.getTables row; the constructor
     * expects rs to be on such a row.
     */
    private static final int TABLE_NAME_COL = 3;

    private static final int TABLE_TYPE_COL = 4;

    public DatabaseTable(ResultSet rs, Database db) throws SQLException {
        mDatabase = db;
        mName = rs.getString(TABLE_NAME_COL);
        mType = rs.getString(TABLE_TYPE_COL);
    }

    public Database getDatabase() {
        return mDatabase;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    /**
     * Non-key columns are sorted by name and then the primary key list is put in front, e.g.
     * columns {name, id, age} with key [id] give [id, age, name].
     */
    public List getColumnNames() throws SQLException {
        Map colMap = getColumnsMap();
        List result = new ArrayList(colMap.size());
        Iterator iter = colMap.values().iterator();
        while (iter.hasNext()) {
            DatabaseColumn column = (DatabaseColumn) iter.next();
            if (!column.isPrimaryKey()) {
                result.add(column.getName());
            }
        }
        Collections.sort(result);
        result.addAll(0, getPrimaryKeyColumnNames());
        return result;
    }

    /**
     * Linear, case-insensitive scan that returns null when nothing matches; if two names differ
     * only by case, whichever the HashMap yields first wins.
     */
    public DatabaseColumn getColumn(String columnName) throws SQLException {
        Collection columns = getColumnsMap().values();
        Iterator iter = columns.iterator();
        while (iter.hasNext()) {
            DatabaseColumn column = (DatabaseColumn) iter.next();
            if (columnName.equalsIgnoreCase(column.getName())) {
                return column;
            }
        }
        return null;
    }

    public Set getAutoIncrementColumnNames() throws SQLException {
        // The set is fetched once from the Database and cached; a null result would make every
        // call ask again.
        if (mAutoIncrementColNames == null) {
            mAutoIncrementColNames = mDatabase
                    .getAutoIncrementColumnNames(mName);
        }
        return mAutoIncrementColNames;
    }

    public List getPrimaryKeyColumnNames() throws SQLException {
        if (mPrimaryKeyColNames == null) {
            Connection conn = mDatabase.getConnectionOpener().getConnection();
            ResultSet pkRS = null;
            try {
                pkRS = conn.getMetaData().getPrimaryKeys(
                        mDatabase.getMetadataCatalog(), mDatabase.getSchema(),
                        mName);
                mPrimaryKeyColNames = new ArrayList();
                while (pkRS.next()) {
                    // Column 4 of a getPrimaryKeys row is COLUMN_NAME.
                    String pkColName = pkRS.getString(4);
                    mPrimaryKeyColNames.add(pkColName);
                }
            } finally {
                if (pkRS != null)
                    pkRS.close();
                // Released even if the query fails, so each getConnection here is paired with
                // exactly one releaseConnection.
                mDatabase.getConnectionOpener().releaseConnection();
            }
        }
        return mPrimaryKeyColNames;
    }

    public Set getIndexedColumnNames() throws SQLException {
        if (mIndexedColNames == null) {
            // computeIndices fills both index sets at once and returns early if they are already
            // filled.
            computeIndices();
        }
        return mIndexedColNames;
    }

    public Set getUniqueColumnNames() throws SQLException {
        if (mUniqueColNames == null) {
            computeIndices();
        }
        return mUniqueColNames;
    }

    public List getForeignKeys() throws SQLException {
        if (mForeignKeys == null) {
            Connection conn = mDatabase.getConnectionOpener().getConnection();
            ResultSet fkRS = null;
            try {
                fkRS = conn.getMetaData().getImportedKeys(
                        mDatabase.getMetadataCatalog(), mDatabase.getSchema(),
                        mName);
                mForeignKeys = new ArrayList();
                while (fkRS.next()) {
                    // getImportedKeys columns 3, 4, 8 and 12 are PKTABLE_NAME, PKCOLUMN_NAME,
                    // FKCOLUMN_NAME and FK_NAME.
                    String pkTableName = fkRS.getString(3);
                    String pkColumnName = fkRS.getString(4);
                    String fkColumnName = fkRS.getString(8);
                    String fkName = fkRS.getString(12);
                    ForeignKeyInfo fki = getForeignKeyInfo(fkName);
                    // find foreign key info with matching name
                    if (fki == null) {
                        // create new foreign key info if one does not already
                        // exist
                        fki = new ForeignKeyInfo(fkName, mName, pkTableName);
                        mForeignKeys.add(fki);
                    }
                    // Rows of a composite key share one FK_NAME, e.g. two fk_order rows (cust_id
                    // to id, region to region) become a single entry with two mappings.
                    fki.addColumnMapping(fkColumnName, pkColumnName);
                }
            } finally {
                if (fkRS != null)
                    fkRS.close();
                mDatabase.getConnectionOpener().releaseConnection();
            }
        }
        return mForeignKeys;
    }

    /**
     * Searches the list while getForeignKeys is still building it, so it must only be called after
     * mForeignKeys is set.
     */
    private ForeignKeyInfo getForeignKeyInfo(String fkName) {
        int n = mForeignKeys.size();
        for (int i = 0; i < n; i++) {
            ForeignKeyInfo fki = (ForeignKeyInfo) mForeignKeys.get(i);
            if (ObjectUtil.equalObjects(fki.getName(), fkName))
                return fki;
        }
        return null;
    }

    private void computeIndices() throws SQLException {
        if (mUniqueColNames != null)
            return;
        Connection conn = mDatabase.getConnectionOpener().getConnection();
        Map indexMap = new HashMap(); // ordered list of columns for each index
                                        // (String -> List)
        Set uniqueIndices = new HashSet(); // set of unique index names
        ResultSet indexRS = null;
        try {
            indexRS = conn.getMetaData().getIndexInfo(
                    mDatabase.getMetadataCatalog(), mDatabase.getSchema(),
                    mName, false, true);
            while (indexRS.next()) {
                boolean nonUnique = indexRS.getBoolean(4);
                String indexName = indexRS.getString(6);
                String colName = indexRS.getString(9);
                // Rows of type tableIndexStatistic carry no index or column name.
                if (colName == null || indexName == null) {
                    continue; // ignore statistical record
                }
                List indexCols = (List) indexMap.get(indexName);
                if (indexCols == null) {
                    indexCols = new ArrayList();
                    indexMap.put(indexName, indexCols);
                }
                // JDBC orders these rows by NON_UNIQUE, TYPE, INDEX_NAME and ORDINAL_POSITION, so
                // each list grows in the index's column order.
                indexCols.add(colName);
                if (!nonUnique)
                    uniqueIndices.add(indexName);
            }
        } finally {
            if (indexRS != null)
                indexRS.close();
            mDatabase.getConnectionOpener().releaseConnection();
        }
        // Both sets are built only after the connection is released, from the two local
        // collections.
        mIndexedColNames = new HashSet(indexMap.size());
        mUniqueColNames = new HashSet(uniqueIndices.size());
        Iterator iter = indexMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String indexName = (String) entry.getKey();
            List indexCols = (List) entry.getValue();
            mIndexedColNames.addAll(indexCols);
            // A unique index on (a, b) adds a and b to the indexed set but neither to the unique
            // set, since neither alone is unique.
            if (uniqueIndices.contains(indexName) && indexCols.size() == 1) {
                mUniqueColNames.add(indexCols.get(0));
            }
        }
    }

    private Map getColumnsMap() throws SQLException {
        if (mColumns == null) {
            Connection conn = mDatabase.getConnectionOpener().getConnection();
            ResultSet columnsRS = null;
            try {
                columnsRS = conn.getMetaData().getColumns(
                        mDatabase.getMetadataCatalog(), mDatabase.getSchema(),
                        mName, null);
                // Cached only once every row is read, so a failure part way leaves nothing cached.
                Map columns = new HashMap();
                while (columnsRS.next()) {
                    // Each DatabaseColumn reads its values from the row the cursor is on now.
                    DatabaseColumn column = new DatabaseColumn(columnsRS, this);
                    columns.put(column.getName(), column);
                }
                // The map is stored only after the whole result set is read, so a failure part way
                // leaves mColumns null and the next call queries again.
                mColumns = columns;
            } finally {
                if (columnsRS != null)
                    columnsRS.close();
                mDatabase.getConnectionOpener().releaseConnection();
            }
        }
        return mColumns;
    }
}
