/*
 * Checks the Database Explorer tree, its actions, property sources, context menu and connection
 * dialog on one viewer held in a hidden Shell. setUp stores a sample HSQLDB database as "hsql";
 * every test shares that connection, the viewer and the stored-connection list through static
 * fields. The item helper walks the tree by labels and expands each level so its child items exist
 * before the next lookup. Tests that change shared state undo it before they end: the refresh test
 * drops its table, the hide test shows PUBLIC again and the removal test removes only the
 * connection it added. The click helper answers a modal Swing confirmation from a background
 * thread.
 */
package com.m7.wide.eclipse.database.explorer;

import static org.junit.jupiter.api.Assertions.*;

import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.TestDb;
import com.m7.wide.database.explorer.controller.DBConnection;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DatabaseItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Database Explorer's tree and actions, built as the view builds them past its licence check,
 * on a stored HSQLDB connection.
 */
public class DBExplorerTest {

    /**
     * The sample connection, stored as "hsql" and read back by several tests to compare URLs and
     * class paths.
     */
    static ConnectionInfo sInfo;
    static Shell sShell;
    static DBExplorerTreeViewer sViewer;

    /**
     * The connection is stored before the viewer is built; the tree test expects it to be the only
     * top item.
     */
    @BeforeAll
    static void setUp() throws Exception {
        TestDb.newScratchFolder();
        sInfo = TestDb.create("explorer", TestDb.SAMPLE);
        ConnectionInfoMgr.addConnectionInfo("hsql", sInfo);
        sShell = new Shell(Display.getDefault());
        sViewer = new DBExplorerTreeViewer(sShell);
    }

    /**
     * Disposes the viewer before the shell that holds its tree.
     */
    @AfterAll
    static void tearDown() {
        sViewer.dispose();
        sShell.dispose();
    }

    /** The tree item at the path of labels, each level expanded on the way. */
    static TreeItem item(String... path) {
        TreeItem[] items = sViewer.getTree().getItems();
        TreeItem found = null;
        for (int i = 0; i < path.length; i++) {
            found = null;
            for (int j = 0; j < items.length; j++) {
                if (items[j].getText().equals(path[i])) {
                    found = items[j];
                }
            }
            assertNotNull(found, path[i]);
            sViewer.setExpandedState(found.getData(), true);
            items = found.getItems();
        }
        return found;
    }

    static List texts(TreeItem[] items) {
        List result = new ArrayList();
        for (int i = 0; i < items.length; i++) {
            result.add(items[i].getText());
        }
        return result;
    }

    /**
     * Selects through the element behind the item, which is what the actions and the menu read.
     */
    static void select(TreeItem item) {
        sViewer.setSelection(new StructuredSelection(item.getData()));
    }

    @Test
    public void theTreeShowsConnectionSchemaTablesViewsAndColumns() {
        assertEquals(Arrays.asList("hsql"), texts(sViewer.getTree().getItems()));
        assertEquals(Arrays.asList("INFORMATION_SCHEMA", "PUBLIC"), texts(item("hsql", "hsql").getItems()));
        assertEquals(Arrays.asList("CHILD", "PARENT", "Views"), texts(item("hsql", "hsql", "PUBLIC").getItems()));
        assertEquals(Arrays.asList("PARENT_NAMES"), texts(item("hsql", "hsql", "PUBLIC", "Views").getItems()));
        TreeItem parent = item("hsql", "hsql", "PUBLIC", "PARENT");
        assertEquals(Arrays.asList("ID", "BORN", "NAME"), texts(parent.getItems()));
        assertNotNull(parent.getImage());
        assertNotNull(parent.getItems()[0].getImage());

        // opening (double-click) a node toggles it
        sViewer.collapseToLevel(parent.getData(), 1);
        // The collapse just before this guarantees that the first DefaultSelection expands and the
        // second collapses.
        sViewer.getTree().setSelection(parent);
        sViewer.getTree().notifyListeners(SWT.DefaultSelection, new Event());
        assertTrue(sViewer.getExpandedState(parent.getData()));
        sViewer.getTree().notifyListeners(SWT.DefaultSelection, new Event());
        assertFalse(sViewer.getExpandedState(parent.getData()));
    }

    @Test
    public void refreshAllShowsNewTablesAndCollapseAllClosesTheTree() throws Exception {
        // PUBLIC is expanded first so its items are already in the tree when the refresh runs; the
        // table is dropped and refreshed away so later tests see the original tables.
        item("hsql", "hsql", "PUBLIC");
        TestDb.execute(sInfo, new String[] { "CREATE TABLE LATER (ID INTEGER)" });
        new RefreshAllAction(sViewer).run();
        assertTrue(texts(item("hsql", "hsql", "PUBLIC").getItems()).contains("LATER"));
        TestDb.execute(sInfo, new String[] { "DROP TABLE LATER" });
        new RefreshAllAction(sViewer).run();

        new CollapseAllAction(sViewer).run();
        assertEquals(0, sViewer.getExpandedElements().length);
    }

    @Test
    public void aRefreshedConnectionShowsNewTables() throws Exception {
        // Uses its own DBConnection outside the viewer; refresh re-reads the database, so PUBLIC
        // goes from one table to two.
        ConnectionInfo info = TestDb.create("refresh", new String[] { "CREATE TABLE FIRST (ID INTEGER)" });
        DBConnection conn = new DBConnection("refresh", info);
        assertEquals(1, ((DatabaseItem) conn.getChildren()[0]).getSchemaItem("PUBLIC").getChildren().length);

        TestDb.execute(info, new String[] { "CREATE TABLE SECOND (ID INTEGER)" });
        conn.refresh();
        assertEquals(2, ((DatabaseItem) conn.getChildren()[0]).getSchemaItem("PUBLIC").getChildren().length);
    }

    @Test
    public void anEqualItemIsFoundThroughTheViewersElementTable() {
        // Collapsing first means the single expanded element afterwards can only be the one
        // matched for the new, equal connection.
        sViewer.collapseAll();
        DBConnection same = new DBConnection("hsql", sInfo);
        same.setRootController(DBRootController.getInstance());

        sViewer.setExpandedElements(new Object[] { same });
        assertEquals(1, sViewer.getExpandedElements().length);
    }

    @Test
    public void hiddenSchemasLeaveTheTreeUntilShownAgain() {
        // A table selection cannot hide a schema; hiding PUBLIC leaves INFORMATION_SCHEMA alone
        // under the catalog.
        select(item("hsql", "hsql", "PUBLIC", "PARENT"));
        assertFalse(new HideSchema(sViewer).isEnabled());

        select(item("hsql", "hsql", "PUBLIC"));
        new HideSchema(sViewer).run();
        TreeItem catalog = item("hsql", "hsql");
        assertEquals(Arrays.asList("INFORMATION_SCHEMA"), texts(catalog.getItems()));

        select(catalog);
        // Selecting the catalog enables showing its hidden schemas; once PUBLIC is back, nothing
        // is hidden and the action is disabled again.
        ShowHiddenSchemas show = new ShowHiddenSchemas(sViewer);
        assertTrue(show.isEnabled());
        show.run();
        assertEquals(Arrays.asList("INFORMATION_SCHEMA", "PUBLIC"), texts(item("hsql", "hsql").getItems()));
        assertFalse(show.isEnabled());
    }

    @Test
    public void propertiesOfTheSelectedColumn() {
        DatabaseOutlineView.DBPropSourceProvider provider = new DatabaseOutlineView.DBPropSourceProvider();
        // Property values come back as text, so the size is "20" and nullability "false";
        // containsAll allows descriptors beyond the four named.
        IPropertySource source = provider.getPropertySource(item("hsql", "hsql", "PUBLIC", "PARENT", "NAME").getData());
        IPropertyDescriptor[] descriptors = source.getPropertyDescriptors();
        List names = new ArrayList();
        for (int i = 0; i < descriptors.length; i++) {
            names.add(descriptors[i].getDisplayName());
        }
        assertTrue(names.containsAll(Arrays.asList("Name", "Type", "Size", "Nullable")), names.toString());
        assertEquals("VARCHAR", source.getPropertyValue("Type"));
        assertEquals("20", source.getPropertyValue("Size"));
        assertEquals("false", source.getPropertyValue("Nullable"));
        // the views group has no properties
        assertEquals(0, provider.getPropertySource(item("hsql", "hsql", "PUBLIC", "Views").getData())
            .getPropertyDescriptors().length);
    }

    @Test
    public void theContextMenuOffersWhatTheSelectionAllows() {
        // Only enabled action items are compared, in menu order: a connection allows edit and
        // removal, a table allows data and diagram.
        select(item("hsql"));
        MenuManager menu = new MenuManager();
        sViewer.menuAboutToShow(menu);
        assertEquals(Arrays.asList("New Connection...", "Edit Connection...", "Remove Connection"), enabled(menu));

        select(item("hsql", "hsql", "PUBLIC", "PARENT"));
        menu = new MenuManager();
        sViewer.menuAboutToShow(menu);
        assertEquals(Arrays.asList("New Connection...", "Show Data", "Show in Diagram"), enabled(menu));
    }

    static List enabled(MenuManager menu) {
        // Items that are not action contributions, such as separators or submenus, are skipped.
        List result = new ArrayList();
        IContributionItem[] items = menu.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof ActionContributionItem) {
                IAction action = ((ActionContributionItem) items[i]).getAction();
                if (action.isEnabled()) {
                    result.add(action.getText());
                }
            }
        }
        return result;
    }

    @Test
    public void aConfirmedRemovalLeavesTheTree() throws Exception {
        // The connection is added while the viewer exists, and the test expects it to show up as a
        // top item.
        ConnectionInfoMgr.addConnectionInfo("spare", TestDb.connectionInfo("spare"));
        select(item("spare"));
        RemoveConnectionAction remove = new RemoveConnectionAction(sViewer);
        assertTrue(remove.isEnabled());
        // The helper thread is started before run because run opens a modal confirmation that
        // blocks until someone answers it.
        click("Yes");
        remove.run();
        assertEquals(Arrays.asList("hsql"), texts(sViewer.getTree().getItems()));
        assertFalse(ConnectionInfoMgr.hasConnectionInfo("spare"));
    }

    @Test
    public void theConnectionDialogFindsTheDriverInTheJarsAndReturnsTheConnection() {
        // No name but the stored connection's settings; rebuildCombo fills the driver combo from
        // the classes in the jars.
        DBConnectionDialog dialog = new DBConnectionDialog(sShell, null, sInfo);
        dialog.setBlockOnOpen(false);
        dialog.open();
        dialog.rebuildCombo();
        assertTrue(Arrays.asList(dialog.mDriverClassName.getItems()).contains("org.hsqldb.jdbcDriver"));

        // a name in use is refused
        dialog.mDriverClassName.setText("org.hsqldb.jdbcDriver");
        dialog.mName.setText("hsql");
        // A name already stored leaves no connection name; "copy" is accepted and returns the URL,
        // driver class and class path of sInfo.
        dialog.okPressed();
        assertNull(dialog.getConnectionName());

        dialog.mName.setText("copy");
        dialog.okPressed();
        assertEquals("copy", dialog.getConnectionName());
        ConnectionInfo info = dialog.getConnectionInfo();
        assertEquals(sInfo.getUrl(), info.getUrl());
        assertEquals("org.hsqldb.jdbcDriver", info.getDriverClassName());
        assertEquals(Arrays.asList(sInfo.getDriverClassPath()), Arrays.asList(info.getDriverClassPath()));
    }

    /**
     * Presses the button of that text in the next Swing dialog shown, a moment after it shows:
     * JOptionPane resets its answer when its "shown" event arrives.
     */
    static void click(final String text) {
        new Thread() {
            public void run() {
                try {
                    // Polls every window up to 400 times with 50 ms pauses, about 20 seconds, and
                    // stops after the first button it finds.
                    for (int i = 0; i < 400; i++) {
                        Window[] windows = Window.getWindows();
                        for (int j = 0; j < windows.length; j++) {
                            final AbstractButton button = windows[j].isShowing() ? button(windows[j], text) : null;
                            if (button != null) {
                                Thread.sleep(300);
                                // doClick is queued onto the event thread instead of running on
                                // this helper thread.
                                SwingUtilities.invokeLater(button::doClick);
                                return;
                            }
                        }
                        Thread.sleep(50);
                    }
                } catch (InterruptedException e) {
                    // the test fails on its own
                }
            }
        }.start();
    }

    /**
     * Depth-first search over c's children, checking each child before descending into it; c
     * itself is never tested, and null means no match.
     */
    static AbstractButton button(Container c, String text) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText())) {
                return (AbstractButton) children[i];
            }
            AbstractButton found = children[i] instanceof Container ? button((Container) children[i], text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
