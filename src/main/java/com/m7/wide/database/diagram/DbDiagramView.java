/*
 * Diagram view of the tables in one catalog and optional schema of a named connection. Setup runs
 * under a cancelable progress dialog: it finds the Database model in the DBRootController tree,
 * adds one node per table, then calls initNodes. createLinks turns each foreign key into
 * column-to-column links. Node layout state is kept in a file per connection, catalog and schema
 * under the scratch folder. Previous state is persisted before switching connections. select
 * reruns setup whenever the last one did not complete.
 */
package com.m7.wide.database.diagram;

import com.bea.workshop.common.util.ProgressMonitorUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.database.ForeignKeyInfo;
import com.m7.wide.database.explorer.controller.DBColumnItem;
import com.m7.wide.database.explorer.controller.DBConnection;
import com.m7.wide.database.explorer.controller.DBItem;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.jstudio.diagram.DiagramLink;
import com.m7.wide.jstudio.diagram.DiagramNode;
import com.m7.wide.jstudio.diagram.DiagramNodeContext;
import com.m7.wide.jstudio.diagram.FreeDiagramView;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class DbDiagramView extends FreeDiagramView
{
	/**
	 * Stays null until the first setup; a non-null value tells setup that earlier nodes must have
	 * their state persisted.
	 */
	String mConnectionName;
	String mCatalog;
	String mSchema;
	Database mDatabase;
	/**
	 * Set when the user cancels during setup; the cancel check that sets it returns before
	 * completion is marked.
	 */
	boolean mSetupCancelled;
	/**
	 * Becomes true at the end of setup even when the connection or database was not found; it
	 * stays false after a cancel or an exception from the connection lookup.
	 */
	boolean mSetupCompleted;

	/**
	 * Setup runs at once, so construction needs a current Display with an active shell.
	 */
	public DbDiagramView(final String connectionName, final String catalog, final String schema)
	{	
		setupConnection(connectionName, catalog, schema);	
	}

	public void setupConnection(final String connectionName, final String catalog, final String schema) 
	{
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				DbDiagramView.this.setupConnectionBusy(connectionName, catalog, schema, monitor);
			}
		};		
		
		try {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
			// The runnable runs forked and is cancelable; updateView follows only after the dialog
			// returns.
			dialog.run(true, true, runnable);			
			updateView();
		}
		catch (Throwable t) {
			LogMgr.getUnhandledExceptionLogger().error(t);
		}
	}
	
	private void setupConnectionBusy(String connectionName, String catalog, String schema, IProgressMonitor monitor)
	{
		// 120 units in total: 20 for the catalog lookup and about 100 spread over the tables.
		ProgressMonitorUtil.beginTask(monitor, 120);
		if (mConnectionName != null) {
			persistNodesState();
		}
		mDatabase = null;
		removeAllNodes();
		mConnectionName = connectionName;
		mCatalog = catalog;
		mSchema = schema;
		mSetupCancelled = false;
		mSetupCompleted = false;
		// The state file is set before any nodes are added.
		setupNodesStateFile(connectionName, catalog, schema);
		DBConnection conn = DBRootController.getInstance().getRoot(connectionName);
		try {
			if (conn != null){
				// The connection is opened first so the model walk below has one connection, which
				// the finally block releases.
				conn.getConnectionOpener().getConnection();
				
				DBItem[] dbs = conn.getChildren();
				for (int i = 0; i < dbs.length; i++) {
					// The catalog name must match exactly; when a schema is given, only
					// DatabaseItem children with that name supply the model.
					if (dbs[i].getName().equals(catalog)) {
						if (schema != null) {
							DBItem[] schemas = dbs[i].getChildren();
							for (int j = 0; j < schemas.length; j++) {
								if (schemas[j] instanceof DatabaseItem) {
									if (schemas[j].getName().equals(schema))
										mDatabase = ((DatabaseItem)schemas[j]).getModel();
								}
							}
						} else {
							mDatabase = ((DatabaseItem)dbs[i]).getModel();
						}
					}
				}
				if (monitor.isCanceled()) {
					mSetupCancelled = true;
					return;
				}
				ProgressMonitorUtil.worked(monitor, 20);
				if (mDatabase != null)
				{	try {
						List	tables = mDatabase.getTableNames(false);
						int progressIncrement = 0;
						if (tables.size() > 0) {
							// For 8 tables, 1/8 × 100 = 12.5 truncates to 12 per table, 96 in
							// total; above 100 tables the increment becomes 0.
							float percent = 1.0F / tables.size();
							progressIncrement = (int) (100.0F * percent);
						}
						Iterator	iter = tables.iterator();
							
						while (iter.hasNext())
						{
							String tname = (String) iter.next();
							
							addNode(mDatabase.getTable(tname),
								new DiagramNodeContext (0, 0, 0,
								true, false, false, false, true));
							// A cancel during loading removes every node added so far rather than
							// leaving a partial diagram.
							if (monitor.isCanceled()) {
								removeAllNodes();
								mSetupCancelled = true;
								return;
							}
							ProgressMonitorUtil.worked(monitor, progressIncrement);
						}

						// initNodes runs only after every table node has been added.
						initNodes();
	
					}
					catch (Throwable t)
					{
						LogMgr.getUnhandledExceptionLogger().error(t);
					}
				}
			}
			mSetupCompleted = true;
		}
		catch (Throwable t)
			{ LogMgr.getUnhandledExceptionLogger().error(t); }
		finally {
			if (conn != null)
				conn.getConnectionOpener().releaseConnection();
		}
		ProgressMonitorUtil.done(monitor);
	}
	
	private void setupNodesStateFile(String connectionName, String catalog, String schema)
	{
      File mainDir = new File(WideEnv.getEnv().getScratchFolder(), "dbStates");
      mainDir.mkdirs();
      // For connection dev, catalog sales and schema app, the file is dbStates/dev.sales.app; a
      // null or empty schema gives dev.sales.
      String statesFileName = connectionName + "." + catalog;
      if (schema != null && schema.length() > 0)
      	statesFileName += "." + schema;
      File statesFile = new File(mainDir, statesFileName);
      setNodesStateFile(statesFile);
	}	

	private void addLinks(ForeignKeyInfo fk)
	{
		try {
			DatabaseTableNode srcTableNode = (DatabaseTableNode)
				findNode(mDatabase.getTable(fk.getReferrerTableName()));
			DatabaseTableNode destTableNode = (DatabaseTableNode)	
				findNode(mDatabase.getTable(fk.getReferencedTableName()));
			assert (srcTableNode != null && destTableNode != null);
				
			// Referrer and referenced columns are paired by list position, giving one link per
			// pair.
			List sourceCols = fk.getReferrerColumnNames();
			List destCols = fk.getReferencedColumnNames();
			assert (sourceCols.size() == destCols.size());

			for (int i = 0; i < sourceCols.size(); i++)
			{
				String srcCol = (String) sourceCols.get(i);
				String destCol = (String) destCols.get(i);
		
				DatabaseColumnNode srcNode = (DatabaseColumnNode)
					findNode(srcTableNode.getTable().getColumn(srcCol));
				DatabaseColumnNode destNode = (DatabaseColumnNode)
					findNode(destTableNode.getTable().getColumn(destCol));
		
				DiagramLink link = createLinkFrom(srcNode,destNode, createReferenceContext (srcNode, 1));
				link.setJumpsOver(true);
				link.setAvoidsNodes(true);
			}
		}
		catch (Throwable e)
		{
			// Any failure is logged, and the remaining column pairs of this key are skipped.
			LogMgr.getUnhandledExceptionLogger().error(e);
		}
	}

	protected void createLinks()
	{
		// Without a model, for example after a failed lookup, no links are made.
		if (mDatabase == null)
			return;
		try {
			List tables = mDatabase.getTableNames(false);

			Iterator iter = tables.iterator();
			while (iter.hasNext()) {
				String tName = (String) iter.next();
				DatabaseTableNode tNode = (DatabaseTableNode)
					findNode(mDatabase.getTable(tName));
				// Only tables that have a node get their foreign keys drawn.
				if (tNode != null)
				{
					DatabaseTable table = tNode.getTable();
					List foreignKeys = table.getForeignKeys();
					
					if (foreignKeys == null || foreignKeys.size() == 0)	
						continue;

					Iterator iterFk = foreignKeys.iterator();
					while (iterFk.hasNext())
					{
						ForeignKeyInfo fk = (ForeignKeyInfo) iterFk.next();
						addLinks(fk);
					}					
				}

			}
		}
		catch (Throwable e)
		{
			LogMgr.getUnhandledExceptionLogger().error(e);
		}
	}
	
	/**
	 * Builds the node type for each object kind; objects that are neither tables nor columns get
	 * null.
	 */
	public DiagramNode createNode(Object obj, DiagramNodeContext context)
	{
		if (obj instanceof DatabaseTable)
			return (new DatabaseTableNode(this, context, (DatabaseTable) obj));
		else if (obj instanceof DatabaseColumn)
			return (new DatabaseColumnNode(this, context, (DatabaseColumn) obj));
		else
			{ assert (false); return (null); }
	}
	
	public Object getKey(Object obj)
	{
		if (obj instanceof DatabaseTable)
			return (((DatabaseTable) obj).getName());
		else if (obj instanceof DatabaseColumn)
		{
			DatabaseColumn col = (DatabaseColumn) obj;
			// Column keys include the table name, so ORDERS.ID and ITEMS.ID stay distinct.
			return (col.getTable().getName() + "." + col.getName());
		}
		else
			{ assert (false); return (null); }
	}
	
	public void select (DBItem item)
	{	
		DiagramNode node = null;
		// An incomplete or cancelled setup is rerun with the stored names, which shows the
		// progress dialog again.
		if (!mSetupCompleted)
			setupConnection(mConnectionName, mCatalog, mSchema);
		if (item instanceof DBTableItem)
			node = findNode(((DBTableItem)item).getDatabaseTable());
		else if (item instanceof DBColumnItem)
			node = findNode(((DBColumnItem) item).getDatabaseColumn());
		// With no matching node, the selection is left unchanged.
		if (node != null)
		setSelectedNode(node);
	}
	
	public boolean isSetupCancelled() {
		return mSetupCancelled;
	}
	
	/**
	 * Clears the cancel flag, which setup itself also clears when it starts.
	 */
	public void resetSetupCancelled() {
		mSetupCancelled = false;
	}
}
