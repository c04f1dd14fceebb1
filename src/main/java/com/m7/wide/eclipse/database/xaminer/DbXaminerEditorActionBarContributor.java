/*
 * Placeholder contributor for the multi-page xaminer editor; it adds no actions and ignores page
 * switches.
 */
package com.m7.wide.eclipse.database.xaminer;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

/** placeholder contributor, contributes no actions */
public class DbXaminerEditorActionBarContributor
                                 extends MultiPageEditorActionBarContributor {
    public DbXaminerEditorActionBarContributor() {
    }

    public void setActivePage(IEditorPart e) {
    }
}
