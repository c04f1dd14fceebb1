package com.m7.wide.database.explorer.controller;

import com.m7.wide.LogMgr;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.resources.ResourceKeys;

import java.net.URL;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * A group for views, it is a sibling of tables, and it contains all the views for it's parent
 * database item object.
 * <p>
 */
public class DBViewGroup extends DBItem {
	DatabaseItem mParent;
	
	DBItem[] mKids;
	
	public DBViewGroup( DatabaseItem parent) {
		// The node name is a localized label, not a database name.
		super( DatabaseResourceUtil.getInstance().getMessage( ResourceKeys.baseName(), "dbexplorer.viewslabel"));
		mParent = parent;
	}
	
	public DBItem[] getChildren() {
		// The array is cached after the first call, including the empty one stored after a
		// failure, so a failed load is not retried.
		if (mKids != null) {
			return mKids;
		}
		try {
			List list = mParent.getModel().getViewNames();
			
			// Create children
			DBItem result[] = new DBItem[list.size()];
			for( int i = 0; i < list.size(); i++) {
				result[i] = new DBTableItem(mParent.getModel(), this, (String)list.get(i));
			}
			mKids = result;
			return result;
		} catch ( SQLException e) {
			LogMgr.getUnhandledExceptionLogger().error( e);
		}
		mKids = new DBItem[0];
		return mKids;
	}

	public URL getIconURL() {
		return ResourceKeys.baseClass().getResource("viewGroup.gif");
	}

	public Object getParent() {
		return mParent;
	}

	public Map getProperties() {
		return null;
	}

	public boolean hasChildren() {
		return true;
	}

	/**
	 * Get the view with this name, or null if none.
	 * 
	 * @param name
	 * @return the view with this name.
	 */
	public DBTableItem getView( String name) {
		// Called for its side effect of filling mKids, which the loop then reads.
		getChildren();
		
		for( int i = 0; i < mKids.length; i++) {
			// Names are compared ignoring case.
			if (name.equalsIgnoreCase( mKids[i].getName())) {
				return (DBTableItem)mKids[i];
			}
		}
		return null;
	}
}
