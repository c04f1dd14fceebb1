/*
 * Orders result rows, each a List of column values, by one chosen column, ascending or descending.
 * Nulls sort first when ascending and last when descending.
 */
package com.m7.wide.eclipse.database.xaminer;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ResultSetSorter extends ViewerSorter {
    int mSortColumn = -1;
    boolean mIsAsc = true;

    public int getSortColumn() {
        return mSortColumn;
    }

    /**
     * A newly chosen column sorts ascending.
     */
    public void setSortColumn(int sortColumn) {
        mSortColumn = sortColumn;
        mIsAsc = true;
    }

    /**
     * Returns the new direction, true meaning ascending.
     */
    public boolean reverseDirection() {
        mIsAsc = !mIsAsc;
        return mIsAsc;
    }

    public int compare(Viewer viewer, Object e1, Object e2) {
        // A column must be chosen first; the assert is checked only when assertions are enabled.
        assert(mSortColumn >= 0);
        Object o1 = ((List)e1).get(mSortColumn);
        Object o2 = ((List)e2).get(mSortColumn);
        if (o1 == null && o2 != null) {
            return (mIsAsc) ? -1 : 1;
        }
        if (o1 != null && o2 == null) {
            return (mIsAsc) ? 1 : -1;
        }
        if (o1 == null && o2 == null) {
            return 0;
        }
        // Comparable values compare directly; anything else compares by its toString text, for
        // example "10" before "9".
        if (o1 instanceof Comparable) {
            return (mIsAsc) ? ((Comparable)o1).compareTo(o2) : ((Comparable)o2).compareTo(o1);
        } else {
            return (mIsAsc) ? o1.toString().compareTo(o2.toString()) :
                              o2.toString().compareTo(o1.toString());
        }
    }
}
