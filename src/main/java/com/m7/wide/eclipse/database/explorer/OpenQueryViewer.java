/*
 * Opens the DbXaminer query viewer from the explorer tree. A single selected table, column or
 * DatabaseItem is mapped to its DatabaseItem, and the xaminer is opened for it. In the normal
 * variant the table's or column's data is then shown; in the always-open variant the xaminer is
 * only opened. Any other selection size opens it with no item.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.explorer.controller.DBColumnItem;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.eclipse.database.resources.ResourceKeys;
import com.m7.wide.eclipse.database.xaminer.DbXaminer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class OpenQueryViewer extends DBExplorerAction {
	/**
	 * Chosen at construction; it selects the resource keys and the icon, and makes isEnabled
	 * return true.
	 */
	private boolean	mAlwaysOpen;

	public OpenQueryViewer(DBExplorerTreeViewer view, boolean alwaysOpen) {
		super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				alwaysOpen ? "openqueryalways.title" : "openquery.title"), view);
		setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				alwaysOpen ? "openqueryalways.desc" : "openquery.desc"));
		setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				alwaysOpen ? "openqueryalways.tooltip" : "openquery.tooltip"));
		setImageDescriptor(ImageDescriptor.createFromFile(ResourceKeys.baseClass(), alwaysOpen ? "opensqleditor.gif"
				: "showdata.gif"));
		mAlwaysOpen = alwaysOpen;
	} // OpenQueryViewer(DBExplorerTreeViewer, boolean)

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		IStructuredSelection sel = (IStructuredSelection)getViewer().getSelection();
		if ((sel != null) && (sel.size() == 1)) {
			Object selObject = sel.getFirstElement();
			// Tables and columns are mapped to the DatabaseItem that owns them, so the xaminer
			// opens on their database.
			DatabaseItem dbItem = null;
			if (selObject instanceof DBTableItem) {
				dbItem = ((DBTableItem)selObject).getDatabaseItem();
			} else if (selObject instanceof DBColumnItem) {
				dbItem = ((DBColumnItem)selObject).getDatabaseItem();
			} else if (selObject instanceof DatabaseItem) {
				dbItem = (DatabaseItem)selObject;
			}
			if (dbItem != null) {
				DbXaminer xaminer = DbXaminer.open(dbItem, false);
				// Normal variant: a table selection shows its rows through showTableData, and a
				// column selection through showColumnData.
				if (!mAlwaysOpen) {
					if (selObject instanceof DBTableItem)
						xaminer.showTableData((DBTableItem)selObject);
					else
						xaminer.showColumnData((DBColumnItem)selObject);
				} else
					DbXaminer.open(dbItem, false);
			}
		} else
			DbXaminer.open(null, false);
	} // run()

	public boolean isEnabled() {
		if (mAlwaysOpen)
			return true;
		IStructuredSelection sel = (IStructuredSelection)getViewer().getSelection();
		// The normal variant is enabled only for exactly one table or column, e.g. two selected
		// tables, or one schema, disable it.
		return ((sel != null) && (sel.size() == 1) && ((sel.getFirstElement() instanceof DBTableItem) || (sel
				.getFirstElement() instanceof DBColumnItem)));
	} // isEnabled()
} // public class OpenQueryViewer extends DBExplorerAction
