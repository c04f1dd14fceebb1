/*
 * Places three labelled read-only combos for connection, catalog and schema on a toolbar and keeps
 * them in step with an IConnectionSetter. init creates the widgets, and build fills them from the
 * DBRootController tree and attaches listeners. A selection in any combo schedules a
 * setupConnection call followed by notifyChange through Display.asyncExec. Picking a connection or
 * a catalog also picks the first catalog and schema under it. connectionChanged repopulates and
 * reselects the combos when the change comes from elsewhere.
 */
package com.m7.wide.eclipse.database.xaminer;

import com.m7.wide.LogMgr;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.explorer.controller.DBConnection;
import com.m7.wide.database.explorer.controller.DBItem;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.eclipse.database.resources.ResourceKeys;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ConnectionChooser {
	/**
	 * Holds the current connection, catalog and schema names. The combos are filled and selected
	 * from these names, and every selection writes back through setupConnection.
	 */
	IConnectionSetter mConnSetter;
	private ToolBar mToolBar = null;
	private Combo mConnectionCombo;
	private Combo mCatalogCombo;
	private Combo mSchemaCombo;
	/**
	 * Each combo and its label sit in a composite that is the control of a SEPARATOR tool item.
	 * The item's width sets the room the group gets, and a width of 0 collapses the schema group.
	 */
	private ToolItem mConnSep;
	private Label mConnLabel;
	private ToolItem mCagtalogSep;
	private Label mCatalogLabel;
	private ToolItem mSchemaSep;
	private Label mSchemaComboLabel;

    /**
     * Must run once before connectionChanged, because it creates every widget and stores the
     * toolbar that connectionChanged packs.
     */
    public void init (ToolBar toolBar, IConnectionSetter connSetter) {
    	mConnSetter = connSetter;
    	mToolBar = toolBar;
        //Construct Connection group
        mConnSep = new ToolItem(toolBar, SWT.SEPARATOR);
        Composite composite = new Composite (toolBar, SWT.NONE);
        // A two-column grid with no spacing or margins places each label directly left of its
        // combo.
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 2;
        composite.setLayout(layout);
        mConnLabel = new Label(composite, SWT.NONE);
        // The trailing space separates the label from its combo. The catalog and schema labels
        // also get two leading spaces to set them apart from the previous group.
        mConnLabel.setText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "dbq.conn.label")+' '); 
        mConnectionCombo = new Combo(composite, SWT.READ_ONLY);
        mConnectionCombo.setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "dbq.conn.chooseconn"));
        // Sizes the composite to label plus combo, lets pack recompute it from the layout, and
        // gives the separator the packed width so the whole group is shown.
        composite.setSize(mConnectionCombo.getSize().x+mConnLabel.getSize().x, mConnectionCombo.getSize().y);
        composite.pack();
        mConnSep.setWidth(composite.getSize().x);
        mConnSep.setControl(composite);
        //Construct Catalog goup
        mCagtalogSep = new ToolItem(toolBar, SWT.SEPARATOR);
        composite = new Composite(toolBar, SWT.NONE);
        layout = new GridLayout();
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 2;
        composite.setLayout(layout);
        mCatalogLabel = new Label(composite, SWT.NONE);
        mCatalogLabel.setText("  "+DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "dbq.conn.db")+' '); 
        mCatalogCombo = new Combo(composite, SWT.READ_ONLY);
        mCatalogCombo.setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "dbq.conn.choosedb"));
        composite.setSize(mCatalogCombo.getSize().x+mCatalogLabel.getSize().x, mCatalogCombo.getSize().y);
        composite.pack();
        mCagtalogSep.setWidth(composite.getSize().x);
        mCagtalogSep.setControl(composite);
        //Construct Schema group
        mSchemaSep = new ToolItem(toolBar, SWT.SEPARATOR);
        composite = new Composite(toolBar, SWT.NONE);
        layout = new GridLayout();
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 2;
        composite.setLayout(layout);
        mSchemaComboLabel = new Label (composite, SWT.NONE);
        mSchemaComboLabel.setText("  "+DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "dbq.conn.schema")+' '); 
        mSchemaCombo = new Combo(composite, SWT.READ_ONLY);
        mSchemaCombo.setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "dbq.conn.chooseschema"));
        composite.setSize(mSchemaCombo.getSize().x+mSchemaComboLabel.getSize().x, mCatalogCombo.getSize().y);
        composite.pack();
        mSchemaSep.setWidth(composite.getSize().x);
        mSchemaSep.setControl(composite);

        build();
    }
    
    private void build () {
    	
    	// The connection list is filled before the listeners are added and before any selection,
    	// because selection uses indices into this list.
    	buildConnectionCombo();
    	
    	// chooser listeners 
    	mConnectionCombo.addSelectionListener (new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    		    // Reselecting the connection the setter already holds does nothing.
    		    final String newConn = mConnectionCombo.getItem(mConnectionCombo.getSelectionIndex());
    		    if (!newConn.equals(mConnSetter.getConnectionName())) {
    	        	DBConnection conn = DBRootController.getInstance().getRoot(newConn);
    	        	// The new connection's first child becomes the catalog and is cast to
    	        	// DatabaseItem. That catalog's first child becomes the schema only when it is
    	        	// a DatabaseItem; otherwise the schema stays null, which hides the schema
    	        	// combo. A connection with no children changes nothing.
    	        	DBItem[] dbs = conn.getChildren();
    	        	if (dbs != null && dbs.length > 0) {
    	        		String schema = null;
    	        		final DatabaseItem db = (DatabaseItem)dbs[0];
    	        		dbs = db.getChildren();
    	        		if (dbs != null && dbs.length > 0 && dbs[0] instanceof DatabaseItem)
    	        			schema = dbs[0].getName();
    	        		final String firstSchema = schema;
    	        		// The setter update runs later on the UI thread, after this selection
    	        		// event has returned. The names are captured in final locals for the
    	        		// Runnable.
    	        		Display.getDefault().asyncExec(new Runnable() {
		            		public void run () {
		            			mConnSetter.setupConnection(newConn, db.getName(), firstSchema);
		            			mConnSetter.notifyChange();
		            		}
		            	});
    	        	}
    		    }
    		}
    	});
    	
    	mCatalogCombo.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    		    final String newCatalog = mCatalogCombo.getItem(mCatalogCombo.getSelectionIndex());
    		    // Finds the chosen catalog among the current connection's children and takes its
    		    // first DatabaseItem child as the schema. The return ends the loop at the first
    		    // match. A name with no match changes nothing.
    		    if (!newCatalog.equals(mConnSetter.getCatalogName())) {
    		    	DBConnection conn = DBRootController.getInstance().getRoot(mConnSetter.getConnectionName());
    		    	DBItem[] items  = conn.getChildren();
    		    	for (int i = 0; i < items.length; i++) {
    		    		if (newCatalog.equals(items[i].getName())) {
    		    			String schema = null;
    		    			DBItem[] schemas = items[i].getChildren();
    		    			if (schemas != null && schemas.length > 0 && 
    		    				schemas[0] instanceof DatabaseItem)
    		    				schema = schemas[0].getName();
    		    			final String firstSchema = schema;
    		    			Display.getDefault().asyncExec(new Runnable() {
    		    				public void run () {
    		    					mConnSetter.setupConnection(mConnSetter.getConnectionName(), newCatalog, firstSchema);
    		    					mConnSetter.notifyChange();
    		    				}
    		    			});
    		    			return;
    		    		}
    		    	}
    		    }
    		}
    	});
    	
    	mSchemaCombo.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    		    final String newSchema = mSchemaCombo.getItem(mSchemaCombo.getSelectionIndex());
    		    // Only the schema changes. The connection and catalog names are read from the
    		    // setter when the Runnable runs.
    		    if (!newSchema.equals(mConnSetter.getSchemaName())) {
    		    	Display.getDefault().asyncExec(new Runnable() {
    		    		public void run() {
    		    			mConnSetter.setupConnection(mConnSetter.getConnectionName(), mConnSetter.getCatalogName(), newSchema);
    		    			mConnSetter.notifyChange();
    		    		}
    		    	});
    		    }
    		}
    	});

    	// init with the connection setter's current values
    	if (mConnSetter.getConnectionName() != null) {
    		// A connection is held open while the catalog and schema lists are read. The finally
    		// releases it on every path. Any failure is logged and leaves the combos partly
    		// filled. A name no longer stored has no connection and selects nothing.
    		DBConnection conn = DBRootController.getInstance().getRoot(mConnSetter.getConnectionName());
    		try {
    			if (conn != null)
    				conn.getConnectionOpener().getConnection();
    			buildCatalogsCombo();
    			// An out-of-range index leaves an SWT combo unselected, so a -1 from the index
    			// helpers selects nothing.
    			mConnectionCombo.select(getConnIndex(mConnSetter.getConnectionName()));
    			mCatalogCombo.select(getCatalogIndex(mConnSetter.getConnectionName(), mConnSetter.getCatalogName()));
    			if (mConnSetter.getSchemaName() != null) {
    				// The schema list is built only when the setter holds a schema. Otherwise the
    				// schema separator is collapsed to width 0.
    				buildSchemaCombo();
    				mSchemaCombo.select(getSchemaIndex(mConnSetter.getConnectionName(), mConnSetter.getCatalogName(), mConnSetter.getSchemaName()));
    			}
    			else
    				mSchemaSep.setWidth(0);
    		}
    		catch (Throwable t) {
    			LogMgr.getUnhandledExceptionLogger().error(t);
    		}
    		finally {
    			if (conn != null)
    				conn.getConnectionOpener().releaseConnection();
    		}
    	}
    	// Visibility follows the setter's schema name even when no connection is set, so a null
    	// schema hides both the schema label and its combo.
    	if (mConnSetter.getSchemaName() == null) {
    		mSchemaCombo.setVisible(false);
    		mSchemaComboLabel.setVisible(false);
    	}
    	else {
    		mSchemaCombo.setVisible(true);
    		mSchemaComboLabel.setVisible(true);
    	}
    }
    
    
    /**
     * Rebuilds the list from the roots in their returned order, so each item's index equals its
     * position in getRoots, which getConnIndex relies on. The extra 10 pixels pad the group before
     * packing, and the separator then takes the packed width.
     */
    private void buildConnectionCombo () {
    	DBRootController rootController = DBRootController.getInstance();
    	mConnectionCombo.removeAll();
    	DBItem[] items = rootController.getRoots();
    	for (int i = 0; i < items.length; i++) {
    		mConnectionCombo.add(items[i].getName());
    	}
    	mConnectionCombo.getParent().setSize(mConnectionCombo.getSize().x+mConnLabel.getSize().x+10, mConnectionCombo.getSize().y);
    	mConnectionCombo.getParent().pack();
    	mConnSep.setWidth(mConnectionCombo.getParent().getSize().x);
    }
    
    /**
     * Returns early when init has not yet created the combo. Lists every child of the setter's
     * connection in order, which matches getCatalogIndex's positions. With no connection set or
     * found, the combo is left empty but is still resized.
     */
    private void buildCatalogsCombo () {
    	if (mCatalogCombo == null)
    		return;
    	mCatalogCombo.removeAll();
    	
    	if (mConnSetter.getConnectionName() != null) {
	    	DBConnection conn = DBRootController.getInstance().getRoot(mConnSetter.getConnectionName());
	    	if (conn != null) {			    
			    DBItem[] items  = conn.getChildren();
			    for (int i = 0; i < items.length; i++) {  // databases/schemas
			    	mCatalogCombo.add(items[i].getName());
			    }		    
	    	}
    	}
    	mCatalogCombo.pack();
    	mCatalogCombo.getParent().setSize(mCatalogCombo.getSize().x+mCatalogLabel.getSize().x+10, mCatalogCombo.getSize().y);
    	mCatalogCombo.getParent().pack();
    	mCagtalogSep.setWidth(mCatalogCombo.getParent().getSize().x);
    }
    
    /**
     * Adds only the DatabaseItem children of the catalog the setter names. With at least one
     * schema, the label text is restored and the group is sized to fit. With none, the label is
     * cleared and the separator set to width 0, so the group takes no space.
     */
    private void buildSchemaCombo () {
    	if (mSchemaCombo == null)
    		return;
    	
    	mSchemaCombo.removeAll();
    	
    	if (mConnSetter.getConnectionName() != null) {
    		String catalog = mConnSetter.getCatalogName();
    		
	    	DBConnection conn = DBRootController.getInstance().getRoot(mConnSetter.getConnectionName());
	    	if (conn != null) {			    
			    DBItem[] items  = conn.getChildren();
			    for (int i = 0; i < items.length; i++) {  // databases/schemas
			    	if (catalog.equals(items[i].getName())) { // found
			    		DBItem[] schemas = items[i].getChildren();
			    		for (int j = 0; j < schemas.length; j++) {
			    			if (schemas[j] instanceof DatabaseItem)
			    				mSchemaCombo.add(schemas[j].getName());
			    		}
			    	}
			    }		    
	    	}
	    	if (mSchemaCombo.getItemCount() > 0) {
	        	mSchemaCombo.getParent().setSize(mSchemaCombo.getSize().x+mSchemaComboLabel.getSize().x+10, mSchemaCombo.getSize().y);
	        	mSchemaComboLabel.setText("  "+DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "dbq.conn.schema")+' '); 
	        	mSchemaCombo.getParent().pack();
	        	mSchemaSep.setWidth(mSchemaCombo.getParent().getSize().x);
	    	}
	    	else {
	        	mSchemaCombo.getParent().setSize(0,0);
	        	mSchemaComboLabel.setText("");
	        	mSchemaCombo.getParent().pack();
	        	mSchemaSep.setWidth(0);
	    	}
    	}
    }
    
    /**
     * Refreshes all three combos after an outside change. The connection combo is selected from
     * the setter's name, while the catalog and schema selections come from the arguments. The
     * setter's connection is held open during the rebuild and released in finally, and any
     * Throwable is logged.
     */
    public void connectionChanged (String connName, String catalogName, String schemaName) {
    	buildConnectionCombo();
    	DBConnection conn = DBRootController.getInstance().getRoot(mConnSetter.getConnectionName());
    	try {
	    	if (conn != null)
	    		conn.getConnectionOpener().getConnection();
	    	buildCatalogsCombo();
	    	if (mConnectionCombo != null) {
	    		int i = getConnIndex(mConnSetter.getConnectionName());
	    		if (i >= 0)
	    			mConnectionCombo.select(i);
	    	}
	    	if (mCatalogCombo != null)
	    		mCatalogCombo.select(getCatalogIndex(connName, catalogName));
	    	if (mSchemaCombo != null) {
	    		// A null schemaName hides the schema combo and label and collapses the separator.
	    		// Otherwise the list is rebuilt from the setter's catalog before the schema is
	    		// selected.
	    		boolean visible = schemaName != null;
	    		mSchemaCombo.setVisible (visible);
	    		mSchemaComboLabel.setVisible (visible);
	    		if (visible) {
	    			buildSchemaCombo();
	    			mSchemaCombo.select(getSchemaIndex(connName, catalogName, schemaName));
	    		}
	    		else
	    			mSchemaSep.setWidth(0);
	    	}
    	}
    	catch (Throwable t) {
    		LogMgr.getUnhandledExceptionLogger().error(t);
    	}
    	finally {
    		if (conn != null)
    			conn.getConnectionOpener().releaseConnection();
    	}
    	// Packs the toolbar so the new separator widths are applied to the layout.
    	mToolBar.pack();
    }

    /**
     * Returns the position of the matching DatabaseItem among all children of the named catalog.
     * Returns -1 when the connection, the catalog or the schema is not found.
     */
    private int getSchemaIndex(String connName, String catalogName, String schemaName) {
    	DBConnection conn = DBRootController.getInstance().getRoot(connName);
    	if (conn == null)
    		return -1;
    	DBItem[] catalogs = conn.getChildren();
    	for (int i = 0; i < catalogs.length; i++) {
    		if (catalogs[i].getName().equals(catalogName)) {
    			DBItem[] schemas = catalogs[i].getChildren();
    			for (int j = 0; j < schemas.length; j++) {
    				if (schemas[j] instanceof DatabaseItem && 
    						schemas[j].getName().equals(schemaName))
    					return j;
    			}
    		}
    	}
    	return -1;
    }
    /**
     * Gives the position of the named catalog among the connection's children, which is the order
     * buildCatalogsCombo adds them in. Returns -1 when the name is absent or the connection is
     * unknown.
     */
    private int getCatalogIndex(String connName, String name) {
    	DBConnection conn = DBRootController.getInstance().getRoot(connName);
    	if (conn == null)
    		return -1;
    	DBItem[] catalogs = conn.getChildren();
    	for (int i = 0; i < catalogs.length; i++) {
    		if (catalogs[i].getName().equals(name))
    			return i;
    	}
    	return -1;
    }
    
    /**
     * Gives the position in getRoots, the order buildConnectionCombo uses. For roots A, B and C,
     * the name "C" gives 2, and an unknown name gives -1.
     */
    private int getConnIndex(String connName) {
		DBItem[] roots = DBRootController.getInstance().getRoots();
		for (int i = 0; i < roots.length; i++) {
			if (roots[i].getName().equals(connName))
				return i;
		}
		return -1;
	}
    
}
