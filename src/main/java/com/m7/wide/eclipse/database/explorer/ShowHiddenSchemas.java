/*
 * Brings back the schemas hidden under one item in the explorer tree. isEnabled requires a single
 * non-schema DatabaseItem whose connection and name have a non-empty hidden list. run then stores
 * null for that pair and refreshes the item's parent node.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.eclipse.database.resources.ResourceKeys;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

public class ShowHiddenSchemas extends DBExplorerAction {

	public ShowHiddenSchemas(DBExplorerTreeViewer view) {
		super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "showSchemas.title"), view);
		this.setDescription(DatabaseResourceUtil.getInstance()
				.getMessage(ResourceKeys.baseName(), "showSchemas.desc"));
		this.setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				"showSchemas.tooltip"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.m7.wide.eclipse.database.explorer.DBExplorerAction#run()
	 */
	public void run() {
		IStructuredSelection sel = (IStructuredSelection)getViewer().getSelection();
		// Rechecked so run does nothing without a qualifying selection; this is also what makes
		// the cast below hold.
		if (isEnabled()) {
			DatabaseItem dbItem = (DatabaseItem)sel.getFirstElement();
			// null is stored for the pair; isEnabled treats a null list and an empty one alike as
			// nothing hidden, so the action disables itself afterwards.
			DatabaseItem.setHiddenSchemas(dbItem.getConnInfoName(), dbItem.getName(), null);
			getViewer().refresh(((DatabaseItem)sel.getFirstElement()).getParent());
		}
	} // run()

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.m7.wide.eclipse.database.explorer.DBExplorerAction#isEnabled()
	 */
	public boolean isEnabled() {
		IStructuredSelection sel = (IStructuredSelection)getViewer().getSelection();
		if ((sel != null) && (sel.size() == 1) && (sel.getFirstElement() instanceof DatabaseItem)) {
			DatabaseItem dbItem = (DatabaseItem)sel.getFirstElement();
			// Schema items are excluded; the hidden list is looked up by the non-schema item's own
			// name, matching the catalog name under which HideSchema stores it.
			if (dbItem.isSchema()==false) {
				List hidden = DatabaseItem.getHiddenSchemas(dbItem.getConnInfoName(), dbItem.getName());
				return (hidden != null && hidden.size() > 0);
			}
		}
		return false;
	} // isEnabled()

}
