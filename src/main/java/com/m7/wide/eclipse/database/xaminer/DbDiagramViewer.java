/*
 * Embeds a Swing database diagram (DbDiagramView) inside an SWT editor page, with a toolbar
 * holding a connection chooser and two actions. createPartControl builds the controls only when a
 * license feature is present and the input is a DbXaminerEditorInput; otherwise the part stays
 * empty and its view fields stay null. Selection in the diagram's JGo view is passed on to Eclipse
 * listeners registered through ISelectionProvider, and the property sheet reads column or table
 * properties through DBDiagramPropProvider. setupConnection writes the new connection, catalog and
 * schema into the shared editor input before it reconfigures the chooser and the diagram.
 */
package com.m7.wide.eclipse.database.xaminer;

import com.m7.util.OSUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.DatabaseUtil;
import com.m7.wide.database.diagram.DatabaseColumnNode;
import com.m7.wide.database.diagram.DatabaseTableNode;
import com.m7.wide.database.diagram.DbDiagramView;
import com.m7.wide.database.explorer.controller.DBItem;
import com.m7.wide.doceditor.form.TitlePanel;
import com.m7.wide.eclipse.SwtAwtContainer;
import com.m7.wide.eclipse.database.explorer.DBPropertySource;
import com.m7.wide.eclipse.database.resources.ResourceKeys;
import com.m7.wide.eclipse.jstudio.Plugin;
import com.m7.wide.jstudio.diagram.DiagramNode;
import com.m7.wide.license.LicenseMgr;
import com.nwoods.jgo.JGoViewEvent;
import com.nwoods.jgo.JGoViewListener;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

/**
 * Once createPartControl has run, this part is its own site's selection provider.
 */
public class DbDiagramViewer extends EditorPart implements ISelectionProvider, IConnectionSetter
{
    /**
     * SWT host for the AWT bridge. It is registered with Plugin in createPartControl and
     * unregistered in dispose, and it stays null when the controls were never built.
     */
    private Composite mContainer;
    /**
     * AWT panel bridged into mContainer, with the title panel in the north and the diagram in the
     * center.
     */
    private Panel mSwingContainer;
    DbDiagramView mDbView;
    TitlePanel mTitlePanel;
    DBDiagramPropProvider mPropertiesProvider;
    private ToolBar mToolbar;
    private ConnectionChooser mConnectionChooser;

    /**
     * Raw list of ISelectionChangedListener; addSelectionChangedListener keeps it free of
     * duplicates.
     */
    ArrayList mSelListeners = new ArrayList();
    /**
     * ActionContributionItems whose widgets updateToolbar refreshes whenever the diagram gains or
     * loses a selection.
     */
    List mActions = new ArrayList();
    /**
     * Property id fired by notifyChange. DbXaminer's ConnPropListener answers it by reconfiguring
     * the query page, so it must stay distinct from the other id that listener checks
     * (DBQueryViewer.INPUT_CHANGED).
     */
    public static final int INPUT_CHANGED = 8425;

    public DbDiagramViewer()
    {
        super();
    }
    public void doSave(IProgressMonitor monitor)
    {
    }
    public void doSaveAs()
    {
    }
    public DbDiagramView getDbVIew()
    {
        return mDbView;
    }
    /**
     * Any other input type is rejected here, so the later casts of getEditorInput() in the getters
     * and in setupConnection hold.
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        if ( !(input instanceof DbXaminerEditorInput))
            throw new PartInitException("invalid input");

        setSite(site);
        setInput(input);
        setTitle(input.getName());
    }

    public boolean isDirty()
    {
        return false;
    }

    public boolean isSaveAsAllowed()
    {
        return false;
    }

    /**
     * Reports false while the view does not exist yet, so callers can ask before the diagram is
     * built.
     */
    public boolean isSetupCancelled()
    {
        if (getDbVIew() == null)
            return false;

        return getDbVIew().isSetupCancelled();
    }
    public void resetSetupCancelled()
    {
        if (getDbVIew() != null)
            getDbVIew().resetSetupCancelled();
    }
    public void createPartControl(Composite parent)
    {
        // Without this license feature no controls are created at all, and mDbView,
        // mConnectionChooser and mContainer remain null.
        if (LicenseMgr.hasFeature("bbb")) {

            IEditorInput input = getEditorInput();
            if (!(input instanceof DbXaminerEditorInput))
                return;
            
            // A one-column grid puts the toolbar in the first row, and the container below it
            // takes the rest of the space through FILL_BOTH.
            parent.setLayout(new FillLayout());
            Composite myparent = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout();
            layout.verticalSpacing = 2;
            layout.horizontalSpacing = 2;
            layout.marginWidth = 2;
            layout.marginHeight = 2;
            layout.numColumns = 1; 
            myparent.setLayout(layout);
             ToolBar toolBar = new ToolBar(myparent, SWT.FLAT);
            mConnectionChooser = new ConnectionChooser();
            // The chooser adds its controls to the toolbar before the separators and actions are
            // added, so they come first, and it is handed this viewer.
            mConnectionChooser.init(toolBar, this);

             mContainer = new Composite(myparent, SWT.NO_BACKGROUND);
            mContainer.setLayout(new FillLayout());
            GridData gd = new GridData(GridData.FILL_BOTH);
            mContainer.setLayoutData(gd);
            Plugin.addComposite(mContainer);
            mSwingContainer = SwtAwtContainer.createPanel(mContainer, "dbDiagram");
            // The diagram starts with the connection, catalog and schema that are stored in the
            // editor input.
            mDbView = new DbDiagramView(((DbXaminerEditorInput)input).getConnectionName(),
                                        ((DbXaminerEditorInput)input).getCatalogName(),
                                        ((DbXaminerEditorInput)input).getSchemaName());
            mTitlePanel = new TitlePanel(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), ResourceKeys.DBDiagram_TITLE));
            mSwingContainer.setLayout(new BorderLayout(0,1));
            mSwingContainer.add(mTitlePanel, BorderLayout.NORTH);
            mSwingContainer.add(mDbView, BorderLayout.CENTER);
            // Registering with the site lets the workbench read getSelection and add the listeners
            // that handleSelectionGained notifies.
            getSite().setSelectionProvider(this);
            // Invalidating and then validating forces AWT to lay out the title panel and the
            // diagram that were just added.
            mSwingContainer.invalidate();
            mSwingContainer.validate();
            // When a selection is gained, Eclipse listeners are notified and then the actions
            // refresh; when it is lost, the actions only refresh; the numeric hint 23 goes to
            // handleDoubleClick.
            mDbView.getJGoView().addViewListener(new JGoViewListener() {
                    public void viewChanged(JGoViewEvent event) {
                        switch (event.getHint()) {
                        case JGoViewEvent.SELECTION_GAINED:
                            handleSelectionGained();
                            updateToolbar();
                            break;
                        case JGoViewEvent.SELECTION_LOST:
                            updateToolbar();
                            break;
                        case 23:
                            handleDoubleClick();
                            break;
                        }
                    }
                });

            ToolItem sep = new ToolItem(toolBar, SWT.SEPARATOR);
            sep.setWidth(20);
           
            ActionContributionItem item = new ActionContributionItem(new ShowDataAction(this));
            mActions.add(item);
             item.fill(toolBar, -1);
            // This item is filled after the second separator, so the toolbar order is chooser,
            // separator, show-data action, separator, sync action.
            item = new ActionContributionItem(new SyncWithExplorer(this));
            mActions.add(item);
           sep = new ToolItem(toolBar, SWT.SEPARATOR);
            sep.setWidth(20);
            item.fill(toolBar, -1);
            //add other actions here

            toolBar.pack();
            // The controls are packed from the inside out, from the toolbar up to the outer
            // parent, so each size is known before its container is sized.
            mContainer.pack();
            myparent.pack();
            parent.pack();             
       }
    }

    protected void handleDoubleClick()
    {
    }
    /**
     * Builds one event from the current selection and delivers it to every registered listener. A
     * Throwable from one listener is logged and does not stop delivery to the others.
     */
    protected void handleSelectionGained() 
    {
        SelectionChangedEvent selEvent = new SelectionChangedEvent(this, getSelection());
        Iterator iter = mSelListeners.iterator();
        while (iter.hasNext()) {
            ISelectionChangedListener listener = (ISelectionChangedListener) iter.next();
            try {
                listener.selectionChanged(selEvent);
            } catch (Throwable t) {
                LogMgr.getUnhandledExceptionLogger().error(t);
            }
        }

    }
    /**
     * Calls update() on each contribution item so that its tool item is refreshed from its action
     * after the selection changes.
     */
    protected void updateToolbar()
    {
        if (mActions == null || mActions.size() <= 0)
            return;

        for (int i = 0; i < mActions.size(); i++) {
            ((ActionContributionItem)mActions.get(i)).update();
        }
    }
    /**
     * On Linux the diagram is also redrawn after the focus request; nothing happens if the view
     * was never built.
     */
    public void setFocus()
    {
        if (mDbView != null) {
            mDbView.getJGoView().requestFocus();
            if (OSUtil.isLinux()) 
                mDbView.updateView();
            
        }

    }
    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        if (!mSelListeners.contains(listener))
            mSelListeners.add(listener);
    }
    /**
     * Returns a structured selection that is either empty or holds exactly the one node the
     * diagram reports as selected.
     */
    public ISelection getSelection()
    { 
        DiagramNode node = mDbView.getSelectedNode();
        if (node == null)
            return new StructuredSelection(new DiagramNode[]{});


        return new StructuredSelection(new DiagramNode[]{node}); 
    } 
    public void removeSelectionChangedListener(ISelectionChangedListener listener) 
    {
        mSelListeners.remove(listener);
    }
     /**
      * Only a structured selection of exactly one DiagramNode changes the diagram; empty, multiple
      * or other selections are ignored.
      */
     public void setSelection(ISelection selection)
    {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection stSel = (IStructuredSelection)selection;
            if (stSel.size() != 1)
                return;
            
            if (stSel.getFirstElement() instanceof DiagramNode)
                mDbView.setSelectedNode((DiagramNode)stSel.getFirstElement());
        }
    }

    /**
     * The property source provider is created on the first request and then reused for every later
     * one.
     */
    public Object getAdapter(Class key) 
    {
        if (key.equals(IPropertySourceProvider.class)) {
            if (mPropertiesProvider == null) {
                mPropertiesProvider = new DBDiagramPropProvider();
            }
            return mPropertiesProvider;
        }
        return super.getAdapter(key);
    }
    public void gotoMarker(IMarker marker) {
    }
    /**
     * The composite is unregistered only if createPartControl built it.
     */
    public void dispose()
    {
        if (mContainer != null) {
            getSite().getWorkbenchWindow();
            Plugin.removeComposite(mContainer);
        }
        super.dispose();
    }
    /**
     * Maps diagram nodes to property sources: column nodes get column properties, table nodes get
     * table properties, and anything else gets null.
     */
    static class DBDiagramPropProvider implements IPropertySourceProvider 
    {
        public DBDiagramPropProvider() 
        {
        }
        public IPropertySource getPropertySource(Object object) 
        {
            if (object instanceof DiagramNode) 
                return getDBItemPropertySource((DiagramNode)object);
            
            return null;
        }
    
        private IPropertySource getDBItemPropertySource(DiagramNode item) 
        {        
            if (item instanceof DatabaseColumnNode)
                return new DBPropertySource(DatabaseUtil.getColumnProperties(((DatabaseColumnNode)item).getColumn()));
            else if (item instanceof DatabaseTableNode)
                return new DBPropertySource(DatabaseUtil.getTableProperties(((DatabaseTableNode)item).getTable()));

            return null;
        }
    }
    /**
     * Runs inside runBusy. The shared input is updated first, so getConnectionName and the other
     * getters, and DbXaminer's ConnPropListener, read the new values. The chooser is then updated
     * if it exists, and the diagram is updated last.
     */
    public void setupConnection(final String connName, final String catalogName, final String schemaName) 
    {
        WideEnv.getEnv().runBusy(new Runnable(){
                public void run() {
                    DbXaminerEditorInput input = (DbXaminerEditorInput)getEditorInput();
                    input.setConnectionName(connName);
                    input.setCatalogName(catalogName);
                    input.setSchemaName(schemaName);
                    if (mConnectionChooser != null)
                        mConnectionChooser.connectionChanged(connName, catalogName, schemaName);                    
                    getDbVIew().setupConnection(connName, catalogName, schemaName);                    
                }

            });

    }
    public String getConnectionName()
    {
        return ((DbXaminerEditorInput)getEditorInput()).getConnectionName();
    }
    public String getCatalogName()
    {
        return ((DbXaminerEditorInput)getEditorInput()).getCatalogName();
    }
    public String getSchemaName()
    {
        return ((DbXaminerEditorInput)getEditorInput()).getSchemaName();
    }
    public void notifyChange()
    {
        firePropertyChange(INPUT_CHANGED);

    }
    public void select(DBItem item)
    {
        getDbVIew().select(item);
    }

}
