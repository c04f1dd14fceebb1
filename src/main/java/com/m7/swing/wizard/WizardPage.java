package com.m7.swing.wizard;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * One page of a Wizard. Its contents are built by createContents, once, when the dialog is built;
 * never from the constructor, so subclasses may set their fields after super().
 */
public abstract class WizardPage extends JPanel {

    public static final Border EMPTY_BORDER = new EmptyBorder(10, 10, 10, 10);

    /** Message levels of setMessage(String, int). */
    public static final int NONE = 0;
    public static final int WARNING = 2;
    public static final int ERROR = 3;

    private String mTitle;
    private String mDescription;
    private String mMessage;
    private int mMessageLevel = NONE;
    private boolean mPageComplete = true;
    private boolean mContentsCreated;
    private Wizard mWizard;

    public WizardPage(String name) {
        setName(name);
    }

    public void setTitle(String title) {
        mTitle = title;
        update();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        mDescription = description;
        update();
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Complete pages let the wizard go on; may be called before a dialog exists.
     */
    public void setPageComplete(boolean complete) {
        mPageComplete = complete;
        update();
    }

    public boolean isPageComplete() {
        return mPageComplete;
    }

    /**
     * Builds the page's components.
     */
    protected abstract void createContents();

    void createContentsOnce() {
        if (!mContentsCreated) {
            mContentsCreated = true;
            createContents();
        }
    }

    /**
     * Shows an error message; null clears the message.
     */
    public void setError(String error) {
        setMessage(error, ERROR);
    }

    /**
     * Shows a plain message; null clears the message.
     */
    public void setMessage(String message) {
        setMessage(message, NONE);
    }

    /**
     * Shows a message of the level (2 warning, 3 error) in the page's one message slot; null
     * clears it.
     */
    public void setMessage(String message, int level) {
        mMessage = message;
        mMessageLevel = message == null ? NONE : level;
        update();
    }

    public String getMessage() {
        return mMessage;
    }

    public int getMessageLevel() {
        return mMessageLevel;
    }

    public Wizard getWizard() {
        return mWizard;
    }

    void setWizard(Wizard wizard) {
        mWizard = wizard;
    }

    /**
     * Called each time the page becomes the current page.
     */
    public void entering() {
    }

    /**
     * Lets the dialog show this page's state.
     */
    private void update() {
        if (mWizard != null && mWizard.getWizardDialog() != null) {
            mWizard.getWizardDialog().pageChanged(this);
        }
    }
}
