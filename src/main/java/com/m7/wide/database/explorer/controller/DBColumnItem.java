package com.m7.wide.database.explorer.controller;

import com.m7.wide.LogMgr;
import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.DatabaseUtil;
import com.m7.wide.database.resources.ResourceKeys;

import java.net.URL;
import java.sql.SQLException;
import java.util.Map;

/**
 * A Column model.
 * <p>
 */
public class DBColumnItem extends DBItem {
	/**
	 * Column information
	 */
	DatabaseColumn mInfo;
	
	/**
	 * Parent node.
	 */
	DBTableItem mTableItem;
	
	/**
	 * Map of properties.
	 */
	Map mMap;

    /**
     * Create a tree node for a column.
     * 
     * @param tableItem parent node.
     * @param colName column name.
     */
    public DBColumnItem(DBTableItem tableItem, String colName) throws SQLException {
        super(colName);

        // The column is resolved once, here. A name the table does not know fails construction
        // rather than leaving a node with no column behind it.
        this.mInfo = tableItem.getDatabaseTable().getColumn(colName);
        if (mInfo == null) {
        	throw new SQLException("The database table " + tableItem.getName() + " does not have a '" + colName + "' column");
        }
        this.mTableItem = tableItem;
    }

    public URL getIconURL() {
    	// If the primary-key lookup fails, the error is logged and the plain column icon is shown.
    	boolean primaryKey = false;
    	try {
    		primaryKey = mInfo.isPrimaryKey();
    	} catch (SQLException e) {
    		LogMgr.getUnhandledExceptionLogger().error("DBColumnItem.getIconURL", e);
    	}
        if (!primaryKey)
            return ResourceKeys.baseClass().getResource( "column.gif");
        return ResourceKeys.baseClass().getResource("columnKey.gif");
    }

	public boolean hasChildren() {
		return false;
	}

    public DBItem[] getChildren() {
        return null;
    }

    public String toString() {
        return getDisplayName();
    }

    /**
     * Get the parent node.
     * 
     * @return the parent node.
     */
    public Object getParent() {
        return mTableItem;
    }

	/**
	 * Get the database column.
	 * 
	 * @return the database column.
	 */
	public DatabaseColumn getDatabaseColumn() {
		return mInfo;
	}
	
	/**
	 * Get the databaseItem node of the parent table.
	 * 
	 * @return the database item node.
	 */
	public DatabaseItem getDatabaseItem() {
		return mTableItem.getDatabaseItem();
	}

	public Map getProperties() {
		// Properties are computed on the first request and then reused for the life of this node.
		if (mMap == null) {
			mMap = DatabaseUtil.getColumnProperties(getDatabaseColumn());
		}
		return mMap;
	}
}
