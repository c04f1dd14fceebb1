/*
 * Opens the test-data generation wizard for tables picked in the explorer tree. run turns the
 * selection into a DatabaseItem and a list of tables, then hands both to GenerateDataWizard, shown
 * through WizardDialog.interact. The table list is the selected tables if there are any; otherwise
 * it is every child of a single selected schema. isEnabled only asks for a non-empty selection, so
 * run itself decides whether enough was picked to open the wizard.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.explorer.controller.DBItem;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.database.gen.GenerateDataWizard;
import com.m7.wide.eclipse.database.resources.ResourceKeys;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action to handle the generation of test data.
 * 
 */
public class GenerateDataAction extends DBExplorerAction {
	/**
	 * Constructor for GenerateDataAction.
	 */
	public GenerateDataAction(DBExplorerTreeViewer viewer) {
		super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "generateTestData.action"),
				viewer);
		setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "generateTestData.desc"));
		setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "generateTestData.desc"));
		setImageDescriptor(ImageDescriptor.createFromFile(ResourceKeys.baseClass(),
				"generatedata.gif"));
	}

	public boolean isEnabled() {
		IStructuredSelection sel = (IStructuredSelection)getViewer().getSelection();
		return (sel != null && sel.size() > 0);
	}

	public void run() {
		DatabaseItem databaseItem = null;
		List selTables = getSelectedTables();
		if (!selTables.isEmpty()) {
			// pick the first selected one, the assumption is there is only one
			// connection/schema selected
			DBTableItem ti = (DBTableItem)selTables.get(0);
			String connInfoName = ti.getConnInfoName();
			String schemaName = ti.getDatabaseTable().getDatabase().getSchema();
			databaseItem = ti.getDatabaseItem();
		} else {
			String connInfoName;
			String schemaName;
			List selSchemas = getSelectedSchemas();
			// Exactly one schema selected: all of its children become the table list, e.g. a
			// schema with three tables passes all three to the wizard.
			if (selSchemas.size() == 1) {
				DatabaseItem dbi = (DatabaseItem)getSelectedSchemas().get(0);
				connInfoName = dbi.getConnInfoName();
				schemaName = dbi.getSchemaName(); // database item is the schema
				// get the selected schema's tables
				selTables = Arrays.asList(dbi.getChildren());
				databaseItem = dbi;
			} else {
				IStructuredSelection sel = (IStructuredSelection)getViewer().getSelection();
				Object o = sel.getFirstElement();
				connInfoName = ((DBItem)o).getConnInfoName();
				schemaName = null;
			}
		}
		// Null here means neither a table nor exactly one schema was selected.
		if (databaseItem != null) {

			// run the gen data wizard
			GenerateDataWizard wizard = new GenerateDataWizard(databaseItem, selTables);
			WizardDialog.interact(wizard);
		}
	}

}
