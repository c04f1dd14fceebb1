/*
 * Diagram toolbar action that opens the xaminer on the data of the table or column selected in the
 * diagram. It resolves the editor input's connection, catalog and schema to an explorer database
 * item, then maps the selected diagram node to the matching explorer table or column item by name.
 * A column is shown when it resolves; otherwise its table is shown if that resolves. When nothing
 * resolves the action does nothing.
 */
package com.m7.wide.eclipse.database.xaminer;

import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.database.diagram.DatabaseColumnNode;
import com.m7.wide.database.diagram.DatabaseTableNode;
import com.m7.wide.database.explorer.controller.DBColumnItem;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.eclipse.database.resources.ResourceKeys;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

class ShowDataAction extends Action {
    private final DbDiagramViewer mViewer;

    public ShowDataAction(DbDiagramViewer viewer) {
        // Label, description and tooltip come from the database resource bundle; the icon is
        // loaded relative to ResourceKeys.baseClass().
        super(DatabaseResourceUtil.getInstance().getMessage(
                ResourceKeys.baseName(), "diagram.showdata.title"));
        mViewer = viewer;
        setDescription(DatabaseResourceUtil.getInstance().getMessage(
                ResourceKeys.baseName(), "diagram.showdata.desc"));
        setToolTipText(DatabaseResourceUtil.getInstance().getMessage(
                ResourceKeys.baseName(), "diagram.showdata.tooltip"));
        setImageDescriptor(ImageDescriptor.createFromFile(
                ResourceKeys.baseClass(), "showdata.gif"));
    }

    public boolean isEnabled() {
        // Enabled whenever any diagram node is selected, even one that run cannot map to a table
        // or column.
        return mViewer.mDbView.getSelectedNode() != null;
    }

    public void run() {
        // The viewer's input must be a DbXaminerEditorInput, or the cast fails.
        DbXaminerEditorInput input = (DbXaminerEditorInput)mViewer.getEditorInput();
        DatabaseItem db = DBRootController.getInstance().getDatabaseItem(input.getConnectionName(),
                                                                         input.getCatalogName(),
                                                                         input.getSchemaName());
        // No explorer database for the input's connection, catalog and schema means nothing is
        // opened.
        if (db != null) {
            DBTableItem tableItem = null;
            DBColumnItem colItem = null;
            if (mViewer.mDbView.getSelectedNode() instanceof DatabaseTableNode) {
                DatabaseTable table = (DatabaseTable)mViewer.mDbView.getSelectedNode().getObject();
                tableItem = db.getTableItem(table.getName());
            } else if (mViewer.mDbView.getSelectedNode() instanceof DatabaseColumnNode) {
                DatabaseColumn dbCol = (DatabaseColumn)mViewer.mDbView.getSelectedNode().getObject();
                DatabaseTable table = dbCol.getTable();
                tableItem = db.getTableItem(table.getName());
                // Example: a column node for ORDERS.ID whose table resolves but whose column does
                // not leaves colItem null, so the ORDERS table data is shown instead.
                if (tableItem != null) {
                    colItem = tableItem.getColumn(dbCol.getName());
                }
            }

            // Column data takes priority over table data when both items were found.
            if (colItem != null) {
                DbXaminer xaminer = DbXaminer.open(colItem, false);
                xaminer.showColumnData(colItem);
            } else if (tableItem != null) {
                DbXaminer xaminer = DbXaminer.open(tableItem, false);
                xaminer.showTableData(tableItem);
            }
        }
    }
}
