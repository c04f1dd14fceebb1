package com.m7.wide.database.explorer.controller;

import com.m7.util.ExceptionUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseFactory;
import com.m7.wide.database.resources.ResourceKeys;
import com.m7.wide.dialog.MessageDialog;

import java.net.URL;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A connection to a database
 * <p>
 */
public class DBConnection extends DBItem {
	/**
	 * The model.
	 */
	Database mModel;

	/**
	 * Root controller.
	 */
	DBRootController mRootController;

	/**
	 * Map of properties.
	 */
	Map mMap;

	/**
	 * Connection info.
	 */
	ConnectionInfo mConnInfo;

	/**
	 * Connection opener
	 */
	ConnectionOpener mConnOpener;

	/**
	 * Children nodes.
	 */
	DBItem[] mChilds;

	/**
     * Constructor
     * 
     * @param name
     * @param connInfo
     */
    public DBConnection(String name, ConnectionInfo connInfo) {
        super(name);

        this.mConnInfo = connInfo;
        // The opener is built once from the given info and is used by every model this node
        // creates.
        this.mConnOpener = new ConnectionOpener(connInfo);
    }

	/**
	 * @param rootController
	 */
	public void setRootController(DBRootController rootController) {
		mRootController = rootController;
	}

    /**
     * 
     * @return the connection opener
     */
    public ConnectionOpener getConnectionOpener() {
	    return mConnOpener;
	}

	public URL getIconURL() {
		return ResourceKeys.baseClass().getResource("conn.gif");
	}

	/**
	 * @return the root controller.
	 */
	public DBRootController getRootController() {
		return mRootController;
	}

	/**
	 * Lazy load the model.
	 */
	private void loadModel() {
		// Runs only while no model exists. A failure leaves mModel null, so the next call tries
		// again.
		if ( mModel == null ) {
			// Creation runs under the environment's busy indicator. An error goes both to the log
			// and to the user.
			WideEnv.getEnv().runBusy( new Runnable() {
				public void run() {
					try {
						mModel = DatabaseFactory.create( mConnOpener, null);
					} catch ( SQLException e ) {
						LogMgr.getUnhandledExceptionLogger().error( e);
						MessageDialog.showError( ExceptionUtil.getExceptionMessage( e));
					}
				}
			} );
		}
	}

	public void refresh() {
		try {
			// Replaces the model without the busy indicator or an error dialog. Failures are only
			// logged.
			mModel = DatabaseFactory.create( mConnOpener, null);
			// The children are built again from the new model on the next getChildren.
			mChilds = null;
		} catch (SQLException e) {
			LogMgr.getUnhandledExceptionLogger().error(e);
		}
	}

	public boolean hasChildren() {
		return true;
	}

    public DBItem[] getChildren() {
		loadModel();

		// Children are built once from the model that loaded, and again after a refresh. Later
		// calls return the cached array.
		if ((mModel != null) && (mChilds == null)) {
			// A model that already names its catalog gets exactly one child for it. Otherwise
			// there is one child per catalog, or one named after the connection when there are
			// none.
			if (mModel.getCatalog() != null) {
				mChilds = new DBItem[1];
				mChilds[0] = new DatabaseItem(mModel.getCatalog(), this,
						mConnInfo, null);
			}
			else {
				try {
					// add catalogs
					List catalogs = mModel.getCatalogs();
					// no catalogs: use the connection name
					if (catalogs.isEmpty()) {
						mChilds = new DBItem[1];
						mChilds[0] = new DatabaseItem(mName, this, mConnInfo,
								null);
					}
					else {
						DBItem[] result = new DBItem[catalogs.size()];
						int i = 0;
						for (Iterator iter = catalogs.iterator(); iter.hasNext();) {
							String catalog = (String) iter.next();
							result[i++] = new DatabaseItem(catalog,
									this, mConnInfo, null);
						}
						mChilds = result;
					}
				}
				catch (SQLException e) {
					LogMgr.getUnhandledExceptionLogger().error(e);
				}
			}

		}
		// Never returns null: a failed model or catalog lookup yields an empty array.
		return mChilds == null ? new DBItem[0] : mChilds;
	}

    public Object getParent() {
        return mRootController;
    }

	public Map getProperties() {
		return Collections.EMPTY_MAP;
	}

	/**
	 * @return the ConnectionInfo object.
	 */
	public ConnectionInfo getConnInfo() {
	    return mConnInfo;
	}

	/**
	 * Get the child node of this connection that represents the catalog with the
	 * catalog name. If the child node does not exist, null will be returned.
	 * 
	 * @param catalog
	 * @return the catalog item or null.
	 */
	public DatabaseItem getCatalogItem( String catalog) {
		DBItem items[] = getChildren();
		for( int i = 0; i < items.length; i++) {
			// The match is exact and case-sensitive. getChildren loads the model and children
			// first if needed.
			if (items[i].getName().equals( catalog)) {
				return (DatabaseItem)items[i];
			}
		}
		return null;
	}
}
