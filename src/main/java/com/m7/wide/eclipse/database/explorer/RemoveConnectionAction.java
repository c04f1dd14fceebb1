/*
 * Removes a saved database connection, picked in the explorer tree, after a yes/no confirmation.
 * Both isEnabled and run require exactly one selected DBConnection. run takes that connection's
 * name and shows a warning built from the bundle key with the name filled in. Only on YES does it
 * hand the name to ConnectionInfoMgr.removeConnectionInfo.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.explorer.controller.DBConnection;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.eclipse.database.resources.ResourceKeys;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class RemoveConnectionAction extends DBExplorerAction {
	public RemoveConnectionAction(DBExplorerTreeViewer view) {
		super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "remove.connection"), view);
		setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "remove.connection.desc"));
		setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				"remove.connection.tooltip"));
		setImageDescriptor(ImageDescriptor.createFromFile(ResourceKeys.baseClass(),
				"removeconnection.gif"));
	} // RemoveConnectionAction(DBExplorerTreeViewer)

	/**
	 * Action to remove the selected connection after confirmation
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		IStructuredSelection sel = (IStructuredSelection)getViewer().getSelection();
		// The check is repeated here, so run does nothing when the selection does not qualify,
		// e.g. when two connections are selected.
		if ((sel != null) && (sel.size() == 1) && (sel.getFirstElement() instanceof DBConnection)) {
			String name = ((DBConnection)sel.getFirstElement()).getName();
			MessageDialog dlg = new MessageDialog(4, MessageDialog.BUTTONS_YES_NO, DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "remove.connection.warn", name));
			// Any answer other than YES leaves the connection in place.
			if (dlg.interact() == MessageDialog.YES)
				ConnectionInfoMgr.removeConnectionInfo(name);
		}
	} // run()

	public boolean isEnabled() {
		IStructuredSelection sel = (IStructuredSelection)getViewer().getSelection();
		return ((sel != null) && (sel.size() == 1) && (sel.getFirstElement() instanceof DBConnection));
	} // isEnabled()

} // class RemoveConnectionAction
