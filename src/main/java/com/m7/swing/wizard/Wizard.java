package com.m7.swing.wizard;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A sequence of pages shown by a WizardDialog. Subclasses add their pages in their constructor
 * and finish the work in performFinish.
 */
public abstract class Wizard {

    private String mWindowTitle;
    private List mPages = new ArrayList();
    private WizardDialog mWizardDialog;

    public void setWindowTitle(String title) {
        mWindowTitle = title;
    }

    public String getWindowTitle() {
        return mWindowTitle;
    }

    /**
     * Appends the page; its contents are created later, by the dialog.
     */
    public void addPage(WizardPage page) {
        page.setWizard(this);
        mPages.add(page);
    }

    List getPages() {
        return mPages;
    }

    /**
     * Called when Finish is pressed; false keeps the dialog open.
     */
    public abstract boolean performFinish();

    /**
     * The size of the page area, or null to take the pages' own preferred sizes.
     */
    public Dimension getPreferredPageDimension() {
        return null;
    }

    /**
     * True when the dialog should hold a progress area for progress(...).
     */
    public boolean needsProgress() {
        return false;
    }

    /**
     * The dialog showing this wizard; null before one is built.
     */
    public WizardDialog getWizardDialog() {
        return mWizardDialog;
    }

    void setWizardDialog(WizardDialog dialog) {
        mWizardDialog = dialog;
    }

    /**
     * True when every page is complete.
     */
    boolean canFinish() {
        for (Iterator iter = mPages.iterator(); iter.hasNext();) {
            if (!((WizardPage) iter.next()).isPageComplete()) {
                return false;
            }
        }
        return true;
    }
}
