package com.m7.wide.jstudio.util;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ToolTipManager;

/**
 * A list showing a collection's items in its iteration order, with a tool tip per item.
 */
public class CollectionList extends JList {

    public CollectionList(Collection collection) {
        setCollection(collection);
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Replaces the items shown.
     */
    public void setCollection(Collection collection) {
        setListData(new Vector(collection));
    }

    public String getToolTipText(MouseEvent event) {
        int index = locationToIndex(event.getPoint());
        if (index < 0 || !getCellBounds(index, index).contains(event.getPoint())) {
            return null;
        }
        return getToolTipText(getModel().getElementAt(index));
    }

    /**
     * The tool tip of an item; none by default.
     */
    protected String getToolTipText(Object item) {
        return null;
    }
}
