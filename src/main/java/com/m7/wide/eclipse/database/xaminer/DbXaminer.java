/*
 * Multi-page editor that puts a query page at index 0, a diagram page at index 1, and then any
 * pages contributed through an extension point, all sharing one DbXaminerEditorInput. Page indices
 * are recorded in mExtensions under class names, so showpage can switch to a page by name. The
 * static open finds or opens the single instance, derives connection, catalog and schema from a
 * DBItem, reconfigures both fixed pages when that input differs, and then activates the diagram or
 * the query page. Connection additions and removals refresh both pages, and the selection provider
 * and property sheet follow the active page.
 */
package com.m7.wide.eclipse.database.xaminer;

import com.m7.core.PluginAwareClassFinder;
import com.m7.wide.LogMgr;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.IConnectionInfoListener;
import com.m7.wide.database.explorer.controller.DBColumnItem;
import com.m7.wide.database.explorer.controller.DBItem;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.eclipse.Util;
import com.m7.wide.eclipse.database.resources.ResourceKeys;
import com.m7.wide.eclipse.database.xaminer.query.QueryEditor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageSelectionProvider;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetPage;

public class DbXaminer extends MultiPageEditorPart implements IConnectionInfoListener 
{
    /**
     * The same id is used to open the editor and to find the open instance in getInstance.
     */
    private static final String ID = "com.m7.wide.eclipse.database.DbXaminer";
    private XaminerPropertySheet mPropertySheet;
    /**
     * Maps a page's class name to its page index as an Integer; it is cleared and refilled in
     * createPages.
     */
    private Map mExtensions = new HashMap();

    public DbXaminer()
    {
    }
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        setSite(site);
        setInput(input);
        // Installed before any page exists; it forwards to whichever page is active at the time of
        // each call.
        site.setSelectionProvider(new XaminerSelectionProvider(this));
    }
    /**
     * getDBQueryViewer and getDbDiagramViewer assume indices 0 and 1, so these two pages must be
     * added first. Any Throwable is logged and the remaining steps are skipped, but the connection
     * listener is still registered after the try block.
     */
    protected void createPages()
    {
        try {
            mExtensions.clear();
            DbXaminerEditorInput input = (DbXaminerEditorInput)getEditorInput();
            int index = addPage(new DBQueryViewer(), input);
            mExtensions.put(DBQueryViewer.class.getName(), new Integer(index));

            index = addPage(new DbDiagramViewer(), input);
            mExtensions.put(DbDiagramViewer.class.getName(), new Integer(index));

            // Contributed pages come after the two fixed pages, so they cannot shift indices 0 and
            // 1.
            addPluggablePages(input);
           
            // One listener serves both pages and tells them apart by property id, so each page's
            // INPUT_CHANGED reconfigures the other page.
            ConnPropListener listener = new ConnPropListener();
            getDBQueryViewer().addPropertyListener(listener);
            getDbDiagramViewer().addPropertyListener(listener);
            
            setPageText(0, DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "dbxaminer.querytitle"));
            setPageText(1, DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "dbxaminer.diagramtitle"));

        } catch (Throwable e) {
            LogMgr.getUnhandledExceptionLogger().error("failed to create page", e);
        }
        ConnectionInfoMgr.addConnectionListener(this);
    }
    
    /**
     * Reads the extension point's configuration elements and skips any element not named editor.
     * Each remaining class is loaded through its contributing plugin and instantiated as a
     * QueryEditor. A page is added only when the editor returns a non-null part. Any failure is
     * logged, and the loop continues with the next element.
     */
    private void addPluggablePages(DbXaminerEditorInput input) 
    {
        String extensionPointId = "com.m7.nitrox.queryEditor"; 
        IConfigurationElement[] confs = Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPointId);
        for (int i = 0; i  < confs.length; i++) {
            IConfigurationElement ce = confs[i];
            if (!"editor".equals(ce.getName()))
                continue;

            String classname = ce.getAttribute("class");
            try {
                String pluginID = ce.getNamespaceIdentifier();
                Class clss = PluginAwareClassFinder.getClass(classname, pluginID);
                if (clss == null)
                    continue;            

                QueryEditor editor = (QueryEditor)clss.newInstance();
                IEditorPart part = editor.createEditor();
 
                if (part != null) {
                    int index = addPage(part, input);
                    // Keyed by the class attribute, which is the name showpage expects.
                    mExtensions.put(classname, new Integer(index));
                    String title = editor.getEditorTitle();
                    if (title != null)
                        setPageText(index, title);
                }
            } catch (Throwable t) {
                LogMgr.getUnhandledExceptionLogger().error("addPluggablePages", t);
            }

        }
    }
    /**
     * Does nothing before pages exist; otherwise it pushes the input's values into both fixed
     * pages.
     */
    private void changeInput(DbXaminerEditorInput input) 
    {
        if (getPageCount() == 0) return;
        getDBQueryViewer().setupConnection(input.getConnectionName(), input.getCatalogName(), input.getSchemaName());
        getDbDiagramViewer().setupConnection(input.getConnectionName(), input.getCatalogName(), input.getSchemaName());
    }
    /**
     * Returns null until pages exist; after that it casts page 0.
     */
    public DBQueryViewer getDBQueryViewer()
    {
        if (getPageCount() == 0) return null;
        return (DBQueryViewer)getEditor(0);
    }
    public DbDiagramViewer getDbDiagramViewer()
    {
        if (getPageCount() == 0) return null;
        return (DbDiagramViewer)getEditor(1);
    }
    public void doSave(IProgressMonitor monitor)
    {
    }
    public void doSaveAs()
    {
    }
    public boolean isSaveAsAllowed()
    {
        return false;
    }
    /**
     * The connection is taken before the query page is configured and is released in the finally
     * block, whether the query succeeds or fails. Errors are logged and not rethrown.
     */
    public void showTableData(DBTableItem item)
    {
        try {
             item.getDatabaseItem().getModel().getConnectionOpener().getConnection();

            DBQueryViewer viewer = getDBQueryViewer();
 
            setActivePage(0);
            viewer.setupConnection(item.getDatabaseItem());
            viewer.query(item);
        } catch (Throwable t) {
            LogMgr.getUnhandledExceptionLogger().error(t);
        } finally {
            item.getDatabaseItem().getModel().getConnectionOpener().releaseConnection();
        }

    }
    public void showColumnData(DBColumnItem item)
    {
        try {
            item.getDatabaseItem().getModel().getConnectionOpener().getConnection();

            DBQueryViewer viewer = getDBQueryViewer();
            setActivePage(0);
            // Unlike showTableData, this also calls pageChange(0), so the property sheet re-reads
            // its provider from the query page.
            pageChange(0);
            viewer.setupConnection(item.getDatabaseItem());
            viewer.query(item);
        } catch (Throwable t) {
            LogMgr.getUnhandledExceptionLogger().error(t);
        } finally {
            item.getDatabaseItem().getModel().getConnectionOpener().releaseConnection();
        }    
    }
    /**
     * Switches to the diagram page and calls pageChange, so the property sheet follows it.
     */
    public void showDiagram()
    {
        setActivePage(1);
        pageChange(1);
     }
    /**
     * After the superclass switches pages, the property sheet, if it has been created, takes its
     * provider from the new active page.
     */
    protected void pageChange(int newPageIndex)
    {
        super.pageChange(newPageIndex);
        if (mPropertySheet != null)
            mPropertySheet.pageChanged();
    }
    /**
     * While no pages exist, every adapter request returns null. The property sheet is created once
     * and reused.
     */
    public Object getAdapter(Class adapter) 
    {
        if (getPageCount() == 0) return null;
        if (adapter.equals(IPropertySheetPage.class)) {
            if (mPropertySheet == null) 
                mPropertySheet = new XaminerPropertySheet(this);

            return mPropertySheet;
        }
        return super.getAdapter(adapter);

    }
    public void gotoMarker(IMarker marker)
    {
    }
    /**
     * Example: an item given while no instance is open leaves xaminer and oldInput null, builds
     * the input with null properties, skips changeInput, and opens a new editor. With an instance
     * already open and a different input, both pages are reconfigured before openEditor. With no
     * item, the open instance is reused, or an editor with an all-null input is opened. Returns
     * null when there is no active page, when opening fails, or when the opened part is not a
     * DbXaminer.
     */
    public static DbXaminer open(DBItem item, boolean showDiagram) 
    {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        
        if (page == null)
            return null;
        
        DbXaminer xaminer = getInstance(true);
        DbXaminerEditorInput input = null;
        DbXaminerEditorInput oldInput = null;
        
        if (item != null) {
            String connName = getConnName(item);
            String catName = getCatName(item);
            String schemaName = getSchemaName(item);
            oldInput = (xaminer == null) ? null : (DbXaminerEditorInput)xaminer.getEditorInput();
            input = new DbXaminerEditorInput(connName, catName, schemaName, (oldInput == null)? null:oldInput.getPropeties());
        }
        
        // With no item, input and oldInput are both null, so the second test fails before
        // input.equals is reached. With an item, input is a new object, so equals alone decides.
        if (xaminer != null && (input != oldInput) && (!input.equals(oldInput))) 
            xaminer.changeInput(input);       

        try {
            if (input == null) {
                xaminer = getInstance(true);
                if (xaminer == null)
                    xaminer = (DbXaminer)page.openEditor(new DbXaminerEditorInput(null, null, null, null), ID);
            } else {
                IEditorPart part = page.openEditor(input, ID);
                if (!(part instanceof DbXaminer))
                    return null;

                xaminer = (DbXaminer)part;
            }
        } catch (PartInitException e) {
            LogMgr.getUnhandledExceptionLogger().error(e);
            return null;
        }
        page.activate(xaminer);        
        if (showDiagram) {
            xaminer.showDiagram();
            if (item != null) {     
                DbDiagramViewer viewer = xaminer.getDbDiagramViewer();
                // The item is selected only when diagram setup was not cancelled, and the cancel
                // flag is then cleared so the next open starts fresh.
                if (!viewer.isSetupCancelled())
                    viewer.select(item);
                //Try reset DbDiagramViewer
                if (viewer.isSetupCancelled())
                    viewer.resetSetupCancelled();
            }
        } else {
            xaminer.setActivePage(0);
            xaminer.pageChange(0);
        }

        return xaminer;
    }
    /**
     * Walks up the parent chain to the nearest DatabaseItem and returns its schema name, or null
     * if the chain reaches a parent that is not a DBItem first.
     */
    private static String getSchemaName(DBItem item)
    {

        DBItem current = item;
        while (true) {
            if (!(current instanceof DatabaseItem)){
                if (!(current.getParent() instanceof DBItem))
                    return null;
    
                current = (DBItem)current.getParent();
            } else 
                break;
        }
        return ((DatabaseItem)current).getSchemaName();            
 
    }

    /**
     * Uses the same walk. If that DatabaseItem's parent is also a DatabaseItem, the parent's name
     * is the catalog; otherwise the item's own name is.
     */
    private static String getCatName(DBItem item)
    {
 
        DBItem current = item;
        while (true) {
            if (!(current instanceof DatabaseItem)){
                if (!(current.getParent() instanceof DBItem))
                    return null;
    
                current = (DBItem)current.getParent();
            } else 
                break;
        }
        if (current.getParent() instanceof DatabaseItem)
            return ((DatabaseItem)current.getParent()).getName();
        return current.getName();
    }
    private static String getConnName(DBItem item)
    {
        return item.getConnInfoName();
    }
    /**
     * The root controller is updated first, and then both pages are reconfigured from the
     * unchanged input.
     */
    public void connectionRemoved(String connName)
    {
        if (getPageCount() == 0) return;
        DbXaminerEditorInput input = (DbXaminerEditorInput)getEditorInput();
        DBRootController.getInstance().connectionRemoved(connName);
        changeInput(input);
    }
    public void connectionAdded(String connName)
    {
        if (getPageCount() == 0) return;
        DbXaminerEditorInput input = (DbXaminerEditorInput)getEditorInput();
        DBRootController.getInstance().connectionAdded(connName);
        changeInput(input);
    }
    public void dispose()
    {
        ConnectionInfoMgr.removeConnectionListener(this);
        super.dispose();
    }
    /**
     * restore is passed to Util.getOpenedEditorsById. At most one instance is expected, but the
     * assert is checked only with assertions enabled, and the first part is returned.
     */
    public static DbXaminer getInstance(boolean restore)
    {
        IEditorPart[] parts = Util.getOpenedEditorsById(ID, restore);
        if (parts.length == 0)
            return null;

        assert(parts.length == 1);
        return (DbXaminer)parts[0];
    }
    /**
     * Keeps the two pages in step from the shared input: INPUT_CHANGED from DBQueryViewer
     * reconfigures the diagram page, and INPUT_CHANGED from DbDiagramViewer reconfigures the query
     * page. Other ids are ignored.
     */
    public class ConnPropListener implements IPropertyListener 
    {
        public void propertyChanged(Object source, int propId) 
        {
            DbXaminerEditorInput input = (DbXaminerEditorInput)getEditorInput();
            if (propId == DBQueryViewer.INPUT_CHANGED)
                getDbDiagramViewer().setupConnection(input.getConnectionName(), input.getCatalogName(), input.getSchemaName());
            else if (propId == DbDiagramViewer.INPUT_CHANGED)
                getDBQueryViewer().setupConnection(input.getConnectionName(), input.getCatalogName(), input.getSchemaName());
        }
    }
    /**
     * Forwards to the active page's site selection provider. When there is no active page, or that
     * page has no provider, the stored global selection is used, or else a selection whose isEmpty
     * is always true.
     */
    public class XaminerSelectionProvider extends MultiPageSelectionProvider
    {
        private ISelection globalSelection;
        ISelection emptySelection = new ISelection()
            {
                public boolean isEmpty() {return true;} 
            };
        public XaminerSelectionProvider(DbXaminer editor)
        {
            super(editor);
        }

        public ISelection getSelection()
        {
            IEditorPart activeEditor = ((DbXaminer)getMultiPageEditor()).getActiveEditor();
            if (activeEditor != null) {
                ISelectionProvider selectionProvider = activeEditor.getSite().getSelectionProvider();
                if (selectionProvider != null)
                    return selectionProvider.getSelection();
            }
            return (globalSelection != null) ? globalSelection : emptySelection;
        }
        /**
         * A stored selection fires an event only when there is no active page. If an active page
         * has no provider, the selection is neither forwarded nor stored.
         */
        public void setSelection(ISelection selection)
        {
            IEditorPart activeEditor = ((DbXaminer)getMultiPageEditor()).getActiveEditor();
            if (activeEditor != null) {
                ISelectionProvider selectionProvider = activeEditor.getSite().getSelectionProvider();
                if (selectionProvider != null)
                    selectionProvider.setSelection(selection);
            } else {
                globalSelection = selection;
                fireSelectionChanged(new SelectionChangedEvent(this, globalSelection));
            }
        }
    }
    /**
     * Swaps its property source provider for the active page's IPropertySourceProvider adapter.
     * The constructor calls pageChanged, so the sheet starts with the current page's provider.
     */
    public class XaminerPropertySheet extends PropertySheetPage
    {
        private DbXaminer mXaminer;
        public XaminerPropertySheet(DbXaminer editor)
        {
            super();
            mXaminer = editor;
            pageChanged();
        }
        public void pageChanged()
        {
            IEditorPart activeEditor = DbXaminer.this.getActiveEditor();
            if (activeEditor != null) 
                setPropertySourceProvider(activeEditor.getAdapter(IPropertySourceProvider.class));
        }
    }
    /**
     * Names not found in mExtensions are ignored; a known name activates its page and runs
     * pageChange.
     */
    public void showpage(String queryEditorClassName){
    	final Integer index = (Integer) mExtensions.get(queryEditorClassName);
        if (index != null) {
        	int i = index.intValue();
			setActivePage(i);
			pageChange(i);
        }
    }
}
