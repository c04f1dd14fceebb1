/*
 * Diagram toolbar action that reveals the selected table or column in the database explorer
 * outline. It resolves the editor input to an explorer database item, then matches the selected
 * diagram node to an explorer table or column item by name. A resolved column is opened in the
 * outline; otherwise a resolved table is opened. When nothing resolves the action does nothing.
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
import com.m7.wide.eclipse.database.explorer.DatabaseOutlineView;
import com.m7.wide.eclipse.database.resources.ResourceKeys;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class SyncWithExplorer extends Action {
    private final DbDiagramViewer mViewer;

    public SyncWithExplorer(DbDiagramViewer viewer) {
        // Label, description and tooltip come from the database resource bundle; the icon is
        // loaded relative to ResourceKeys.baseClass().
        super(DatabaseResourceUtil.getInstance().getMessage(
                ResourceKeys.baseName(), "diagram.synch.title"));
        mViewer = viewer;
        setDescription(DatabaseResourceUtil.getInstance().getMessage(
                ResourceKeys.baseName(), "diagram.synch.desc"));
        setToolTipText(DatabaseResourceUtil.getInstance().getMessage(
                ResourceKeys.baseName(), "diagram.synch.tooltip"));
        setImageDescriptor(ImageDescriptor.createFromFile(
                ResourceKeys.baseClass(), "sync.gif"));
    }

    public boolean isEnabled() {
        // Enabled whenever any diagram node is selected; run may still find nothing to reveal.
        return mViewer.getDbVIew().getSelectedNode() != null;
    }

    public void run() {
        // The viewer's input must be a DbXaminerEditorInput, or the cast fails.
        DbXaminerEditorInput input = (DbXaminerEditorInput)mViewer.getEditorInput();
        DatabaseItem db = DBRootController.getInstance().getDatabaseItem(input.getConnectionName(),
                                                                         input.getCatalogName(),
                                                                         input.getSchemaName());
        // No explorer database for the input's connection, catalog and schema means nothing is
        // revealed.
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
                // Example: a column node for ORDERS.ID whose column is not found in the explorer
                // still reveals the ORDERS table.
                if (tableItem != null) {
                    colItem = tableItem.getColumn(dbCol.getName());
                }
            }

            // A column is opened with false and a table with true as the second argument of
            // DatabaseOutlineView.open.
            if (colItem != null) {
                DatabaseOutlineView.open(colItem, false);
            } else if (tableItem != null) {
                DatabaseOutlineView.open(tableItem, true);
            }
        }
    }
}
