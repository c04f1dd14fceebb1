/*
 * Action that refreshes the whole database explorer: first the shared DBRootController, then the
 * tree viewer given at construction.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.eclipse.database.resources.ResourceKeys;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class RefreshAllAction extends Action {
	DBExplorerTreeViewer	mViewer;

	public RefreshAllAction(DBExplorerTreeViewer view) {
		super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "refresh.all"));
		setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "refresh.desc"));
		setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "refresh.tooltip"));
		setImageDescriptor(ImageDescriptor.createFromFile(ResourceKeys.baseClass(),
				"refresh.gif"));
		mViewer = view;
	} // RefreshAllAction(DBExplorerTreeViewer)

	public void run() {
		// The model controller is refreshed first, and only then does the viewer redraw all of its
		// nodes.
		DBRootController.getInstance().refresh();
		mViewer.refreshAll();
	} // run()
} // class RefreshAllAction
