/*
 * Hides the schemas selected in the explorer tree under their catalog. run reads the connection
 * name and the catalog, which is the parent of the first selected schema. It appends every
 * selected schema to the stored hidden list for that pair, stores the list back, and refreshes the
 * catalog node. isEnabled needs at least one selected schema.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.eclipse.database.resources.ResourceKeys;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

public class HideSchema extends DBExplorerAction {

	public HideSchema(DBExplorerTreeViewer view) {
		super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "hideSchema.title"), view);
		this.setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "hideSchema.desc"));
		this
				.setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
						"hideSchema.tooltip"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.m7.wide.eclipse.database.explorer.DBExplorerAction#run()
	 */
	public void run() {
		IStructuredSelection sel = (IStructuredSelection)getViewer().getSelection();
		String connName = ((DatabaseItem)sel.getFirstElement()).getConnInfoName();
		// All selected schemas are filed under the first one's connection and catalog, so the
		// selection is expected to come from a single catalog.
		String catName = ((DatabaseItem)((DatabaseItem)sel.getFirstElement()).getParent()).getName();
		List hiddenSchemas = DatabaseItem.getHiddenSchemas(connName, catName);
		hiddenSchemas.addAll(getSelectedSchemas());
		DatabaseItem.setHiddenSchemas(connName, catName, hiddenSchemas);
		getViewer().refresh(((DatabaseItem)sel.getFirstElement()).getParent());
	} // run()

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.m7.wide.eclipse.database.explorer.DBExplorerAction#isEnabled()
	 */
	public boolean isEnabled() {
		return !getSelectedSchemas().isEmpty(); 
	} // isEnabled()

}
