/*
 * Action for the database explorer that starts the new-connection wizard; its texts and icon come
 * from the database resource bundle.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.preferences.DatabaseConnectionWizardDialog;
import com.m7.wide.eclipse.database.resources.ResourceKeys;

import org.eclipse.jface.resource.ImageDescriptor;

public class NewConnectionAction extends DBExplorerAction {
	public NewConnectionAction(DBExplorerTreeViewer view) {
		super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "new.connection"), view);
		setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "new.connection.desc"));
		setToolTipText(DatabaseResourceUtil.getInstance()
				.getMessage(ResourceKeys.baseName(), "new.connection.tooltip"));
		setImageDescriptor(ImageDescriptor.createFromFile(ResourceKeys.baseClass(),
				"newconnection.gif"));
	} // NewConnectionAction(DBExplorerTreeViewer)

	/**
	 * Action to create a new connection
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// A static call, so run uses neither the tree selection nor the viewer passed to the
		// constructor.
		DatabaseConnectionWizardDialog.newConnection();
	} // run()

} // class NewConnectionAction
