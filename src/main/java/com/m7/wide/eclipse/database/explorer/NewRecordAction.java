/*
 * Action that asks the DBQueryViewer it was built with to add a new record; its label,
 * description, tooltip and icon are looked up from the database resource bundle.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.eclipse.database.resources.ResourceKeys;
import com.m7.wide.eclipse.database.xaminer.DBQueryViewer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class NewRecordAction extends Action {
	DBQueryViewer	mQueryViewer;

	public NewRecordAction(DBQueryViewer queryViewer) {
		super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "new.record.title"));
		setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "new.record.desc"));
		setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "new.record.tooltip"));
		setImageDescriptor(ImageDescriptor.createFromFile(ResourceKeys.baseClass(),
				"newrecord.gif"));
		mQueryViewer = queryViewer;
	} // NewRecordAction(DBQueryViewer)

	/**
	 * Always enabled; whether a record can actually be added is left to the query viewer's
	 * newRecord.
	 */
	public boolean isEnabled() {
		return true;
	}

	public void run() {
		mQueryViewer.newRecord();
	} // run()

} // class NewRecordAction
