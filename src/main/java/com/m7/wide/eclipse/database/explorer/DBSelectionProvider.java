/*
 * Exposes the explorer tree's selection to the workbench under its own provider object. Getting
 * and setting the selection go straight to the viewer. Listeners registered here hear about
 * changes only when the viewer calls fireResourceSelEvent, and each listener gets a new event
 * whose source is this provider.
 */
package com.m7.wide.eclipse.database.explorer;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class DBSelectionProvider implements ISelectionProvider {
    DBExplorerTreeViewer mViewer;

    /**
     * Listeners are kept in registration order; adding one that is already present is ignored.
     */
    ArrayList mlisteners = new ArrayList();

    public DBSelectionProvider(DBExplorerTreeViewer viewer) {
        mViewer = viewer;
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        if (mlisteners.contains(listener) == false)
            mlisteners.add(listener);
    }

    public ISelection getSelection() {
        return mViewer.getSelection();
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        mlisteners.remove(listener);
    }

    public void setSelection(ISelection selection) {
        mViewer.setSelection(selection);
    }

    /**
     * The passed event is not used: the selection is read again from the viewer, and every
     * listener receives its own new event with this provider as source.
     */
    public void fireResourceSelEvent(SelectionChangedEvent event) {
        ISelection selection = getSelection();
        Iterator iter = mlisteners.iterator();
        while (iter.hasNext())
            ((ISelectionChangedListener) iter.next()).selectionChanged(new SelectionChangedEvent(this, selection));
    }
}
