package com.m7.wide.database;

import com.m7.util.ObjectUtil;
import com.m7.util.TypeUtil;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * Models a database table column.
 * <p>
 * This class is designed to provide a stable API that hides some of
 * the differences in JDBC driver implementation.  It provides a few
 * extensions as well.
 */
public class DatabaseColumn {
    
    /**
     * Constructor
     * 
     * @param columnsRS the ResultSet from getColumns query from this column.
     * @param table The table in which this column resides.
     * @throws SQLException 
     */
    public DatabaseColumn(ResultSet columnsRS, DatabaseTable table) throws SQLException {
        mTable = table;

        // Values are read by column index from the getColumns() result set.
        mName = columnsRS.getString(COLUMN_NAME_META_COL);
        mTypeName = columnsRS.getString(TYPE_NAME_META_COL);
        
        int type = columnsRS.getInt(DATA_TYPE_META_COL);
        // The owning database may adjust the driver's type, so getSQLType returns the adjusted
        // value, not the raw DATA_TYPE.
        mSQLType = table.getDatabase().adjustSqlType(type, mTypeName);
        // getInt returns 0 for SQL NULL, so a missing size or scale reads as 0.
        mColumnSize = columnsRS.getInt(COLUMN_SIZE_META_COL);
        mDecimalDigits = columnsRS.getInt(DECIMAL_DIGITS_META_COL);
        // Only columnNullable counts; columnNullableUnknown reads as not nullable.
        mIsNullable = (columnsRS.getInt(NULLABLE_META_COL) == DatabaseMetaData.columnNullable);
        mRemarks = columnsRS.getString(REMARKS_META_COL);
    }

    /**
     * Gets the table in which this column resides.
     * 
     * @return The table in which this column resides.
     */
    public DatabaseTable getTable()
    {
        return mTable;
    }

    /**
     * Gets the name of the column.
     * 
     * @return The name of the column.
     */
    public String getName() {
        return mName;
    }

    /**
     * Gets the SQL type of the column.
     * 
     * @return The type.
     */
    public int getSQLType() {
        return mSQLType;
    }
    
    /**
     * The JDBC driver's description of the SQL type of the column.
     * 
     * @return The JDBC driver's description of the SQL type of the column.
     */
    public String getTypeName() {
        return mTypeName;
    }
    
    /**
     * Gets the size of the column.
     * <p>
     * Note that the meaning of the returned value may vary depending upon
     * the SQL type of the column.
     * 
     * @return The size of the column.
     */
    public int getSize() {
        return mColumnSize;
    }

    /**
     * Gets the number of digits of precision to the right of the decimal
     * point.
     * However, this number is not used in all database implementations.
     * 
     * @return The number of digits of precision to the right of the decimal
     *  point, or 0 if this makes no sense for the column.
     */
    public int getDecimalDigits() {
        return mDecimalDigits;
    }

    /**
     * Determines whether the column value can be <code>null</code>.
     * 
     * @return true only if the driver reports the column as nullable.
     */
    public boolean isNullable() {
        return mIsNullable;
    }

    /**
     * Gets the descriptive comment associated with the column. 
     * 
     * @return The description comment associated with the column. 
     */
    public String getRemarks() {
        return mRemarks;
    }

    /**
     * Determines whether the column is part of the primary key.
     * 
     * @return Whether the column is part of the primary key.
     * @throws SQLException 
     */
    public boolean isPrimaryKey() throws SQLException {

        return mTable.getPrimaryKeyColumnNames().contains(mName);
    }

    /**
     * Determines whether the column is part of a foreign key.
     * 
     * @return Whether the column is part of a foreign key.
     * @throws SQLException 
     */
    public boolean isForeignKey() throws SQLException {

        List foreignKeys = mTable.getForeignKeys();
        String name = getName();
        for (int i = 0, n = foreignKeys.size(); i < n; ++i) {
            ForeignKeyInfo fki = (ForeignKeyInfo) foreignKeys.get(i);
            // Only referrer columns are checked; a column that is merely referenced by another
            // table's key is not a foreign key here.
            if (fki.getReferrerColumnNames().contains(name)) { 
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Determines whether this column is auto-increment.
     * 
     * @return Whether this column is auto-increment.
     * @throws SQLException 
     */
    public boolean isAutoIncrement() throws SQLException {

        return mTable.getAutoIncrementColumnNames().contains(mName);
    }
    
    /**
     * Determines whether this column is unique.
     * 
     * @return Whether this column is unique.
     * @throws SQLException 
     */
    public boolean isUnique() throws SQLException {

        return mTable.getUniqueColumnNames().contains(mName);
    }

    /**
     * Deterimines whether the column is indexed.
     * 
     * @return Whether the column is indexed.
     * @throws SQLException 
     */
    public boolean isIndexed() throws SQLException {
        
        return mTable.getIndexedColumnNames().contains(mName);
    }

    /**
     * Determines whether the column is numeric.
     * 
     * @return Whether the column is numeric.
     */
    public boolean isNumeric() {
        int sqlType = getSQLType();
        
        return sqlType == Types.BIGINT
            || sqlType == Types.SMALLINT
            || sqlType == Types.INTEGER
            || sqlType == Types.TINYINT
            || sqlType == Types.REAL
            || sqlType == Types.FLOAT 
            || sqlType == Types.DOUBLE
            || sqlType == Types.DECIMAL
            || sqlType == Types.NUMERIC;
    }

    /**
     * Determines whether the column is a LOB (Large OBject).
     * 
     * @return Whether the column is a LOB.
     */
    public boolean isLob() {
        int sqlType = getSQLType();
        
        // LONGVARCHAR counts as a LOB, while CHAR and VARCHAR do not.
        return sqlType == Types.BINARY
            || sqlType == Types.VARBINARY
            || sqlType == Types.LONGVARBINARY
            || sqlType == Types.LONGVARCHAR
            || sqlType == Types.CLOB
            || sqlType == Types.BLOB;
        
    }
    
    /**
     * Gets the Java type of the column.
     * 
     * @return The Java type of the column.
     * @throws SQLException
     */
    public String getJavaType() throws SQLException {
        int sqlType = getSQLType();

        int size = getSize();
        int decimalDigits = getDecimalDigits();
        boolean nullable = isNullable();

        String result;

        // DECIMAL and NUMERIC map by size and scale: NUMERIC(1,0) gives boolean, NUMERIC(9,0) int,
        // NUMERIC(12,0) long, and any nonzero scale, e.g. NUMERIC(10,2), gives double. A size of 0
        // falls in the int branch.
        if (sqlType == Types.DECIMAL || sqlType == Types.NUMERIC)
        {
            if (decimalDigits == 0)
            {
                if (size == 1)
                {
                    result = "boolean";
                }
                else if (size < 10)
                {
                    result = "int";
                }
                else
                {
                    result = "long";
                }
            }    
            else
            {
                result = "double";
            }
        }
        else if (sqlType == Types.BINARY
            || sqlType == Types.VARBINARY
            || sqlType == Types.LONGVARBINARY)
        {
            result = "byte[]";
        }
        else
        {
            // Types with no mapping fall back to Object.
            result = SQLToJava.sqlToJavaType(sqlType);
        
            if (result == null) {    
                result = Object.class.getName();
            }
        
            // Only java.lang names go through getClassName; other class names stay as SQLToJava
            // gives them.
            if (result.startsWith("java.lang.")) {        
                result = ObjectUtil.getClassName(result);
            }
        }
        
        // Nullable and primary-key columns get the wrapper of a primitive, e.g. a nullable
        // NUMERIC(5,0) no longer maps to int. isPrimaryKey may query the table and throw
        // SQLException.
        if ((nullable || isPrimaryKey()) && TypeUtil.isPrimitive(result))
        {
            result = ObjectUtil.getClassName(TypeUtil.primitiveToClass(result));
        }
        
        return result;
    }

    private DatabaseTable mTable;

    private String mName;

    private int mSQLType;

    private String mTypeName;
    
    private int mColumnSize;

    private int mDecimalDigits;

    private boolean mIsNullable;

    private String mRemarks;

    // DatabaseMetaData.getColumns() METADATA RESULT SET CONSTANTS
    private static final int COLUMN_NAME_META_COL = 4;
    private static final int DATA_TYPE_META_COL = 5;
    private static final int TYPE_NAME_META_COL = 6;
    private static final int COLUMN_SIZE_META_COL = 7;
    private static final int DECIMAL_DIGITS_META_COL = 9;
    private static final int NULLABLE_META_COL = 11;
    public static final int REMARKS_META_COL = 12;
}
