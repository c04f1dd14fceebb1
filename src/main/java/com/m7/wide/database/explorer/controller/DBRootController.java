package com.m7.wide.database.explorer.controller;

import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.IConnectionInfoListener;

import java.util.Iterator;
import java.util.Map;

/**
 * The root controller.
 * <p>
 */
public class DBRootController implements IConnectionInfoListener {
    /**
     * The children roots.
     */
    private DBItem[] mRoots;

    /**
     * The singleton object
     */
    private static DBRootController sInstance;

    /**
     * Constructor; should only be called by getInstance().
     */
    public DBRootController() {
        // refresh runs before registering, so mRoots is filled before any listener callback can
        // reach it.
        refresh();

        ConnectionInfoMgr.addConnectionListener(this);
    }

    /**
     * Refresh this controller with data from the connection info.
     */
    public void refresh() {
        // counts
        Map connections = ConnectionInfoMgr.getAllConnectionInfo();
        // The array is sized from the map: one DBConnection per entry, in the map's iteration
        // order.
        mRoots = new DBItem[connections.size()];

        // Children
        Iterator it = connections.entrySet().iterator();
        int idx = 0;
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();

            String name = (String) e.getKey();
            ConnectionInfo connInfo = (ConnectionInfo) e.getValue();

            mRoots[idx++] = new DBConnection(name, connInfo);
        }

        // Each root gets this controller as its parent, so getParent on a root connection returns
        // it.
        for (idx = 0; idx < mRoots.length; ++idx) {
            ((DBConnection) mRoots[idx]).setRootController(this);
        }
    }

	/**
     * Get a list of children.
     * 
     * @return list of DBItems
     */
    public DBItem[] getRoots() {
        return mRoots;
    }

    /**
     * Dispose this root controller.
     */
    public void dispose() {
        ConnectionInfoMgr.removeConnectionListener(this);
    }

    /**
     * @return the DBRootController instance.
     */
    public static DBRootController getInstance() {
        // Created lazily on the first call. The constructor both refreshes and registers as a
        // listener.
        if (sInstance == null) {
            sInstance = new DBRootController();
        }
        return sInstance;
    }

    /**
     * Get the root DBConnection object with this name (connection info name)
     * 
     * @param connName
     * @return the DBConnection object or null if not found.
     */
    public DBConnection getRoot(String connName) {
        for (int i = 0; i < mRoots.length; i++) {
            if (mRoots[i].getName().equals(connName)) {
                return (DBConnection) mRoots[i];
            }
        }
        return null;
    }

    /**
     * Get the database item for the catalog and schema from the given
     * connection.
     * 
     * @param connName connection info name
     * @param catalog
     * @param schema
     * @return database item or null if one not found.
     */
    public DatabaseItem getDatabaseItem(String connName, String catalog, String schema) {
        DBConnection conn = getRoot(connName);
        DatabaseItem result;

        if (conn != null) {
            result = null;
            // With no catalog, the connection's first child is used. With a catalog, the name must
            // match exactly.
            if (catalog == null) {
                DBItem[] catalogs = conn.getChildren();
                if (catalogs.length != 0) {
                    result = (DatabaseItem) catalogs[0];
                }
            }
            else {
                result = conn.getCatalogItem(catalog);
            }

            // A schema is looked up only under a catalog that was found. A null result means
            // nothing matched.
            if ((result != null) && (schema != null)) {
                result = result.getSchemaItem(schema);
            }
            return result;
        }
        else {
            return null;
        }
    }

	public void connectionRemoved(String connName) {
		DBItem newRoots[];
		
		// Nothing to remove from an empty or unset list.
		if ((mRoots == null) || (mRoots.length == 0)) {
			return;
		}
		
		// Only the first root with this name is removed. An unknown name leaves the array
		// unchanged.
		for( int i = 0; i < mRoots.length; i++) {
			if (!mRoots[i].mName.equals( connName)) {
				continue;
			}
			
			// Shift contents!
			for( int j = i; j < mRoots.length - 1; j++) {
				mRoots[j] = mRoots[j + 1];
			}
			
			// clear last entry
			newRoots = new DBItem[mRoots.length - 1];
			// After the shift the last slot repeats its neighbour and is dropped. Example:
			// removing B from [A,B,C] gives [A,C,C] and then [A,C].
			System.arraycopy( mRoots, 0, newRoots, 0, newRoots.length);
			mRoots = newRoots;
			
			break;
		}
	}

	public void connectionAdded(String connName) {
		if (mRoots == null) {
			mRoots = new DBItem[0];
		}
		
		// Just update existing connection info.
		for( int i = 0; i < mRoots.length; i++) {
			// An existing name gets a fresh DBConnection built from the current info. This
			// replaces the old node and its cached model.
			if (mRoots[i].mName.equals( connName)) {
				mRoots[i] = new DBConnection(connName,
						(ConnectionInfo) ConnectionInfoMgr
								.getAllConnectionInfo().get(connName));
				((DBConnection) mRoots[i]).setRootController(this);
				return;
			}
		}

		// Not found add a new one!
		DBItem newRoots[] = new DBItem[mRoots.length + 1];
		System.arraycopy( mRoots, 0, newRoots, 0, mRoots.length);
		// A new connection is appended after the existing roots.
		newRoots[mRoots.length] = new DBConnection(connName,
				(ConnectionInfo) ConnectionInfoMgr
						.getAllConnectionInfo().get(connName));
		((DBConnection) newRoots[mRoots.length]).setRootController(this);
		mRoots = newRoots;
	}
}
