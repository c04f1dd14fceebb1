/*
 * Workbench view that hosts the database explorer. When the licence check passes,
 * createPartControl builds the tree viewer, wires its rebuilt-on-show context menu and selection
 * provider into the site, and fills the toolbar and view menu through DBExplorerGroup. Otherwise
 * it only shows a message, and mTreeViewer stays null, which setFocus, dispose and open check. The
 * property sheet adapter shows the properties of a selected DBItem. The static open and
 * getDBExplorer find an already instantiated view on the active page; open also creates one if
 * needed, activates it and selects an item.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.core.PluginAwareClassFinder;
import com.m7.wide.LogMgr;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.explorer.controller.DBItem;
import com.m7.wide.eclipse.database.resources.ResourceKeys;
import com.m7.wide.eclipse.database.xaminer.query.QueryEditor;
import com.m7.wide.license.LicenseMgr;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.internal.ui.actions.CompositeActionGroup;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetPage;

public class DatabaseOutlineView extends ViewPart {

    /**
     * Matched against view references in open and getDBExplorer, and passed to showView to create
     * the view.
     */
    static final String ID = "com.m7.wide.eclipse.jstudio.database.DatabaseOutlineView";

    private static final String DBXPLORER_HELP_ID="com.m7.nitrox.DbXplorer";

    /**
     * Created lazily in getAdapter and reused on later requests.
     */
    PropertySheetPage mPropsSheet;

    ActionGroup mActionSet;

    DBExplorerTreeViewer mTreeViewer;

    /**
     * Action group with no child groups that builds its fixed actions once, plus one
     * OpenQueryEditorAction for each query editor contributed through an extension point. The same
     * action instances are placed in both the toolbar and the view menu.
     */
    public static class DBExplorerGroup extends CompositeActionGroup {
        DBExplorerTreeViewer mViewer;

        RefreshAllAction mRefreshAllAction;

        NewConnectionAction mConnectionAction;

        CollapseAllAction mCollapseAlLAction;

        OpenQueryViewer mOpenSQLEditorAction;

        OpenDbDiagramAction mOpenDiagramAction;

        OpenQueryEditorAction [] mOpenQueryEditorActions;

        public DBExplorerGroup(DBExplorerTreeViewer viewer, IViewPart part) {

            mViewer = viewer;

            // An empty array leaves the composite with no child groups, so its inherited
            // delegating methods have nothing to pass calls on to.
            setGroups(new ActionGroup[]{});
            mRefreshAllAction = new RefreshAllAction(mViewer);
            mConnectionAction = new NewConnectionAction(mViewer);
            mCollapseAlLAction = new CollapseAllAction(mViewer);
            mOpenSQLEditorAction = new OpenQueryViewer(mViewer, true);
            mOpenDiagramAction = new OpenDbDiagramAction(mViewer, true);

            String extensionPointId = "com.m7.nitrox.queryEditor";
            List queryEditorActions = new ArrayList();


            // Only elements named "editor" are used. Each class is resolved with its contributing
            // plugin ID, created through a no-argument constructor and cast to QueryEditor. Any
            // failure, such as a missing class, no such constructor or a wrong type, is logged and
            // that contribution is skipped. Example: with two contributions where one fails to
            // load, the array below holds a single action.
            IConfigurationElement confs[] = Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPointId);
            for(int i = 0; i < confs.length; i++) {
                IConfigurationElement ce = confs[i];
                if("editor".equals(ce.getName())) {
                    String pluginID = ce.getNamespaceIdentifier();
                    String classname = ce.getAttribute("class");
                    try {
                    	Class clss = PluginAwareClassFinder.getClass(classname, pluginID);
                        if(clss != null) {
                            QueryEditor editor = (QueryEditor) clss.newInstance();
                            if(editor != null) {
                                queryEditorActions.add(new OpenQueryEditorAction(editor));
                            }
                        }
                    }
                    catch(Throwable t) {
                        LogMgr.getUnhandledExceptionLogger().error(t);
                    }
                }
            }
            // Built once in the constructor, so both fill methods add the same editor actions in
            // contribution order.
            mOpenQueryEditorActions = (OpenQueryEditorAction[]) queryEditorActions.toArray(new OpenQueryEditorAction[queryEditorActions.size()]);

        }

        /**
         * The toolbar and the view menu get the same actions, except that collapse-all appears
         * only in the toolbar.
         */
        public void fillActionBars(IActionBars actionBars) {
            super.fillActionBars(actionBars);

            fillToolBar(actionBars.getToolBarManager());
            fillViewMenu(actionBars.getMenuManager());

        }

        private void fillViewMenu(IMenuManager menuManager) {
            menuManager.add(mRefreshAllAction);
            menuManager.add(mConnectionAction);
            menuManager.add(mOpenDiagramAction);
            menuManager.add(mOpenSQLEditorAction);

            for(int i = 0; i < mOpenQueryEditorActions.length; i++){
                menuManager.add(mOpenQueryEditorActions[i]);
            }

        }

        private void fillToolBar(IToolBarManager toolBarManager) {

            toolBarManager.add(mRefreshAllAction);
            toolBarManager.add(mConnectionAction);
            toolBarManager.add(mCollapseAlLAction);
            toolBarManager.add(mOpenDiagramAction);
            toolBarManager.add(mOpenSQLEditorAction);
            for(int i = 0; i < mOpenQueryEditorActions.length; i++){
                toolBarManager.add(mOpenQueryEditorActions[i]);
            }
        }

        public void updateActionBars() {
        }

        public void fillContextMenu(IMenuManager menu) {
            super.fillContextMenu(menu);
        }

    }

    /**
     * Objects that are not DBItems get null, so the property sheet shows nothing for them. Each
     * call wraps the item's current properties in a new DBPropertySource.
     */
    static class DBPropSourceProvider implements IPropertySourceProvider {

        public IPropertySource getPropertySource(Object object) {
            if (object instanceof DBItem )
                return getDBItemPropertySource((DBItem) object);
            else
                return null;
        }

        private IPropertySource getDBItemPropertySource(DBItem item) {
            return new DBPropertySource(item.getProperties());
        }

    }

    /**
     * The tree, its menus and its action bars are built only when the licence manager reports the
     * feature; the order below matters because the menu and the action group both need the tree
     * viewer created first.
     */
    public void createPartControl(Composite parent) {
        if (LicenseMgr.hasFeature("bbb")) {
            mTreeViewer = new DBExplorerTreeViewer(parent);

            MenuManager menuMgr = new MenuManager("#PopupMenu");

            // Clearing the menu before each show lets the tree viewer's menuAboutToShow rebuild it
            // from scratch; without this, items would pile up on every open.
            menuMgr.setRemoveAllWhenShown(true);
            menuMgr.addMenuListener(mTreeViewer);
            mTreeViewer.mContextMenu = menuMgr.createContextMenu(mTreeViewer.getTree());

            mTreeViewer.getTree().setMenu(mTreeViewer.mContextMenu);

            IWorkbenchPartSite site = getSite();
            // The site's selection provider is the DBSelectionProvider rather than the viewer, so
            // workbench listeners such as the property sheet receive events sourced from it.
            // Registering the menu with the same provider lets other plugins contribute into the
            // "additions" group the viewer adds.
            getSite().setSelectionProvider(mTreeViewer.getSelectionProvider());

            site.registerContextMenu(menuMgr, mTreeViewer.getSelectionProvider());
            mActionSet = new DBExplorerGroup(mTreeViewer, this);
            fillActionBars();

            PlatformUI.getWorkbench().getHelpSystem().setHelp(mTreeViewer.getControl(), DBXPLORER_HELP_ID);

        }
        else {
            // Unlicensed fallback: a single label, with no tree, menus or actions.
            Label label = new Label(parent, SWT.NONE);
            label.setText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "db.not.avail"));
        }
    }

    private void fillActionBars() {
        IActionBars actionBars = getViewSite().getActionBars();
        mActionSet.fillActionBars(actionBars);
    }

    public void setFocus() {

        if (mTreeViewer == null)
            return;

        mTreeViewer.getControl().setFocus();
    }

    /**
     * The adapter is matched by class name. The property sheet page is built on the first request
     * and returned again afterwards.
     */
    public Object getAdapter(Class adapter) {
        if (adapter.getName().equals("org.eclipse.ui.views.properties.IPropertySheetPage")) {
            if (mPropsSheet == null) {
                mPropsSheet = new PropertySheetPage();
                mPropsSheet.setPropertySourceProvider(new DBPropSourceProvider());
            }
            return mPropsSheet;
        }
        else
            return super.getAdapter(adapter);

    }

    /**
     * The tree viewer exists only in the licensed case, so it is disposed only when it was
     * created.
     */
    public void dispose() {

        if (mTreeViewer != null)
            mTreeViewer.dispose();

        super.dispose();

    }

    /**
     * Requires the tree to have been created. With several nodes selected, only the first is
     * returned, cast to DBItem; an empty or non-structured selection gives null.
     */
    public DBItem getSelectedItem() {
        ISelection sel = mTreeViewer.getSelection();
        if (sel instanceof IStructuredSelection)
            if (!sel.isEmpty()) {
                return (DBItem) ((IStructuredSelection) sel).getFirstElement();
            }
        return null;
    }

    /**
     * Returns the open explorer, creating it with showView if none is instantiated; a showView
     * failure is logged and null is returned. A view without a tree, as in the unlicensed case, is
     * returned without being activated or given a selection. Otherwise the view is activated, the
     * item is selected and, if expand is true, expanded one level.
     */
    public static DatabaseOutlineView open(DBItem item, boolean expand) {
        DatabaseOutlineView result = null;

        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page == null)
            return null;

        // fetch any explorer that are already open
        IViewReference[] viewRefs = page.getViewReferences();
        for (int i = 0; i < viewRefs.length; i++) {
            if (viewRefs[i].getId().equals(DatabaseOutlineView.ID)) {
                // getPart(false) checks without restoring the part; only when a part already
                // exists is getPart(true) used to fetch it. References whose part is not yet
                // instantiated are skipped, so the code falls through to showView.
                if (viewRefs[i].getPart(false) != null) {
                    result = (DatabaseOutlineView) viewRefs[i].getPart(true);
                    break;
                }
            }
        }

        // if no explorers are open then pull up a new one
        if (result == null)
            try {
                result = (DatabaseOutlineView) page.showView(DatabaseOutlineView.ID);
            } catch (Exception e) {
                LogMgr.getUnhandledExceptionLogger().error(e);
            }

        if (result == null || result.mTreeViewer == null) {
            return result;
        }

        // once we have an explorer, switch to it
        page.activate(result);

        // select the item that was passed in
        result.mTreeViewer.setSelection(new StructuredSelection(new Object[] { item }));

        if (expand) {
            result.mTreeViewer.expandToLevel(item, 1);
        }

        return result;
    }

    /**
     * Same lookup as open but never creates the view: it gives null when there is no active page
     * or no explorer is instantiated.
     */
    public static DatabaseOutlineView getDBExplorer() {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page == null)
            return null;

        // fetch any explorer that are already open
        IViewReference[] viewRefs = page.getViewReferences();
        for (int i = 0; i < viewRefs.length; i++) {
            if (viewRefs[i].getId().equals(DatabaseOutlineView.ID)) {
                if (viewRefs[i].getPart(false) != null) {
                    return (DatabaseOutlineView) viewRefs[i].getPart(true);
                }
            }
        }
        return null;

    }
}
