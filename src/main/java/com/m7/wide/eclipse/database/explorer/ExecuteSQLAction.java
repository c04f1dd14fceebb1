/*
 * A JFace action that runs the SQL in the query viewer it was built with. Its label, description,
 * tooltip and icon are looked up from the database resource bundle.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.eclipse.database.resources.ResourceKeys;
import com.m7.wide.eclipse.database.xaminer.DBQueryViewer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class ExecuteSQLAction extends Action {
	/**
	 * Query viewer given at construction; run calls executeSql on it with no null check, so it
	 * must be set before run is used.
	 */
	DBQueryViewer	mQueryViewer;

	public ExecuteSQLAction(DBQueryViewer queryViewer) {
		super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "sql.excecute.title"));
		setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "sql.excecute.desc"));
		setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "sql.excecute.tooltip"));
		setImageDescriptor(ImageDescriptor.createFromFile(ResourceKeys.baseClass(),
				"sqlexecute.gif"));
		mQueryViewer = queryViewer;
	} // ExecuteSQLAction(DBQueryViewer)

	public boolean isEnabled() {
		return true;
	}

	public void run() {
		mQueryViewer.executeSql();
	} // run()
} // class ExecuteSQLAction
