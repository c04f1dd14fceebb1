package com.m7.wide.database.explorer.controller;

import com.m7.util.ExceptionUtil;
import com.m7.util.StringUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseFactory;
import com.m7.wide.database.DatabaseUtil;
import com.m7.wide.database.resources.ResourceKeys;
import com.m7.wide.dialog.MessageDialog;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A database tree node.
 * <p>
 */
public class DatabaseItem extends DBItem {
	/**
	 * Map of properties of this database.
	 */
	Map mMap;

	/**
	 * The parent tree item.
	 */
	DBItem mParent;

	/**
	 * The database connection opener.
	 */
	ConnectionOpener mOpener;

	/**
	 * The database model object.
	 */
	Database mModel;

	/**
	 * The connection information object.
	 */
	ConnectionInfo mConnInfo;

	/**
	 * The schema name.
	 */
	String mSchema;

	/**
	 * The children items.
	 */
	DBItem[] mChilds;

	/**
	 * Children schema items.
	 */
	DBItem[] mSchemas;

	/**
     * Constructor
     * 
     * @param dbName
     * @param parent
     * @param connInfo
     * @param schema
     */
    public DatabaseItem(String dbName, DBItem parent, ConnectionInfo connInfo, String schema) {
        super(dbName);

        this.mParent = parent;
        // The connection info is copied into a new object, so the setCatalog call in loadModel
        // changes only this node's copy; the copy keeps the parent's catalog, so a schema node
        // opens the catalog of the node above it.
        this.mConnInfo = new ConnectionInfo( connInfo.getDriverClassName(),
        		connInfo.getDriverClassPath(), connInfo.getUrl(),
        		connInfo.getUser(), connInfo.getPassword() );
        this.mConnInfo.setCatalog( connInfo.getCatalog() );
        this.mOpener = new ConnectionOpener( mConnInfo);
        this.mSchema = schema;
    }

    public URL getIconURL() {
    	if ( mSchema != null)
    		return ResourceKeys.baseClass().getResource( "schema.gif" );
        return ResourceKeys.baseClass().getResource( "database.gif");
    }

	public boolean hasChildren() {
		return true;
	}

	/**
	 * Lazy load the model.
	 */
	private void loadModel() {
		// Loading runs only while mModel is null. A failure is logged and shown, mModel stays
		// null, and the next call retries.
		if ( mModel == null ) {
			try {
				mModel = DatabaseFactory.create( mOpener, mSchema);

				// When the model reports no catalog, this node's name becomes the catalog for both
				// the model and the copied connection info.
				if ( mModel.getCatalog() == null ) {
					// Tell the model the catalog that it is currently connected to.
					mModel.setCatalog( getName() );
					mConnInfo.setCatalog( getName() );
				}
			} catch ( SQLException e) {
				LogMgr.getUnhandledExceptionLogger().error( e);
				MessageDialog.showError( ExceptionUtil.getExceptionMessage( e ) );
			}
		}
	}

	/**
	 * @return true if this database item points to a schema.
	 */
	public boolean isSchema() {
		loadModel();
		if ( mModel != null ) {
			try {
				// Only a catalog node directly under a connection, with no schema of its own, on a
				// database that has schemas, counts as not a schema. Any other loaded node counts
				// as one, and any error yields false.
				return !( mModel.hasSchemas() && ( mSchema == null ) && ( mParent instanceof DBConnection ) );
			} catch ( Throwable e ) {
				LogMgr.getUnhandledExceptionLogger().error( e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Get the children of this node
	 * 
	 * @return array of DBItems.
	 */
	public DBItem[] getChildren() {
		loadModel();

		// Once built, children are cached. With no model the result is an empty array.
		if ( mModel == null || mChilds != null )
			return mChilds == null ? new DBItem[ 0 ] : mChilds;

		try {
			// A catalog node directly under a connection lists schemas when the database reports
			// any. Otherwise it falls through and lists tables.
			if ( mParent instanceof DBConnection && mSchema == null ) {
				// All schema children are built once and cached in mSchemas, separately from
				// mChilds; the hidden ones are filtered out on every call, so hiding a schema or
				// showing hidden ones changes the tree on its next refresh.
				if ( mSchemas == null ) {
					List schemas = mModel.getSchemas();
					DBItem[] result = new DBItem[ schemas.size() ];
					int idx = 0;
					for ( Iterator iter = schemas.iterator(); iter.hasNext(); ) {
						String schemaName = (String)iter.next();
						// Each schema node shares this node's connection info and uses the schema
						// name as both its name and its schema.
						result[ idx++ ] = new DatabaseItem( schemaName, this, mConnInfo, schemaName);
					}
					mSchemas = result;
				}

				// If every schema is hidden, an empty array is returned, and tables are not
				// listed.
				if ( mSchemas.length > 0 ) {
					// Hidden schemas are keyed by the connection name and this catalog's name.
					List hiddenSchemas = getHiddenSchemas( mParent.getName(), getName() );
					List visibleSchemas = new ArrayList();
					for ( int i = 0; i < mSchemas.length; i++ ) {
						if ( !hiddenSchemas.contains( mSchemas[ i ].getName() ) )
							visibleSchemas.add( mSchemas[ i ] );
					}
					return (DBItem[])visibleSchemas.toArray( new DBItem[ visibleSchemas.size() ] );
				}
			}

			// add tables
			List tableNames = mModel.getTableNames( false );
			List viewNames = mModel.getViewNames();

			// Example: 5 tables and 2 views give 6 children, the last being the view group.
			int size = ( tableNames == null ) ? 0 : tableNames.size();

			// Add 1 for the View group.
			if ( ( viewNames != null ) && ( viewNames.size() > 0 ) ) {
				size++;
			}

			DBItem[] result = new DBItem[ size ];
			int idx = 0;
			for ( Iterator iter = tableNames.iterator(); iter.hasNext(); ) {
				result[ idx++ ] = new DBTableItem( mModel, this, (String)iter.next() );
			}

			// add view group as last node
			if ( ( viewNames != null ) && ( viewNames.size() > 0 ) ) {
				// All views share one group node, placed after the tables.
				result[ idx++ ] = new DBViewGroup( this );
			}

			mChilds = result;
		} catch ( SQLException e) {
			LogMgr.getUnhandledExceptionLogger().error( e);
		}
		// After a failure an empty array is returned but not cached, so the next call retries.
		return ( mChilds == null ) ? new DBItem[ 0 ] : mChilds;

	}

    public String toString() {
        return getDisplayName();
    }

    public Object getParent() {
        return mParent;
    }

	/**
	 * Get the database model object.
	 * 
	 * @return database model object.
	 */
	public Database getModel() {
		loadModel();
		return mModel;
	}

	/**
	 * Get the properties of the database
	 * 
	 * @return properties of the database
	 */
	public Map getProperties() {
		if ( mMap == null ) {
			loadModel();
			mMap = DatabaseUtil.getDatabaseProperties( getModel() );
		}
		return mMap;
	}

	/**
	 * Get the DBConnection node that is the parent or grandparent of this
	 * item. If one is not found, null will be returned.
	 * 
	 * @return the DBConnection parent node or null if none is found.
	 */
	public DBConnection getParentConnectionItem() {
		if ( mParent instanceof DBConnection ) {
			return (DBConnection)mParent;
		}
		// Looks at most two levels up, which covers a catalog node and a schema node under a
		// catalog.
		if ( ( mParent != null ) && ( mParent.getParent() instanceof DBConnection ) ) {
			return (DBConnection)mParent.getParent();
		}

		// not found!
		return null;
	}

	/**
	 * @return the ConnectionInfo object.
	 */
	public ConnectionInfo getConnInfo() {
	    return mConnInfo;
	}

	/**
	 * Get the child item that represents this schema name.
	 * 
	 * @param schema
	 * @return the schema item
	 */
	public DatabaseItem getSchemaItem( String schema) {
		DBItem[] items = getChildren();
		for( int i = 0; i < items.length; i++) {
			if ( ( items[i] instanceof DatabaseItem ) && items[i].getName().equals( schema ) ) {
				return (DatabaseItem)items[i];
			}
		}
		return null;
	}

	/**
	 * Get the schema name.
	 * 
	 * @return the schema name, or null if this does not represent a schema
	 *         item.
	 */
	public String getSchemaName() {
		return mSchema;
	}

	/**
	 * Get the schema names for hidden schemas for the connection, catalog pair
	 * 
	 * @param connection
	 * @param catalog
	 * @return the schema names for hidden schemas.
	 */
	public static List getHiddenSchemas( String connection, String catalog ) {
		String str = WideEnv.getEnv().getPreferenceManager().getString( "dbHiddenSchemas" + connection + "." + catalog );
		// Stored as one preference string with names separated by '~'. No stored value gives an
		// empty list.
		return ( str == null ) ? new ArrayList() : StringUtil.strToList( str, '~' );
	}

	/**
	 * Set the schema names for hidden schemas for the connection, catalog pair
	 * 
	 * @param connection
	 * @param catalog
	 * @param hiddenSchemas the schema names for hidden schemas.
	 */
	public static void setHiddenSchemas( String connection, String catalog, List hiddenSchemas ) {
		String str = null;
		String key = "dbHiddenSchemas" + connection + "." + catalog;

		// A null or empty list removes the key instead of storing an empty string.
		if ( ( hiddenSchemas != null ) && ( hiddenSchemas.size() != 0 ) ) {
			str = StringUtil.listToStr( hiddenSchemas, '~' );
		}

		if ( str == null ) {
			WideEnv.getEnv().getPreferenceManager().removeProperty( key );
		} else {
			WideEnv.getEnv().getPreferenceManager().setString( key, str );
		}
	}
	
	/**
	 * Get the table item with the name given.
	 * 
	 * @param name the name of the table.
	 * @return the table item with this name.
	 */
	public DBTableItem getTableItem( String name) {
		// Tables are matched ignoring case. Views are found through the view group, also ignoring
		// case.
		DBItem kids[] = getChildren();
		
		for( int i = 0; i < kids.length; i++) {
			// search tables.
			if ((kids[i] instanceof DBTableItem) &&
					kids[i].getName().equalsIgnoreCase( name)) {
				return (DBTableItem)kids[i];
			}

			// look through the views group
			if (kids[i] instanceof DBViewGroup) {
				DBTableItem view = ((DBViewGroup)kids[i]).getView( name);
				if (view != null) {
					return view;
				}
			}
		}
		
		return null;
	}
}
