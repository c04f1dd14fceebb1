/*
 * Opens the database diagram through DbXaminer from the explorer tree. The alwaysOpen flag chosen
 * at construction picks the resource keys for the texts and decides when the action is enabled.
 * With the flag set it is always enabled; without it, only a single schema, table or column
 * selection enables it. run passes the first selected item, or null when nothing is selected, to
 * DbXaminer.open with true as the second argument.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.explorer.controller.DBColumnItem;
import com.m7.wide.database.explorer.controller.DBItem;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.eclipse.database.resources.ResourceKeys;
import com.m7.wide.eclipse.database.xaminer.DbXaminer;
import com.m7.wide.eclipse.jstudio.Plugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class OpenDbDiagramAction extends DBExplorerAction {
	/**
	 * Set once in the constructor; true enables the action regardless of the selection and lets
	 * run proceed with nothing selected.
	 */
	private boolean	mAlwaysOpen;

	/**
	 * Constructor for OpenDbDiagramAction
	 */
	public OpenDbDiagramAction(DBExplorerTreeViewer viewer, boolean alwaysOpen) {
		super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), alwaysOpen ? "openalways.diagram"
				: "open.diagram"), viewer);
		setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				alwaysOpen ? "openalways.diagram.desc" : "open.diagram.desc"));
		setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				alwaysOpen ? "openalways.diagram.tooltip" : "open.diagram.tooltip"));
		setImageDescriptor(ImageDescriptor.createFromFile(ResourceKeys.baseClass(),
				"opendbdiagram.gif"));
		mAlwaysOpen = alwaysOpen;
	} // OpenDbDiagramAction(DBExplorerTreeViewer, boolean)

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		// nothing to open without a suitable selection
		if (!isEnabled() && !mAlwaysOpen)
			return;
		Plugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		IStructuredSelection sel = (IStructuredSelection)getViewer().getSelection();
		if ((sel != null) && !sel.isEmpty()) {
			DBItem dbItem = (DBItem)sel.getFirstElement();
			if (dbItem != null) {
				DbXaminer.open(dbItem, true);
				return;
			}
		}
		// Reached when the selection is null or empty, e.g. in the always-open variant with
		// nothing picked, so the diagram opens with no item.
		DbXaminer.open(null, true);
	} // run()

	public boolean isEnabled() {
		if (mAlwaysOpen)
			return true;
		IStructuredSelection sel = (IStructuredSelection)getViewer().getSelection();
		if ((sel != null) && (sel.size() == 1)) {
			Object selObject = sel.getFirstElement();
			// A DatabaseItem counts only when it is a schema; a non-schema DatabaseItem, another
			// item type or a multi-item selection returns false.
			if ((selObject instanceof DatabaseItem) && (((DatabaseItem)selObject).isSchema()))
				return true;
			else if (selObject instanceof DBTableItem)
				return true;
			else if (selObject instanceof DBColumnItem)
				return true;
		}
		return false;
	} // OpenDbDiagramAction.isEnabled()
} // class OpenDbDiagramAction
