package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.explorer.controller.DBItem;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Base class for explorer actions that work on the tree viewer's current selection. Subclasses
 * call the two helpers to get a uniform list of schemas or tables. Each helper walks the selection
 * in order and returns an empty list as soon as one item is of the wrong kind or has a different
 * parent than the first item, so the result is all-or-nothing.
 */
public abstract class DBExplorerAction extends Action
{
    private DBExplorerTreeViewer mViewer;
    
    public DBExplorerAction(String text, DBExplorerTreeViewer viewer)
    {
        super(text);
        mViewer = viewer;
    }
    
    public DBExplorerTreeViewer getViewer()
    {
        return mViewer;
    }

    /**
     * Returns the selection only when every item is a schema DatabaseItem whose parent is a
     * DatabaseItem, all under one parent; two schemas of one database give both, a schema plus a
     * table gives an empty list.
     */
    public List getSelectedSchemas()
    {
        List result = new ArrayList();
        
        // The cast assumes the viewer always yields a structured selection.
        IStructuredSelection sel = (IStructuredSelection) getViewer().getSelection();
        if (sel != null && sel.size() > 0)
        {
            Object parent = null;
            Iterator iter = sel.iterator();
            while (iter.hasNext())
            {
                DBItem item = (DBItem)iter.next();
                // can only be schema
                if (item instanceof DatabaseItem && ((DatabaseItem)item).isSchema() && 
                        item.getParent() instanceof DatabaseItem)
                {
                    // The first matching item fixes the parent, and later parents are compared by
                    // identity, not equals.
                    if (parent == null)
                        parent = item.getParent();
                    else
                    {
                        if (item.getParent() != parent)
                            return Collections.EMPTY_LIST; // all schemas must share the same parent
                    }
                    result.add(item);
                }
                else
                    return Collections.EMPTY_LIST;
            }
        }
        
        // An empty selection gives a fresh modifiable list, but a rejected one gives the shared
        // immutable Collections.EMPTY_LIST, so callers must not modify the result.
        return result;
    }
    
    /**
     * Same all-or-nothing rule for DBTableItem entries, though here the parent's type isn't
     * checked.
     */
    public List getSelectedTables()
    {
        List result = new ArrayList();
        
        IStructuredSelection sel = (IStructuredSelection) getViewer().getSelection();
        if (sel != null && sel.size() > 0)
        {
            Object parent = null;
            Iterator iter = sel.iterator();
            while (iter.hasNext())
            {
                DBItem item = (DBItem)iter.next();
                // can only be table
                if (item instanceof DBTableItem)
                {
                    if (parent == null)
                        parent = item.getParent();
                    else
                    {
                        if (item.getParent() != parent)
                            return Collections.EMPTY_LIST; // all tables must share the same parent
                    }
                    result.add(item);
                }
                else
                    return Collections.EMPTY_LIST;
            }
        }
        
        return result;
    }
}
