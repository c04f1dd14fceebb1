/*
 * Checks the diagram page's viewer, with its connection chooser, diagram view and toolbar built by
 * hand on a shell. Two connections are registered: dv1 with the sample schema and dv2 with a
 * single THING table. setUp wires the diagram view's selection-gained and selection-lost events to
 * the viewer's selection handling and toolbar update, and appends the show-data and sync actions
 * as the last two toolbar items. Tests run in method-name order because the connection switch
 * changes the shared viewer's connection and schema for any test that runs after it.
 */
package com.m7.wide.eclipse.database.xaminer;

import static org.junit.jupiter.api.Assertions.*;

import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.TestDb;
import com.m7.wide.database.diagram.DbDiagramView;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.nwoods.jgo.JGoViewEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.views.properties.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.function.Executable;

/**
 * DbXaminer's diagram page, its parts built on a Shell as createPartControl builds them past its
 * licence check. The connection is switched last, by name order.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
public class DbDiagramViewerTest {

    static Shell sShell;
    /**
     * The scratch folder under which the viewer saves each diagram's state, in dbStates.
     */
    static File sScratch;
    static DbDiagramViewer sViewer;
    static DatabaseItem sSchema;
    /**
     * Name of dv1's first catalog, which appears in the editor input and in the saved-state file
     * name.
     */
    static String sCatalog;
    static ToolBar sToolBar;

    @BeforeAll
    static void setUp() throws Exception {
        sScratch = TestDb.newScratchFolder();
        ConnectionInfoMgr.addConnectionInfo("dv1", TestDb.create("viewerdb1", TestDb.SAMPLE));
        ConnectionInfoMgr.addConnectionInfo("dv2", TestDb.create("viewerdb2",
            new String[] { "CREATE TABLE THING (ID INTEGER PRIMARY KEY)" }));
        // The first child of the dv1 root is taken as its catalog, and PUBLIC under it holds the
        // sample tables.
        DatabaseItem catalog = (DatabaseItem) DBRootController.getInstance().getRoot("dv1").getChildren()[0];
        sCatalog = catalog.getName();
        sSchema = catalog.getSchemaItem("PUBLIC");
        sShell = new Shell(Display.getDefault());
        // Every site call except getShell returns null.
        IEditorSite site = (IEditorSite) Proxy.newProxyInstance(IEditorSite.class.getClassLoader(),
            new Class[] { IEditorSite.class }, (p, m, a) -> m.getName().equals("getShell") ? sShell : null);
        sViewer = new DbDiagramViewer();
        sViewer.init(site, new DbXaminerEditorInput("dv1", sCatalog, "PUBLIC", null));
        // the steps after createPartControl's licence check, without the AWT embedding
        sToolBar = new ToolBar(sShell, SWT.FLAT);
        ConnectionChooser chooser = new ConnectionChooser();
        chooser.init(sToolBar, sViewer);
        // The chooser is put into the viewer's private field, where createPartControl would have
        // placed it.
        Field f = DbDiagramViewer.class.getDeclaredField("mConnectionChooser");
        f.setAccessible(true);
        f.set(sViewer, chooser);
        // A diagram view opened on the same connection, catalog and schema as the input.
        sViewer.mDbView = new DbDiagramView("dv1", sCatalog, "PUBLIC");
        // Selection gained also pushes the node through the viewer; both gained and lost refresh
        // which toolbar actions are enabled.
        sViewer.mDbView.getJGoView().addViewListener(event -> {
            if (event.getHint() == JGoViewEvent.SELECTION_GAINED)
                sViewer.handleSelectionGained();
            if (event.getHint() == JGoViewEvent.SELECTION_GAINED || event.getHint() == JGoViewEvent.SELECTION_LOST)
                sViewer.updateToolbar();
        });
        // The order fixes toolbar positions: show data is second to last and sync is last.
        sViewer.mActions.add(new ActionContributionItem(new ShowDataAction(sViewer)));
        sViewer.mActions.add(new ActionContributionItem(new SyncWithExplorer(sViewer)));
        // fill with index -1 appends each action's tool item at the end of the bar.
        for (Object item : sViewer.mActions)
            ((ActionContributionItem) item).fill(sToolBar, -1);
    }

    @AfterAll
    static void tearDown() {
        sShell.dispose();
    }

    /**
     * Values of every descriptor in descriptor order, so tests can look for names without knowing
     * the property ids.
     */
    static List values(IPropertySource source) {
        List result = new ArrayList();
        for (IPropertyDescriptor d : source.getPropertyDescriptors())
            result.add(source.getPropertyValue(d.getId()));
        return result;
    }

    @Test
    void aSelectedNodeFillsThePropertiesView() {
        List selected = new ArrayList();
        // Records the first element of each selection the viewer reports.
        sViewer.addSelectionChangedListener(
            e -> selected.add(((IStructuredSelection) e.getSelection()).getFirstElement()));
        IPropertySourceProvider provider =
            (IPropertySourceProvider) sViewer.getAdapter(IPropertySourceProvider.class);

        // Selecting a table reports it, and its properties include the values CHILD and ID.
        sViewer.select(sSchema.getTableItem("CHILD"));
        List table = values(provider.getPropertySource(selected.get(0)));
        assertTrue(table.contains("CHILD") && table.contains("ID"));
        // Selecting a column reports a second element, one per select call, whose properties
        // include PARENT_ID.
        sViewer.select(sSchema.getTableItem("CHILD").getColumn("PARENT_ID"));
        assertEquals(2, selected.size());
        assertTrue(values(provider.getPropertySource(selected.get(1))).contains("PARENT_ID"));
    }

    @Test
    void aChooserForAConnectionNoLongerStoredListsTheOthersAndSelectsNone() {
        ToolBar bar = new ToolBar(sShell, SWT.FLAT);
        // A chooser on its own toolbar, given a setter that answers getConnectionName with "gone",
        // a name that is not registered; every other setter call returns null.
        new ConnectionChooser().init(bar, (IConnectionSetter) Proxy.newProxyInstance(IConnectionSetter.class.getClassLoader(),
            new Class[] { IConnectionSetter.class }, (p, m, a) -> m.getName().equals("getConnectionName") ? "gone" : null));
        Combo connections = (Combo) DBQueryViewerTest.find(bar.getChildren()[0], Combo.class);
        // It still lists the two stored connections, dv1 and dv2, and selects none (-1).
        assertEquals(2, connections.getItemCount());
        assertEquals(-1, connections.getSelectionIndex());
    }

    @Test
    void showDataAndSyncFollowTheSelectionAndReachTheWorkbench() {
        ToolItem show = sToolBar.getItem(sToolBar.getItemCount() - 2);
        ToolItem sync = sToolBar.getItem(sToolBar.getItemCount() - 1);
        // With no node selected, both actions are disabled.
        sViewer.mDbView.setSelectedNode(null);
        assertFalse(show.isEnabled() || sync.isEnabled());
        sViewer.select(sSchema.getTableItem("PARENT").getColumn("NAME"));
        assertTrue(show.isEnabled() && sync.isEnabled());
        // the column's explorer item is found, so both go on to open a part through the workbench
        for (int i = 0; i < 2; i++) {
            Executable run = ((ActionContributionItem) sViewer.mActions.get(i)).getAction()::run;
            assertTrue(assertThrows(IllegalStateException.class, run).getMessage().contains("Workbench"));
        }
    }

    /** Picks a name in a chooser combo and waits for the change. */
    static void choose(List changes, int group, String name) throws Exception {
        Combo combo = (Combo) DBQueryViewerTest.find(sToolBar.getChildren()[group], Combo.class);
        combo.select(combo.indexOf(name));
        combo.notifyListeners(SWT.Selection, new Event());
        int count = changes.size();
        long end = System.currentTimeMillis() + 10000;
        while (changes.size() == count && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch())
                Thread.sleep(10);
        }
    }

    @Test
    void switchingTheConnectionAndSchemaShowsTheirTablesAndKeepsTheOldPlaces() throws Exception {
        List changes = new ArrayList();
        // Records the id of every property change the viewer fires.
        sViewer.addPropertyListener((source, id) -> changes.add(id));
        // a new connection opens on its catalog's first schema
        choose(changes, 0, "dv2");
        assertEquals("dv2", sViewer.getConnectionName());
        assertEquals("INFORMATION_SCHEMA", sViewer.getSchemaName());
        assertNull(sViewer.getDbVIew().findNode(sSchema.getTableItem("CHILD").getDatabaseTable()));
        // Leaving dv1 saved its diagram state to dbStates/connection.catalog.schema, and that
        // state lists CHILD.
        File old = new File(sScratch, "dbStates/dv1." + sCatalog + ".PUBLIC");
        assertTrue(Files.readString(old.toPath()).contains("CHILD="));

        // The third toolbar child is the schema combo; picking PUBLIC shows dv2's THING table.
        choose(changes, 2, "PUBLIC");
        // Each of the two switches fires exactly one INPUT_CHANGED.
        assertEquals(List.of(DbDiagramViewer.INPUT_CHANGED, DbDiagramViewer.INPUT_CHANGED), changes);
        DatabaseItem dv2 = (DatabaseItem) DBRootController.getInstance().getRoot("dv2").getChildren()[0];
        assertNotNull(sViewer.getDbVIew().findNode(dv2.getSchemaItem("PUBLIC").getTableItem("THING").getDatabaseTable()));
    }
}
