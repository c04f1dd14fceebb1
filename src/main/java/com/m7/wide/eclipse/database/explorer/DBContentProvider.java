package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.explorer.controller.DBItem;
import com.m7.wide.database.explorer.controller.DBRootController;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Feeds a JFace tree from a root controller. Top-level elements come from the controller's roots,
 * and every other element is cast to DBItem, which answers its own children, parent and child
 * test.
 */
public class DBContentProvider implements ITreeContentProvider {
    
    DBRootController mRootController;
    
    public DBContentProvider(DBRootController rootController) {
        mRootController = rootController;
    }
    
    /**
     * Disposing the provider also disposes the shared root controller, so that controller can't be
     * reused afterwards.
     */
    public void dispose() {
        mRootController.dispose();
    }
    
    /**
     * The viewer's input is ignored; roots always come from the controller.
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    /**
     * A non-DBItem element throws ClassCastException here and in the next two methods.
     */
    public Object[] getChildren(Object parentElement) {
        return ((DBItem)parentElement).getChildren();
    }

    public Object getParent(Object element) {
        return ((DBItem)element).getParent();
    }

    public boolean hasChildren(Object element) {
        return ((DBItem)element).hasChildren();
    }

    public Object[] getElements(Object inputElement) {
        return mRootController.getRoots();
    }

}
