package com.m7.wide.database.explorer.controller;

import com.m7.util.ExceptionUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.database.DatabaseUtil;
import com.m7.wide.database.resources.ResourceKeys;
import com.m7.wide.dialog.MessageDialog;

import java.net.URL;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A tree model representing a table node.
 * <p>
 */
public class DBTableItem extends DBItem {
	/**
	 * The model.
	 */
	Database mModel;

	/**
	 * The database item the table belongs to.
	 */
	DatabaseItem mDatabaseItem;

	/**
	 * The table item
	 */
	DatabaseTable mTable;
	
	/**
	 * Column nodes.
	 */
	DBItem[] mKids;
	
	/**
	 * Map of properties.
	 */
	Map mMap;
	
	/**
	 * The tree parent: the DatabaseItem for tables, the DBViewGroup for views. mDatabaseItem holds
	 * the DatabaseItem in both cases.
	 */
	DBItem mParent;
	
	/**
     * Constructor for tables.
     * 
     * @param model
     * @param databaseItem
     * @param tblName
     */
    public DBTableItem(Database model, DatabaseItem databaseItem, String tblName) throws SQLException {
        super(tblName);

        this.mModel = model;
        this.mDatabaseItem = databaseItem;
        this.mParent = databaseItem;
        // The table is looked up through the model. A missing table fails construction, with the
        // connection URL in the message.
        mTable = mModel.getTable( getName() );
        if (mTable == null) {
        	throw new SQLException("The database " 
        			+ model.getConnectionOpener().getConnectionInfo().getUrl()
        			+ " does not have a '" + tblName + "' table");
        }
    }

    /**
     * Constructor for views.
     * 
     * @param model
     * @param group
     * @param tblName
     */
    public DBTableItem(Database model, DBViewGroup group, String tblName) throws SQLException {
        super(tblName);

        this.mModel = model;
        // A view group's parent is its database item, so both constructors point mDatabaseItem
        // at it.
        this.mDatabaseItem = (DatabaseItem ) group.getParent();
        mTable = mModel.getView(getName());
        this.mParent = group;
        
        if (mTable == null) {
        	throw new SQLException("The database " 
        			+ model.getConnectionOpener().getConnectionInfo().getUrl()
        			+ " does not have a '" + tblName + "' view");
        }
    }

    public URL getIconURL() {
        return ResourceKeys.baseClass().getResource("table.gif");
    }

	public boolean hasChildren() {
		return true;
	}
	
    public DBItem[] getChildren() {
    	// Columns are built once. On failure the error is logged and shown, and mKids stays null
    	// so the next call retries.
    	if (mKids == null) {
    		try {
    			List list = mTable.getColumnNames();
    			
    			int size = ( list == null) ? 0 : list.size();
    			DBItem[] result = new DBItem[ size ];
    			int idx = 0;
    			for( Iterator iter = list.iterator(); iter.hasNext(); ) {
    				String colName = (String)iter.next();
    				// Each column node throws if the table lacks that column, and that abandons
    				// the whole list.
    				result[idx++] = new DBColumnItem(this, colName);
    			}
    			mKids = result;
    		} catch ( SQLException e) {
    			LogMgr.getUnhandledExceptionLogger().error( e);
    			MessageDialog.showError( ExceptionUtil.getExceptionMessage( e ) );
    		}
    	}

		// Never returns null.
		return ( mKids == null) ? new DBItem[0] : mKids;
    }

    public String toString() {
        return getDisplayName();
    }

    public Object getParent() {
        return mParent;
    }

	public Map getProperties() {
		if (mMap == null) {
			mMap = DatabaseUtil.getTableProperties( getDatabaseTable() );
		}
		return mMap;
	}

	/**
	 * Get the database table item.
	 * 
	 * @return the database table item.
	 */
	public DatabaseTable getDatabaseTable() {
		return mTable;
	}
	
	/**
	 * Get the databaseItem node.
	 * 
	 * @return the database item node.
	 */
	public DatabaseItem getDatabaseItem() {
		return mDatabaseItem;
	}

	/**
	 * Get the column item with the name given.
	 * 
	 * @param columnName
	 * @return the column item.
	 */
	public DBColumnItem getColumn( String columnName ) {
		DBItem kids[] = getChildren();
		
		for( int i = 0; i < kids.length; i++) {
			// Exact, case-sensitive name match, unlike the table and view lookups in DatabaseItem
			// and DBViewGroup.
			if ((kids[i] instanceof DBColumnItem) &&
					kids[i].getName().equals( columnName)) {
				return (DBColumnItem)kids[i];
			}
		}
		
		return null;
	}
}
