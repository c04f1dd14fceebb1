/*
 * Shows the database explorer as a tree whose content and input come from the shared root
 * controller and whose labels come from DBLabelProvider. Every tree selection change is passed to
 * a separate DBSelectionProvider, which re-fires it to workbench listeners with itself as source.
 * Opening a single expandable node toggles it open or closed by one level. The constructor
 * registers the viewer with ConnectionInfoMgr, so added or removed connections update the
 * controller and refresh the tree, and dispose removes that registration. The context menu is
 * rebuilt on each show: fixed actions first, then actions contributed through an extension point.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.IConnectionInfoListener;
import com.m7.wide.database.explorer.controller.DBConnection;
import com.m7.wide.database.explorer.controller.DBItem;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.eclipse.util.ExtensionPointUtil;

import java.lang.reflect.Constructor;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.osgi.framework.Bundle;

public class DBExplorerTreeViewer extends TreeViewer
implements IMenuListener, IConnectionInfoListener {
    /**
     * Context menu created and assigned by the owning view after construction, then attached to
     * the tree control.
     */
    Menu mContextMenu;

    /**
     * Created during field initialization, before the constructor body runs, so it already exists
     * when the selection listener below first fires.
     */
    DBSelectionProvider mSelProvider = new DBSelectionProvider(this);

    ISelectionChangedListener mListener;

    /**
     * The content provider must be set before setInput, since JFace hands the input to the content
     * provider; the controller singleton serves as both provider source and input.
     */
    public DBExplorerTreeViewer(Composite parent) {
        super(parent);
        DBRootController controller = DBRootController.getInstance();
        setContentProvider(new DBContentProvider(controller));
        setInput(controller);
        setLabelProvider(new DBLabelProvider());

        // The event is only a trigger: the provider re-reads the current selection itself and
        // notifies its own listeners.
        mListener = new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                mSelProvider.fireResourceSelEvent(event);
            }
        };
        addSelectionChangedListener(mListener);

        addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                ISelection sel = event.getSelection();
                // Only a single-element selection toggles; with two or more selected nodes,
                // opening does nothing. Example: opening a collapsed connection expands its
                // children one level, and opening it again collapses it.
                if (sel instanceof IStructuredSelection)
                    if (((IStructuredSelection) sel).size() == 1) {
                        Object elem = ((IStructuredSelection) sel)
                        .getFirstElement();
                        if (isExpandable(elem))
                            if (getExpandedState(elem)) {
                                collapseToLevel(elem, 1);
                            } else {
                                expandToLevel(elem, 1);
                            }
                    }
            }
        });


        // Kept until dispose removes it; until then connectionAdded and connectionRemoved below
        // are called on this viewer.
        ConnectionInfoMgr.addConnectionListener(this);
    }

    /**
     * Reloads the controller's roots, then refreshes each root as a DBConnection. Each root is
     * wrapped separately, so a failure, including a ClassCastException for a root that is not a
     * DBConnection, is logged and the remaining roots are still refreshed. The tree widget itself
     * is not redrawn here; refreshAll adds that step.
     */
    public void refreshConnections() {
        DBRootController controller = DBRootController.getInstance();
        controller.refresh();
        DBItem[] items = controller.getRoots();
        for(int i = 0; i < items.length ; i++) {
            try {
                ((DBConnection) items[i]).refresh();
            }
            catch(Throwable t) {
                LogMgr.getUnhandledExceptionLogger().error(t);
            }
        }
    }

    public void menuAboutToShow(IMenuManager manager) {
        // fill in dynamic items
        // The menu is rebuilt on every show. The "additions" separator gives menu contributions
        // registered by the view a place to appear.
        manager.add(new Separator("additions"));
        // Each action receives this viewer so it can read the current tree selection when it runs
        // or checks enablement.
        manager.add(new NewConnectionAction(this));
        manager.add(new EditConnectionAction(this));
        manager.add(new RemoveConnectionAction(this));
        manager.add(new Separator());
        manager.add(new OpenQueryViewer(this, false));
        manager.add(new OpenDbDiagramAction(this, false));
        manager.add(new Separator());
        manager.add(new HideSchema(this));
        manager.add(new ShowHiddenSchemas(this));

        addExtensionActions(manager);

    }

    /**
     * Reads every "action" element of the explorer extension point and, if there are none, returns
     * before adding a separator. Each class is loaded through its contributing bundle and must
     * have a public constructor taking a DBExplorerTreeViewer and extend DBExplorerAction. Any
     * failure is logged and only that entry is skipped. Because the menu is rebuilt on every show,
     * these actions are instantiated anew each time.
     */
    private void addExtensionActions(IMenuManager manager) {
        IConfigurationElement[] elements = ExtensionPointUtil.getConfigurationElementsFor("com.m7.nitrox.dbExplorer", "action");
        if(elements.length == 0) {
            return;
        }
        manager.add(new Separator());
        for(int i = 0; i < elements.length; i++) {
            String actionClassName = elements[i].getAttribute("class");
            try {
                Bundle pluginBundle = Platform.getBundle(elements[i].getNamespaceIdentifier());
                Class actionClass = pluginBundle.loadClass(actionClassName);
                Constructor constructor = actionClass.getConstructor(new Class[]{DBExplorerTreeViewer.class});
                DBExplorerAction action = (DBExplorerAction) constructor.newInstance(new Object[]{this});
                manager.add(action);
            }
            catch(Exception e) {
                LogMgr.getUnhandledExceptionLogger().error("DBExplorerTreeViewer.addExtensionActions",e);
            }
        }
    }

    /**
     * Model data is reloaded first so that the widget refresh that follows reads the new roots.
     */
    public void refreshAll() {
        refreshConnections();
        refresh();
    }

    public ISelectionProvider getSelectionProvider() {
        return mSelProvider;
    }

    /**
     * Only the connection-listener registration is released here.
     */
    public void dispose() {
        ConnectionInfoMgr.removeConnectionListener(this);
    }

    /**
     * The controller is updated before the refresh so the refreshed tree no longer includes the
     * removed connection; the refresh runs under the environment's busy indicator.
     */
    public void connectionRemoved(String connName) {
        DBRootController.getInstance().connectionRemoved(connName);
        WideEnv.getEnv().runBusy(
                new Runnable() {
                    public void run(){
                        refresh();
                    }
                }
        );
    }

    /**
     * Same order as removal: the controller gains the root first, then the busy-wrapped refresh
     * shows it.
     */
    public void connectionAdded(String connName) {
        DBRootController.getInstance().connectionAdded(connName);
        WideEnv.getEnv().runBusy(
                new Runnable() {
                    public void run(){
                        refresh();
                    }
                }
        );
    }
}
