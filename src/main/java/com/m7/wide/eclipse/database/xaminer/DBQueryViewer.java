/*
 * Provides an editor page that runs SQL typed by the user against one chosen connection, catalog
 * and schema, and shows the rows in a sortable table. The top of a vertical sash holds a toolbar
 * and an SQL source viewer. The bottom holds a table viewer fed by SqlContentProvider.
 * setupConnection resolves the connection names to a Database model through DBRootController,
 * stores the names in the DbXaminerEditorInput and clears the result table. executeSql and the
 * query methods borrow a connection from that model, hand a ConnQuery to the content provider, and
 * rebuild the table columns from the provider's headers. The record actions read the selected row
 * and the current query back through getSelectedRecord, getCurrentSqlQuery and getHeaders.
 */
package com.m7.wide.eclipse.database.xaminer;

import com.m7.util.StringUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.edit.RecordCreator;
import com.m7.wide.database.edit.RecordEditor;
import com.m7.wide.database.explorer.controller.DBColumnItem;
import com.m7.wide.database.explorer.controller.DBConnection;
import com.m7.wide.database.explorer.controller.DBItem;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.eclipse.database.explorer.DatabaseOutlineView;
import com.m7.wide.eclipse.database.explorer.DeleteRecordAction;
import com.m7.wide.eclipse.database.explorer.EditRecordAction;
import com.m7.wide.eclipse.database.explorer.ExecuteSQLAction;
import com.m7.wide.eclipse.database.explorer.NewRecordAction;
import com.m7.wide.eclipse.database.resources.ResourceKeys;
import com.m7.wide.eclipse.database.source.SQLEditorSourceViewerConfiguration;
import com.m7.wide.license.LicenseMgr;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

/**
 * This class is the main sql viewer
 */
public class DBQueryViewer extends EditorPart implements IConnectionSetter {

    /**
     * Splits the part vertically, with the SQL editor above and the results table below.
     */
    private SashForm mSashForm;

    private SourceViewer mSourceViewer;

    /**
     * Rows are Lists, one element per column, in the order of the content provider's headers.
     */
    private TableViewer mTableViewer;

    
    /**
     * Holds the connection chooser and the action buttons; it is updated after key presses,
     * selection changes and executions so that button enablement follows.
     */
    private ToolBar mToolbar;

    private ConnectionChooser mConnectionChooser;

    // the sort arrows of the shown result, disposed when the next result or the viewer goes
    private Image mImgAsc, mImgDesc;

    private boolean mInstallUndo;

    /**
     * Property id fired by notifyChange so listeners on this part learn that its input changed.
     */
    public static final int INPUT_CHANGED = 8424;

    private EditingActions mEditingActions;

    private SQLEditorSourceViewerConfiguration mSourceConfig;

    /**
     * Set by setupConnectionBusy before the lookup, so it is non-null whenever a name was given,
     * even if no connection root was found; SyncAction reads it.
     */
    String mConnectionName;

    /**
     * Model of the chosen catalog or schema; null until setupConnectionBusy finds a matching item.
     * executeSql and both query methods use it without a null check, so they need a resolved
     * connection.
     */
    Database mDatabase;

    /**
     * Created lazily by getAdapter and reused for every later request.
     */
    private ResultSetPropertySourceProvider mPropertySourceProvider;
    /**
     * Kept as fields so the table's selection listener can re-evaluate their enablement.
     */
    private EditRecordAction mEditRecAction;
    private DeleteRecordAction mDeleteRecAction;
  

    /**
     * Saving does nothing and isDirty is always false, so the workbench never asks to save this
     * part.
     */
    public void doSave(IProgressMonitor monitor) {
        return;
    }

    public void doSaveAs() {
        return;
    }

    /**
     * The input must be a DbXaminerEditorInput, because it is cast without a check.
     * setupConnection runs here, before createPartControl, so the widgets are still null at this
     * point. The reconfigure and clear steps in setupConnectionBusy are therefore skipped, and
     * createSQLSourceViewer applies mDatabase instead.
     */
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        setSite(site);
        setInput(input);
        setTitle("DB query");

        DbXaminerEditorInput xaminerInput = (DbXaminerEditorInput) input;
        setupConnection(xaminerInput.getConnectionName(), xaminerInput.getCatalogName(), xaminerInput.getSchemaName());
         
    }


    public boolean isDirty() {
        return false;
    }

    public boolean isSaveAsAllowed() {
        return false;
    }


    public void createPartControl(Composite parent) {
       
         // When the license feature is missing, no controls are built, so every widget field stays
         // null.
         if (!LicenseMgr.hasFeature("bbb")) {
            // error
            return;
        }

        mSashForm = new SashForm(parent, SWT.NO_BACKGROUND);
        mSashForm.setOrientation(SWT.VERTICAL);

        createSQLSourceViewer(mSashForm);
        
        
        createTableViewer(mSashForm);
          
        
        
        // Gives the editor a quarter of the height and the results three quarters.
        mSashForm.setWeights(new int[] { 25, 75 });
    }

    
    
    
    /**
     * Returns the text of the last ConnQuery given to the content provider, or null when there is
     * no table viewer, no provider or no query yet. The record editor derives the target table
     * from this text.
     */
    public String getCurrentSqlQuery() {
        if (mTableViewer == null || mTableViewer.getContentProvider() == null) {
            return null;
        }
        SqlContentProvider contentProvider = (SqlContentProvider) mTableViewer.getContentProvider();
        if (contentProvider.mConnQuery != null) {
            return contentProvider.mConnQuery.mQuery;
        }
        return null;
    }
    
    
    /**
     * Returns the row only when exactly one row is selected. A multi-row selection gives null, so
     * edit and delete act on single rows only.
     */
    public List getSelectedRecord() {
        if (mTableViewer == null) {
            return null;
        }
        IStructuredSelection sel = (IStructuredSelection) mTableViewer.getSelection();
        if (sel == null || sel.size() != 1) {
            return null;
        }
        
        return (List) sel.getFirstElement();
    }
    
    
    /**
     * Column names in the same order as the row Lists; needs the content provider set by
     * createTableViewer.
     */
    public String[] getHeaders() {
         
        if (mTableViewer != null) {
            return ((SqlContentProvider) mTableViewer.getContentProvider()).getHeaderFields();
        }
        return null;
    }
    
  
    

    private void createSQLSourceViewer(Composite parent) {
        int styles = SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL;

        parent.setLayout(new FillLayout());

        Composite myParent = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 2;
        layout.horizontalSpacing = 2;
        layout.marginWidth = 2;
        layout.marginHeight = 2;
        myParent.setLayout(layout);

        // Buttons are laid out left to right: the connection chooser, then sync, execute, new,
        // edit and delete, each preceded by a 20-pixel separator.
        ToolBar toolBar = new ToolBar(myParent, SWT.FLAT);

        mConnectionChooser = new ConnectionChooser();
        mConnectionChooser.init(toolBar, this);

        mEditRecAction = new EditRecordAction(this);
        mDeleteRecAction = new DeleteRecordAction(this);
        ActionContributionItem execSql = new ActionContributionItem(new ExecuteSQLAction(this));
        ActionContributionItem newRec = new ActionContributionItem(new NewRecordAction(this));
        ActionContributionItem editRec = new ActionContributionItem(mEditRecAction);
      
        ActionContributionItem syncAction = new ActionContributionItem(new SyncAction());
        ActionContributionItem delRowAction = new ActionContributionItem(mDeleteRecAction);
        ToolItem sep = new ToolItem(toolBar, SWT.SEPARATOR);
        sep.setWidth(20);
        syncAction.fill(toolBar, -1);
        sep = new ToolItem(toolBar, SWT.SEPARATOR);
        sep.setWidth(20);
        execSql.fill(toolBar, -1);
        sep = new ToolItem(toolBar, SWT.SEPARATOR);
        sep.setWidth(20);
        newRec.fill(toolBar, -1);
        sep = new ToolItem(toolBar, SWT.SEPARATOR);
        sep.setWidth(20);
        editRec.fill(toolBar, -1);
        sep = new ToolItem(toolBar, SWT.SEPARATOR);
        sep.setWidth(20);
        delRowAction.fill(toolBar, -1);
        
        mToolbar = toolBar;
        
        // Makes the source viewer fill all the space left under the toolbar.
        GridData gid = new GridData();
        gid.grabExcessVerticalSpace = true;
        gid.grabExcessHorizontalSpace = true;
        gid.verticalAlignment = GridData.FILL;
        gid.horizontalAlignment = GridData.FILL;
        
        mSourceViewer = new SourceViewer(myParent, null, styles);
        mSourceConfig = new SQLEditorSourceViewerConfiguration();
        // Picks up a database resolved in init before the viewer existed, so completion knows the
        // schema from the start.
        if (mDatabase != null) {
            mSourceConfig.setDatabase(mDatabase);
        }
        mSourceViewer.configure(mSourceConfig);
        mSourceViewer.setDocument(new Document());
        mSourceViewer.getControl().setLayoutData(gid);
        mEditingActions = new EditingActions(mSourceViewer, this);

        // Both text listeners reach the action bar contributor through the multi-page editor that
        // hosts this site, so the part must be embedded in a MultiPageEditorSite.
        mSourceViewer.getTextWidget().addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                IEditorActionBarContributor c = ((MultiPageEditorSite) getEditorSite())
                        .getMultiPageEditor().getEditorSite().getActionBarContributor();
                mEditingActions.updateEditActions(c);
            }
        });

        mSourceViewer.getTextWidget().addVerifyKeyListener(new VerifyKeyListener() {

            public void verifyKey(VerifyEvent event) {
                IEditorActionBarContributor c = ((MultiPageEditorSite) getEditorSite())
                        .getMultiPageEditor().getEditorSite().getActionBarContributor();
                mEditingActions.updateEditActions(c);

                // The state mask must be exactly Ctrl, so Ctrl+Shift+Enter does not match. Setting
                // doit to false keeps the key from inserting a newline, and key code 32, the space
                // character, from inserting a space.
                if (event.stateMask == SWT.CTRL && event.keyCode == SWT.CR) {
                    event.doit = false;
                    new ExecuteSQLAction(DBQueryViewer.this).run();
                } else if (event.stateMask == SWT.CTRL && event.keyCode == 32) {
                    event.doit = false;
                    mSourceConfig.getContentAssistant(mSourceViewer).showPossibleCompletions();
                }
                mToolbar.update();
            }
        });
               
        myParent.pack();
        toolBar.pack();
        toolBar.update();
         
         
    }

    private void createTableViewer(Composite parent) {
       
        mTableViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        // The provider runs queries and supplies the headers that executeSql turns into columns.
        mTableViewer.setContentProvider(new SqlContentProvider(mTableViewer));
        mTableViewer.setLabelProvider(new SqlLabelProvider());
        mTableViewer.getTable().setHeaderVisible(true);
        mTableViewer.getTable().setLinesVisible(true);
        mTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                 
                if (mEditRecAction != null) {
                    // Pushes the value computed by isEnabled into the action's stored state, so
                    // the toolbar button follows the new selection.
                    mEditRecAction.setEnabled(mEditRecAction.isEnabled());
                }
                
                if (mDeleteRecAction != null) {
                  mDeleteRecAction.setEnabled(mDeleteRecAction.isEnabled());
                }
                mToolbar.update();
            }

        });
        
        // A double-click or Enter on a row opens the record editor, but only when the edit action
        // allows it.
        mTableViewer.addOpenListener(new IOpenListener() {

            public void open(OpenEvent event) {
                 if (mEditRecAction != null && mEditRecAction.isEnabled()) {
                     mEditRecAction.run();
                 }
            }
            
        });
        
        // Publishes the result rows as this part's selection, for example to the properties view.
        getSite().setSelectionProvider(new ResultSelectionProvider(mTableViewer));
        
    }

    public void setFocus() {
        try {
            // Inside a multi-page editor, the actions go to the outer editor's contributor,
            // because the nested site's own contributor is not the one shown. Any failure is
            // logged so that focusing never throws.
            if (getEditorSite() instanceof MultiPageEditorSite) {
                mEditingActions.install(((MultiPageEditorSite) getEditorSite())
                        .getMultiPageEditor().getEditorSite().getActionBarContributor());
            } else {
                mEditingActions.install(getEditorSite().getActionBarContributor());
            }
        } catch (Throwable t) {
            LogMgr.getUnhandledExceptionLogger().error(t);
        }
    }

    /**
     * A DatabaseItem whose parent is also a DatabaseItem is a schema. Schema S under catalog C
     * gives catalog C and schema S, while catalog C itself gives catalog C and a null schema.
     */
    public void setupConnection(DatabaseItem db) {
        final String connName = db.getConnInfoName();
        final String catalogName = (db.getParent() instanceof DatabaseItem) ? ((DatabaseItem) db
                .getParent()).getName() : db.getName();
        final String schemaName = (db.getParent() instanceof DatabaseItem) ? db.getName() : null;
        setupConnection(connName, catalogName, schemaName);
    }

    public void setupConnection(final String connName, final String catalogName,
            final String schemaName) {
        // Runs synchronously on the calling thread and shows a busy cursor while the connection is
        // opened and its tree walked.
        BusyIndicator.showWhile(null, new Runnable() {

            public void run() {
                setupConnectionBusy(connName, catalogName, schemaName);
            }
        });

    }

    /**
     * Resets the connection name and database first, so a failed lookup leaves mDatabase null and
     * SyncAction disabled.
     */
    private void setupConnectionBusy(String connName, String catalogName, String schemaName) {
        mConnectionName = null;
        mDatabase = null;
        ConnectionOpener opener = null;
        try {

            if (connName != null) {
                mConnectionName = connName;
                DBConnection conn = DBRootController.getInstance().getRoot(mConnectionName);
                if (conn != null) {
                    opener = conn.getConnectionOpener();
                    // Opens a connection before the child items are read; the finally block
                    // releases it through the same opener.
                    opener.getConnection();

                    DBItem dbs[] = conn.getChildren();
                    for (int i = 0; i < dbs.length; i++) {
                        // Matches the catalog by exact, case-sensitive name. Only the first match
                        // is used, because of the break below.
                        if (dbs[i].getName().equals(catalogName)) {
                            if (schemaName != null) {
                                DBItem[] schemas = dbs[i].getChildren();
                                for (int j = 0; j < schemas.length; j++) {
                                    if (schemas[j] instanceof DatabaseItem
                                            && schemas[j].getName().equals(schemaName)) {
                                        mDatabase = ((DatabaseItem) schemas[j]).getModel();
                                        if (mDatabase != null && mSourceViewer != null) {
                                            // Gets a fresh configuration for the new database; the
                                            // hyperlink manager field is cleared before configure
                                            // is called again on the already configured viewer.
                                            mSourceConfig = new SQLEditorSourceViewerConfiguration();
                                            mSourceConfig.setDatabase(mDatabase);
                                            nullifyHyperlinkPersenter();
                                            mSourceViewer.configure(mSourceConfig);
                                            // Only the schema branch also replaces the document,
                                            // clearing the typed SQL; the catalog branch keeps the
                                            // document.
                                            mSourceViewer.setDocument(new Document());
                                        }
                                        break;
                                    }
                                }
                            } else {
                                mDatabase = ((DatabaseItem) dbs[i]).getModel();
                                if (mDatabase != null && mSourceViewer != null) {
                                    mSourceConfig = new SQLEditorSourceViewerConfiguration();
                                    mSourceConfig.setDatabase(mDatabase);
                                    nullifyHyperlinkPersenter();
                                    mSourceViewer.configure(mSourceConfig);
                                }
                            }
                            break;
                        }
                    }
                }

            }
            // The input is updated even when no database was found, so the getters below always
            // return the last requested names.
            DbXaminerEditorInput input = (DbXaminerEditorInput) getEditorInput();
            input.setConnectionName(connName);
            input.setCatalogName(catalogName);
            input.setSchemaName(schemaName);

            if (mConnectionChooser != null) {
                mConnectionChooser.connectionChanged(connName, catalogName, schemaName);
            }

            if (mTableViewer != null) {
                // Drops the old rows, the provider's query, the columns and the sorter, so no
                // result from the previous connection stays on screen.
                mTableViewer.getTable().removeAll();
                ((SqlContentProvider) mTableViewer.getContentProvider()).setConnQuery(null, true);
                
                // remove all columns and their listeners
                TableColumn[] cols = mTableViewer.getTable().getColumns();
                for (int i = 0; i < cols.length; i++) {
                    cols[i].dispose();
                }
                
                mTableViewer.setSorter(null);
                clearText();
            }

        } catch (Throwable t) {
            LogMgr.getUnhandledExceptionLogger().error(t);
        } finally {
            if (opener != null) {
                opener.releaseConnection();
            }
        }
    }

    /**
     * Sets the field named fHyperlinkManager in SourceViewer's superclass to null by reflection.
     * Any failure, such as a missing field or denied access, is ignored so that reconfiguring
     * still goes ahead.
     */
    private void nullifyHyperlinkPersenter() {
        try {
            // nullify underline idea
            Field f = mSourceViewer.getClass().getSuperclass().getDeclaredField(
                    "fHyperlinkManager");
            f.setAccessible(true);
            f.set(mSourceViewer, null);
        } catch (Throwable t) {
        }
    }

    /**
     * Lists every column explicitly instead of using '*'. For columns ID and NAME of table T, the
     * query is "select ID,NAME from " plus the qualified name of T. If the column names cannot be
     * read, the error is logged and nothing runs.
     */
    public void query(DBTableItem tableItem) {
        String table = tableItem.getName();
        List colNames = null;
        try {
            colNames = tableItem.getDatabaseTable().getColumnNames();
            
        } catch (SQLException e) {
            LogMgr.getUnhandledExceptionLogger().error(e);
            return;
        }
        String query = "select " + StringUtil.listToStr(colNames, ",") + " from " + mDatabase.qualifiedTableName(table);
        executeSql(query, true);
    }

    /**
     * The column item's parent must be a DBTableItem. The column name is quoted by the database,
     * giving "select distinct(<quoted col>) from <qualified table>".
     */
    public void query(DBColumnItem colItem) {
        String table = ((DBTableItem) colItem.getParent()).getName();
        String query = "select distinct(" + mDatabase.quote(colItem.getName()) + ") from "
                + mDatabase.qualifiedTableName(table);
        executeSql(query, true);
    }

    /**
     * Runs one statement and rebuilds the whole table around its result. When insertInToTextView
     * is true, the statement also replaces the editor text and is selected. The connection is
     * released in finally only if it was obtained, and any error is logged instead of thrown.
     */
    private void executeSql(String query, boolean insertInToTextView) {
        Connection conn = null;
        SqlContentProvider.ConnQuery connQuery;
        TableColumn column;
        TableColumn[] cols;
        
        try {
            conn = mDatabase.getConnectionOpener().getConnection();
            connQuery = new SqlContentProvider.ConnQuery(conn, query, getConnectionName(), getCatalogName(), getSchemaName());
            mTableViewer.getTable().removeAll();
            
            SqlContentProvider contentProvider = (SqlContentProvider) mTableViewer.getContentProvider();
            // The provider receives the query before the columns are built, because the header
            // names come from it.
            contentProvider.setConnQuery(connQuery, true);
            
            // remove all columns and their listeners
            cols = mTableViewer.getTable().getColumns();
            for (int i = 0; i < cols.length; i++) {
                cols[i].dispose();
            }
            
            mTableViewer.setSorter(null);
            
            // A fresh layout each time, so column data from the previous result does not pile up.
            TableLayout tableLayout = new TableLayout();
            mTableViewer.getTable().setLayout(tableLayout);

            
            // Both arrow images are made once per execution and shared by every header click of
            // this result. The previous result's pair, whose columns are gone, is disposed first.
            disposeSortImages();
            mImgAsc = ImageDescriptor.createFromFile(ResourceKeys.baseClass(), "asc.gif").createImage();
            mImgDesc = ImageDescriptor.createFromFile(ResourceKeys.baseClass(), "desc.gif").createImage();
            
            final Image ascendingImage = mImgAsc;
            final Image descendingImage = mImgDesc;
            
            SelectionListener headerListener = new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Clicking a new column sorts it ascending. Clicking the sorted column again
                    // flips the direction, and the arrow follows the value returned by
                    // reverseDirection. For example, clicking column 2 twice gives ascending and
                    // then the reverse.
                    int column = mTableViewer.getTable().indexOf((TableColumn) e.widget);
                    ResultSetSorter sorter = (ResultSetSorter) mTableViewer.getSorter();
                    if (sorter == null || !(sorter instanceof ResultSetSorter)) {
                        sorter = new ResultSetSorter();
                    }
                    if (column == sorter.getSortColumn()) {
                        boolean asc = sorter.reverseDirection();
                        if (asc) {
                            ((TableColumn) e.widget).setImage(ascendingImage);
                        } else {
                            ((TableColumn) e.widget).setImage(descendingImage);
                        }
                    } else {
                        sorter.setSortColumn(column);
                        ((TableColumn) e.widget).setImage(ascendingImage);
                    }
                    
                    // remove any other icons
                    TableColumn[] columns = mTableViewer.getTable().getColumns();
                    for (int i = 0; i < columns.length; i++) {
                        if (i != column) {
                            columns[i].setImage(null);
                        }
                    }
                    
                    // When the viewer already holds this sorter, setSorter is followed by an
                    // explicit refresh so the changed column or direction shows.
                    boolean newSorter = mTableViewer.getSorter() != sorter;
                    mTableViewer.setSorter(sorter);
                    if (!newSorter) {
                        mTableViewer.refresh();
                    }
                }
            };
            
            for (int i = 0; i < contentProvider.getHeaders().length; i++) {
                column = new TableColumn(mTableViewer.getTable(), SWT.NONE);
                column.setText(contentProvider.getHeaders()[i]);
                // Equal weights of 100 give every column the same share of the table width.
                tableLayout.addColumnData(new ColumnWeightData(100));
                column.addSelectionListener(headerListener);
            }
            
            
            
            mTableViewer.setColumnProperties(contentProvider.getHeaders());
            mTableViewer.getTable().getColumnCount();
        
            // Setting the ConnQuery as input makes the provider supply its rows to the viewer.
            mTableViewer.setInput(connQuery);
            mTableViewer.refresh();
           
            mTableViewer.getTable().layout(true);
             
            if (insertInToTextView) {
                mSourceViewer.getTextWidget().setText(query);
                mSourceViewer.getTextWidget().selectAll();
            }
        } catch (Throwable e) {
            LogMgr.getUnhandledExceptionLogger().error(e);
        } finally {
            if (conn != null) {
                mDatabase.getConnectionOpener().releaseConnection();
            }
        }
        // Runs even after a failure, so the toolbar's enablement follows whatever state the table
        // is now in.
        mToolbar.update();
    }

    /**
     * Called before new arrow images are made and when the part is disposed, so each pair is freed
     * once it is replaced.
     */
    private void disposeSortImages() {
        if (mImgAsc != null) {
            mImgAsc.dispose();
            mImgDesc.dispose();
        }
    }

    public void dispose() {
        disposeSortImages();
        super.dispose();
    }

    /**
     * Runs the editor text. A single statement goes through executeSql without rewriting the text.
     * Several statements share one borrowed connection and are passed in order to the provider.
     * The loop stops at the first one for which setConnQuery returns false, and the table then
     * shows the provider's headers with the last statement tried as input.
     */
    public void executeSql() {
        String sql = mSourceViewer.getTextWidget().getText();
        if (sql == null || sql.length() <= 0) {
            return;
        }

        List queries = getQueries(sql);
        if (queries != null && queries.size() == 1) {
            String oneSql = (String) queries.get(0);
            if (oneSql != null && oneSql.length() > 0) {
                executeSql(oneSql, false);
            }
        } else if (queries != null && queries.size() > 1) {
            // multi-queries
            SqlContentProvider.ConnQuery connQuery, last = null;
            Connection conn = null;
            try {
                SqlContentProvider contentProvider = (SqlContentProvider) mTableViewer.getContentProvider();

                conn = mDatabase.getConnectionOpener().getConnection();

                for (int i = 0; i < queries.size(); i++) {
                    String oneSql = (String) queries.get(i);
                    connQuery = new SqlContentProvider.ConnQuery(conn, oneSql, getConnectionName(), getCatalogName(),
                            getSchemaName());
                    // Only leading control characters below a space are stripped, and only to
                    // decide whether to skip the statement. connQuery was built before this and keeps the
                    // unstripped text. A lone "\n" left after the final ';' is skipped here.
                    for (; oneSql.length() > 0 && oneSql.charAt(0) < ' '; oneSql = oneSql
                            .substring(1))
                        ;
                    if (oneSql.length() > 0) {
                        // The false flag differs from the single-statement path; the provider's
                        // boolean result decides whether later statements still run.
                        boolean result = contentProvider.setConnQuery(connQuery, false);
                        // Set before the result is checked, so a failing statement still becomes
                        // the table input.
                        last = connQuery;
                        if (!result) {
                            break;
                        }
                    }
                }
                TableColumn column;
                TableColumn[] cols;
                // remove all columns and their listeners
                cols = mTableViewer.getTable().getColumns();
                for (int i = 0; i < cols.length; i++) {
                    cols[i].dispose();
                }
                
                // Unlike the single-statement path, no header listener or sort image is set up for
                // these columns.
                mTableViewer.setSorter(null);
                
                TableLayout tableLayout = new TableLayout();
                for (int i = 0; i < contentProvider.getHeaders().length; i++) {
                    column = new TableColumn(mTableViewer.getTable(), SWT.NONE);
                    column.setText(contentProvider.getHeaders()[i]);
                    tableLayout.addColumnData(new ColumnWeightData(100));
                }
                mTableViewer.setColumnProperties(contentProvider.getHeaders());
                mTableViewer.getTable().setLayout(tableLayout);
                // If every statement was blank after stripping, the input is not changed and the
                // table is only refreshed.
                if (last != null) {
                    mTableViewer.setInput(last);
                }
                mTableViewer.refresh();
                mTableViewer.getTable().layout(true);
            } catch (Throwable e) {
                LogMgr.getUnhandledExceptionLogger().error(e);
            } finally {
                if (conn != null) {
                    mDatabase.getConnectionOpener().releaseConnection();
                }
            }
        }
    }

    /**
     * Splits on semicolons outside quotes. For "select 1; select ';'", the first ';' ends "select
     * 1". The ';' inside the single quotes is kept, so the result is two statements, the second
     * being " select ';'". Empty input gives null, and a lone ";" gives one empty string, which
     * the caller skips.
     */
    private List getQueries(String sql) {
        List queries = new ArrayList();
        if (sql == null || sql.length() <= 0) {
            return null;
        }
        // The true flag returns the delimiters as tokens, so quotes and semicolons can be tracked
        // one by one.
        StringTokenizer st = new StringTokenizer(sql, "\"\';", true);
        String oneSql = "", quote = "";
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (s.equals(";") && quote.length() == 0) {
                queries.add(oneSql);
                oneSql = "";
            } else {
                // A quote character opens a span when none is open, and the same kind closes it.
                // Semicolons seen while a span is open are kept as text.
                boolean isQuote = s.equals("\"") || s.equals("\'");
                // A quote of the other kind inside an open span is copied as text and leaves the
                // state unchanged.
                if (isQuote && (quote.length() == 0 || quote.equals(s))) {
                    quote = quote.length() == 0 ? s : "";
                }
                oneSql += s;
            }
        }
        // The text after the last ';' is added only when it is not blank, so a trailing ';' (even
        // followed by a line break) adds no empty statement.
        if (oneSql.trim().length() > 0) {
            queries.add(oneSql);
        }
        return queries;
    }

    public void clearText() {
        mSourceViewer.getTextWidget().setText("");
    }

    /**
     * Does nothing; no marker position is mapped into the editor.
     */
    public void gotoMarker(IMarker marker) {
        // the error position if any
    }

    /**
     * These getters read the names that setupConnectionBusy wrote into the editor input.
     */
    public String getConnectionName() {
        return ((DbXaminerEditorInput) getEditorInput()).getConnectionName();
    }

    public String getCatalogName() {
        return ((DbXaminerEditorInput) getEditorInput()).getCatalogName();
    }

    public String getSchemaName() {
        return ((DbXaminerEditorInput) getEditorInput()).getSchemaName();
    }
    
    public void notifyChange() {
        firePropertyChange(INPUT_CHANGED);
    }

    /**
     * Picks a default table from the current query. When there is no query, it uses the explorer
     * selection instead: a table, or the table that owns a selected column.
     */
    public void newRecord() {
        DatabaseOutlineView view = DatabaseOutlineView.getDBExplorer();
        String defaultTableName = getDefautltQuerytable();
        if (view != null && defaultTableName == null) {
            DBItem item = view.getSelectedItem();
            if (item instanceof DBTableItem) {
                defaultTableName = ((DBTableItem) item).getName();
            } else if (item instanceof DBColumnItem) {
                defaultTableName = ((DBTableItem) item.getParent()).getName();
            }
        }
        RecordCreator creator = new RecordCreator(getConnectionName(), getCatalogName(),
                getSchemaName(), defaultTableName);
        // A null map means no record was created, so nothing changes.
        Map newRec = creator.createRecord();
        if (newRec != null) {
            // there is new record
            String sql = getCurrentSqlQuery();
            RecordEditor editor = new RecordEditor(getConnectionName(), getCatalogName(),
                    getSchemaName(), sql);
            DBTableItem dbtableItem = editor.getDBTable();
            // The new row is added to the results only when the current query reads the same
            // table, compared without case, that the record was created in. Otherwise the table is
            // left as is.
            if (dbtableItem != null && dbtableItem.getName().equalsIgnoreCase(creator.getCreateIntable())) {
                // props are valid

                List list = editor.convertToList(newRec, getHeaders());
                if (list != null) {
                    // then its ok to add
                    mTableViewer.add(list);
                  
                    // Selects the added row so it is visible as the current record.
                    mTableViewer.setSelection(new StructuredSelection(new Object[]{list})); 
                }

            }

        }
    }
    /**
     * Returns the table the current query reads, as resolved by RecordEditor, or null when there
     * is no query or no single table can be found.
     */
    private String getDefautltQuerytable() {
        String sql = getCurrentSqlQuery();
        if (sql != null) {
            RecordEditor editor = new RecordEditor(getConnectionName(), getCatalogName(),
                    getSchemaName(), sql);
            DBTableItem dbtableItem = editor.getDBTable();
            if (dbtableItem != null) {
                return dbtableItem.getName();
            }
        }
        return null;
    }

     

    public void editRecord() {
        List rec = getSelectedRecord();
        if (rec != null) {
            String sql = getCurrentSqlQuery();
            RecordEditor editor = new RecordEditor(getConnectionName(), getCatalogName(),
                    getSchemaName(), sql);
            String[] headers = getHeaders();
            // Builds the values that identify the selected row. A null or empty map means the row
            // cannot be addressed, and an error box is shown instead of an editor.
            Map uniqueRecord = editor.getRecordToEdit(rec, headers);
            if (uniqueRecord != null && uniqueRecord.size() > 0) {
                // then cool
                Map newrecord = editor.edit(uniqueRecord);
                // A null result from edit means nothing was changed; otherwise the row List is
                // updated in place and only that row is refreshed.
                if (newrecord != null) {
                    // then should update
                    editor.update(rec, headers, newrecord);
                    mTableViewer.refresh(rec);
                }
            } else {
                MessageBox msg = new MessageBox(getSite().getShell(), SWT.OK | SWT.ICON_ERROR | SWT.APPLICATION_MODAL);
                msg.setText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
                        "edit.record.title"));
                msg.setMessage(DatabaseResourceUtil.getInstance().getMessage(
                        ResourceKeys.baseName(), "edit.error.cannotedit"));
                msg.open();
            }
        }
    }

    /**
     * Asks for confirmation, then removes the row from the table only when the delete reports
     * success. A row that cannot be identified shows the edit error message under the delete
     * title.
     */
    public void deleteRecord() {
        List rec = getSelectedRecord();
        
        if (rec != null) {
            String sql = getCurrentSqlQuery();
            RecordEditor editor = new RecordEditor(getConnectionName(), getCatalogName(),
                    getSchemaName(), sql);
            String[] headers = getHeaders();
            Map uniqueRecord = editor.getRecordToEdit(rec, headers);
            if (uniqueRecord != null && uniqueRecord.size() > 0) {
                // then cool
                
                MessageBox msg = new MessageBox(getSite().getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION | SWT.APPLICATION_MODAL);
                msg.setMessage(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "delete.makesure"));
                msg.setText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "delete.record.title"));
                if (msg.open() == SWT.YES) {
                    boolean deleted = editor.delete(uniqueRecord);
                    if (deleted) {
                        mTableViewer.remove(rec);
                    }
                }
            } else {
                MessageBox msg = new MessageBox(getSite().getShell(), SWT.OK | SWT.ICON_ERROR | SWT.APPLICATION_MODAL);
                msg.setText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
                        "delete.record.title"));
                msg.setMessage(DatabaseResourceUtil.getInstance().getMessage(
                        ResourceKeys.baseName(), "edit.error.cannotedit"));
                msg.open();
            }
        }
    }
    
    
    /**
     * Gives the properties view a provider tied to the results table; other adapter types go to
     * EditorPart.
     */
    public Object getAdapter(Class adapter) {
        if (adapter.equals(IPropertySourceProvider.class)) {
            if (mPropertySourceProvider == null) {
                mPropertySourceProvider = new ResultSetPropertySourceProvider(mTableViewer);
            }
            return mPropertySourceProvider;
        }
        return super.getAdapter(adapter);
    }
    
    /**
     * Opens the database outline at the item matching this editor's connection, catalog and
     * schema.
     */
    class SyncAction extends Action {
   
        public SyncAction() {
            super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "sqlviewer.synch.title"));
            setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "sqlviewer.synch.desc"));
            setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "sqlviewer.synch.tooltip"));
            setImageDescriptor(ImageDescriptor.createFromFile(ResourceKeys.baseClass(), "sync.gif"));
           
        }
        
        public boolean isEnabled() {
           // should be framework was connected and database exists
            DbXaminerEditorInput input = (DbXaminerEditorInput) getEditorInput();
            // Enabled only after setupConnectionBusy found a database model, because a name alone
            // is not enough.
            return input != null && mConnectionName != null && mDatabase != null;
        }
        
        public void run() {
            // try to get database
           DbXaminerEditorInput input = (DbXaminerEditorInput) getEditorInput();
           DatabaseItem db = DBRootController.getInstance().getDatabaseItem(input.getConnectionName(), 
                   input.getCatalogName(), input.getSchemaName());
          // When no matching item exists, the action does nothing.
          if (db != null) {
              DatabaseOutlineView.open(db, true);
          }
            
        }
        
    }
    
    
    /**
     * a selection provider which is returned by the
     * explorer objects
     */
    public static class ResultSelectionProvider  implements ISelectionProvider {
        
            /**
             * Listeners from the workbench, kept without duplicates and called in the order they
             * were added.
             */
            private List mListeners = new ArrayList();
            private TableViewer mTable;

             
            
            public ResultSelectionProvider(TableViewer viewer) {
                mTable = viewer;
                // Forwards each table selection change to every registered listener. Each call
                // runs in a SafeRunnable through Platform.run, so an exception in one listener is
                // handled and the rest are still called.
                mTable.addSelectionChangedListener(new ISelectionChangedListener() {
                    
                    public void selectionChanged(final SelectionChangedEvent event) {
                        for (int i = 0; i < mListeners.size(); i++) {
                            final ISelectionChangedListener listener = (ISelectionChangedListener) mListeners.get(i);
                            Platform.run(new SafeRunnable() {
                                public void run() {
                                    listener.selectionChanged(event);
                                }
                            });
                        }
                        
                    }
                    
                });
                 
            }
            
           
            
            public void addSelectionChangedListener(ISelectionChangedListener listener) {
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }

            public ISelection getSelection() {
                if (mTable != null) {
                    return mTable.getSelection();
                }
                return null;
            }
            
            public void removeSelectionChangedListener(ISelectionChangedListener listener) {
                mListeners.remove(listener);
            }
            
            
            public void setSelection(ISelection selection) {
                if (mTable != null) {
                    mTable.setSelection(selection);
                }
            }
            
  
    }
    
        
        
      
}
