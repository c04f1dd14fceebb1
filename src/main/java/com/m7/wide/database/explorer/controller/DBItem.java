package com.m7.wide.database.explorer.controller;

import com.m7.util.ObjectUtil;

import java.net.URL;
import java.util.Map;

/**
 * Base database explorer tree item.
 * <p>
 */
public abstract class DBItem {
    /**
     * The name of the model.
     */
    String mName;

    /**
     * Constructor
     * 
     * @param name
     */
    public DBItem(String name) {
        this.mName = name;
    }

	/**
	 * Get the icon URL for this object.
	 * 
	 * @return the icon URL for this object.
	 */
	public abstract URL getIconURL();

	/**
	 * Get the display name of this item.
	 * 
	 * @return the display name of this item.
	 */
	public String getDisplayName() {
		return mName;
	}

	/**
	 * Get the name of this item.
	 * 
	 * @return the name of this item.
	 */
	public String getName() {
		return mName;
	}

	public String toString() {
		return getDisplayName();
	}

	/**
	 * Items are equal only when they are of the very same class and have equal names and equal
	 * parents. So the same name under different connections or schemas stays distinct.
	 */
	public boolean equals( Object other) {
		if ((other == null) || !(other instanceof DBItem)) {
			return false;
		}
		// NOTE: exact equality of classes
		if (!other.getClass().equals( getClass())) {
			return false;
		}
		if (!getName().equals( ((DBItem)other).getName())) {
			return false;
		}
		return ObjectUtil.equalObjects(getParent(), ((DBItem)other).getParent());
	}

	/**
	 * Built from the name and the parent, as equals compares them, so equal items hash alike.
	 */
	public int hashCode() {
		return getName().hashCode() * 31 + ((getParent() == null) ? 0 : getParent().hashCode());
	}

	/**
	 * Does this node have children that can be expanded.
	 * 
	 * @return true if this item node can be expanded to show children.
	 */
	public abstract boolean hasChildren();

	/**
	 * Get the children of this item.
	 * 
	 * @return an array of DBItems.
	 */
	public abstract DBItem[] getChildren();

	/**
	 * Get the parent object of this item.
	 * 
	 * @return the parent object of this item. This may be null for top level
	 *         items.
	 */
	public abstract Object getParent();

	/**
	 * Get a map of name to values which may be expanded upon by the user.
	 * 
	 * @return a map of properties.
	 */
	public abstract Map getProperties();
	
	/**
	 * Get the connection info NAME for the connection that the tree item is rooted at.
	 * NOTE : Will not return schema items.
	 * 
	 * @return the connection info name.
	 */
	public String getConnInfoName() {
		// Walks up while the parent is itself a DBItem. A root connection's parent is the root
		// controller, so the walk ends at the connection and returns its name.
		DBItem item = this;
		
		while( item.getParent() instanceof DBItem) {
			item = (DBItem)item.getParent();
		}
		
		return item.getName();
	}
}
