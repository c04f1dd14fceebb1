/*
 * Context-menu action that edits the connection selected in the explorer tree. It opens the
 * connection wizard prefilled with that connection's name and settings. If the user confirms a
 * change, it replaces the stored entry by removing the old name and adding the wizard's result.
 * Both steps go through ConnectionInfoMgr, the same manager the explorer tree viewer registers
 * with for connection events.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.explorer.controller.DBConnection;
import com.m7.wide.database.preferences.DatabaseConnectionWizard;
import com.m7.wide.database.preferences.DatabaseConnectionWizardDialog;
import com.m7.wide.eclipse.database.resources.ResourceKeys;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class EditConnectionAction extends DBExplorerAction {

    public EditConnectionAction(DBExplorerTreeViewer viewer) {
        super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),"edit.connection"), viewer);
        setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),"edit.connection.desc"));
        setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),"edit.connection.tooltip"));
        setImageDescriptor(ImageDescriptor.createFromFile(ResourceKeys.baseClass(), "editconnection.gif"));
    }

    public void run() {
        // Checked again in run because the cast below requires exactly one selected DBConnection.
        if (!isEnabled())
            return;

        IStructuredSelection sel = (IStructuredSelection) getViewer().getSelection();
        final DBConnection conn = (DBConnection) sel.getFirstElement();

        final DatabaseConnectionWizard wizard = new DatabaseConnectionWizard(conn.getName(), conn.getConnInfo());
        // The wizard is given the names of every existing connection.
        wizard.setConnectionNames(ConnectionInfoMgr.getAllConnectionNames());
        final DatabaseConnectionWizardDialog wizardDialog = new DatabaseConnectionWizardDialog(wizard);
        wizardDialog.pack();
        // The checks below read the dialog's outcome, so they depend on setVisible returning only
        // after the dialog is closed.
        wizardDialog.setVisible(true);


        // Nothing is stored when the user cancels or the wizard reports no change. Otherwise the
        // old entry is removed before the new one is added. Example: renaming "dev" to "test"
        // removes "dev" and then adds "test"; keeping the name "dev" removes and re-adds it.
        if (!wizardDialog.isCancelled() && wizard.connectionChanged()) {
            WideEnv.getEnv().runBusy(
                    new Runnable(){
                        public void run(){
                            ConnectionInfoMgr.removeConnectionInfo(conn.getName());
                            ConnectionInfoMgr.addConnectionInfo(wizard.getConnectionName(), wizard.getConnectionInfo());
                        }
                    }
            );
        }
    }

    /**
     * Enabled only for exactly one selected node that is a DBConnection; a selected table node, or
     * two selected connections, disable it.
     */
    public boolean isEnabled() {
        IStructuredSelection sel = (IStructuredSelection) getViewer().getSelection();
        return sel != null && sel.size() == 1 && sel.getFirstElement() instanceof DBConnection;
    }

}
