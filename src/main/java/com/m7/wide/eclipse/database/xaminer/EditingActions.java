/*
 * Binds the workbench's global Cut, Copy, Paste, Select All and Delete commands, and on older
 * Eclipse also Undo and Redo, to text operations on one SourceViewer. install registers the action
 * objects with an editor's action bars. Each action checks at call time that the viewer and its
 * text widget exist and that the viewer can perform the operation. After running, each action
 * calls updateEditActions, which recomputes every action's enablement and refreshes the action
 * bars of the contributor found in the constructor.
 */
package com.m7.wide.eclipse.database.xaminer;

import com.m7.wide.LogMgr;
import com.m7.wide.eclipse.EclipseHostProjectMgr;

import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.part.MultiPageEditorSite;

public class EditingActions {
    SourceViewer mSourceViewer;
    /**
     * True only when this class itself must supply undo and redo handlers; it gates both their
     * registration and their refresh.
     */
    boolean mInstallUndo;
    private IEditorActionBarContributor mContributor;

    public EditingActions(SourceViewer viewer, IEditorPart part) {
        mSourceViewer = viewer;

        // Example: version 3.0 or 2.1 sets the flag; 3.1 or 4.x leaves it false, so undo and redo
        // are not bound.
        PluginVersionIdentifier version = EclipseHostProjectMgr.getEclipseVersion();
        mInstallUndo = (version.getMajorComponent() < 3 ||
                       (version.getMajorComponent() == 3 && version.getMinorComponent() == 0));

        // A page inside a multi-page editor has its own site, so the contributor is taken from the
        // enclosing multi-page editor's site, whose action bars are the ones refreshed after each
        // action.
        if (part.getEditorSite() instanceof MultiPageEditorSite) {
            mContributor =
                    ((MultiPageEditorSite) part.getEditorSite()).
                            getMultiPageEditor().
                            getEditorSite().
                            getActionBarContributor();
        } else {
            mContributor =
                    part.getEditorSite().
                            getActionBarContributor();
        }
    }

    private class CopyAction extends Action {

        /**
         * Recomputed on each call from the live viewer, so a disposed widget or a swapped viewer
         * is reflected without caching.
         */
        public boolean isEnabled() {
            return getSourceViewer() != null && getSourceViewer().getTextWidget() != null &&
                    !getSourceViewer().getTextWidget().isDisposed() &&
                    getSourceViewer().canDoOperation(ITextOperationTarget.COPY);
        }

        public void run() {
            // Copy is the only action that catches and logs a failure; the other actions let
            // exceptions from the viewer propagate to the caller.
            try {
                getSourceViewer().doOperation(ITextOperationTarget.COPY);
                updateEditActions(mContributor);
            } catch (Throwable t) {
                LogMgr.getUnhandledExceptionLogger().error(
                        "EditingActions.CopyAction", t);
            }
        }

    }

    private class PasteAction extends Action {
        public boolean isEnabled() {
            return getSourceViewer() != null && getSourceViewer().getTextWidget() != null &&
                    !getSourceViewer().getTextWidget().isDisposed() &&
                    getSourceViewer().canDoOperation(ITextOperationTarget.PASTE);
        }

        public void run() {
            getSourceViewer().doOperation(ITextOperationTarget.PASTE);
            updateEditActions(mContributor);
        }

    }

    private class CutAction extends Action {
        public boolean isEnabled() {
            return getSourceViewer() != null && getSourceViewer().getTextWidget() != null &&
                    !getSourceViewer().getTextWidget().isDisposed() &&
                    mSourceViewer.canDoOperation(ITextOperationTarget.CUT);
        }

        public void run() {
            getSourceViewer().doOperation(ITextOperationTarget.CUT);
            updateEditActions(mContributor);
        }

    }

    private class SelectAllAction extends Action {
        public boolean isEnabled() {
            return getSourceViewer() != null && getSourceViewer().getTextWidget() != null &&
                    !getSourceViewer().getTextWidget().isDisposed() &&
                    mSourceViewer.canDoOperation(ITextOperationTarget.SELECT_ALL);
        }

        public void run() {
            getSourceViewer().doOperation(ITextOperationTarget.SELECT_ALL);
            updateEditActions(mContributor);
        }
    }

    private class UndoAction extends Action {
        public boolean isEnabled() {
            return getSourceViewer() != null && getSourceViewer().getTextWidget() != null &&
                    !getSourceViewer().getTextWidget().isDisposed() &&
                    getSourceViewer().canDoOperation(ITextOperationTarget.UNDO);
        }

        public void run() {
            getSourceViewer().doOperation(ITextOperationTarget.UNDO);
            updateEditActions(mContributor);
        }
    }

    private class RedoAction extends Action {
        public boolean isEnabled() {
            return getSourceViewer() != null && getSourceViewer().getTextWidget() != null &&
                    !getSourceViewer().getTextWidget().isDisposed() &&
                    getSourceViewer().canDoOperation(ITextOperationTarget.REDO);
        }

        public void run() {
            getSourceViewer().doOperation(ITextOperationTarget.REDO);
            updateEditActions(mContributor);
        }
    }

    private class DeleteAction extends Action {
        public boolean isEnabled() {
            return getSourceViewer() != null && getSourceViewer().getTextWidget() != null &&
                    !getSourceViewer().getTextWidget().isDisposed() &&
                    getSourceViewer().canDoOperation(ITextOperationTarget.DELETE);
        }

        public void run() {
            getSourceViewer().doOperation(ITextOperationTarget.DELETE);
            updateEditActions(mContributor);
        }
    }

    public SourceViewer getSourceViewer() {
        return mSourceViewer;
    }

    /**
     * Actions read the viewer through getSourceViewer at call time, so they follow the new viewer,
     * but their enablement is not recomputed until updateEditActions runs.
     */
    public void setSourceViewer(SourceViewer view) {
        mSourceViewer = view;
    }

    /**
     * Pushes each action's computed isEnabled value into setEnabled so that listeners on the
     * actions see the current state; the contributor argument only decides which action bars are
     * refreshed.
     */
    public void updateEditActions(IEditorActionBarContributor contributor) {
        mCopyAction.setEnabled(mCopyAction.isEnabled());
        mPasteAction.setEnabled(mPasteAction.isEnabled());
        mCutAction.setEnabled(mCutAction.isEnabled());
        mSelectAllAction.setEnabled(mSelectAllAction.isEnabled());
        mDeleteAction.setEnabled(mDeleteAction.isEnabled());
        // Undo and redo are refreshed only when they were installed, matching the registration in
        // install.
        if (mInstallUndo) {
            mUndoAction.setEnabled(mUndoAction.isEnabled());
            mRedoAction.setEnabled(mRedoAction.isEnabled());
        }
        // Any other kind of contributor has no action bars reachable here, so only the actions'
        // own state changes.
        if (contributor instanceof EditorActionBarContributor) {
            ((EditorActionBarContributor) contributor).
                    getActionBars().updateActionBars();
        }
    }

    /**
     * Field initializers run before the constructor body, so these actions exist before any method
     * can use them even though they are declared after the constructor.
     */
    private CopyAction mCopyAction = new CopyAction();
    private PasteAction mPasteAction = new PasteAction();
    private CutAction mCutAction = new CutAction();
    private SelectAllAction mSelectAllAction = new SelectAllAction();
    private UndoAction mUndoAction = new UndoAction();
    private RedoAction mRedoAction = new RedoAction();
    private DeleteAction mDeleteAction = new DeleteAction();

    /**
     * registers the edit actions as global action handlers of the contributor
     *
     * @param contributor
     */
    public void install(IEditorActionBarContributor contributor) {
        // A contributor that is not an EditorActionBarContributor gets no handlers and no refresh.
        if (contributor instanceof EditorActionBarContributor) {
            EditorActionBarContributor actionBarContributor = (EditorActionBarContributor) contributor;
            actionBarContributor.getActionBars().setGlobalActionHandler(ActionFactory.CUT.getId(), mCutAction);
            actionBarContributor.getActionBars().setGlobalActionHandler(ActionFactory.PASTE.getId(), mPasteAction);
            actionBarContributor.getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), mCopyAction);
            actionBarContributor.getActionBars().setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), mSelectAllAction);
            actionBarContributor.getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), mDeleteAction);
            if (mInstallUndo) {
                actionBarContributor.getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), mUndoAction);
                actionBarContributor.getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), mRedoAction);
            }
            // Sets the initial enabled state right after registration so the menus reflect the
            // viewer at once.
            updateEditActions(actionBarContributor);
        }
    }
}
