/*
 * Builds database diagram views over a sample schema where CHILD refers to PARENT, and checks
 * boxes, column rows, links, selection notices and saved box places. setUp stores a connection,
 * creates an SWT Display on the test thread and finds the PUBLIC schema item. Each view comes from
 * newView, whose subclass records every link it creates in sLinks. Mouse events go to the JGo
 * canvas on the AWT thread, while runUiUntil pumps SWT events on the test thread so that work
 * posted to the UI thread can run. Box places go through a state file in the scratch folder, so a
 * second view reads what the first one wrote.
 */
package com.m7.wide.database.diagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.database.TestDb;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.jstudio.diagram.DiagramLink;
import com.m7.wide.jstudio.diagram.DiagramNode;
import com.m7.wide.jstudio.diagram.DiagramNodeContext;
import com.nwoods.jgo.JGoViewEvent;

/**
 * The diagram of DbXaminer's page 1, built as DbDiagramViewer builds it past the licence check,
 * on the SWT UI thread, over a schema with a foreign key.
 */
class DbDiagramViewTest {

    static final String CONN = "diagramConn";
    /**
     * Created on the test thread, which makes that the SWT UI thread the selection notices are
     * expected on.
     */
    static Display sDisplay;
    static File sScratch;
    /**
     * The catalog name as the explorer reports it; it names the view and its state file.
     */
    static String sCatalog;
    static DatabaseItem sSchema;
    /** The links the views made, as "from>to". */
    static List sLinks = new ArrayList();

    @BeforeAll
    static void setUp() throws Exception {
        sScratch = TestDb.newScratchFolder();
        ConnectionInfoMgr.addConnectionInfo(CONN, TestDb.create("diagramdb", TestDb.SAMPLE));
        sDisplay = new Display();
        // The root's first child is taken as the catalog that holds PUBLIC.
        DatabaseItem catalog = (DatabaseItem) DBRootController.getInstance().getRoot(CONN).getChildren()[0];
        sCatalog = catalog.getName();
        sSchema = catalog.getSchemaItem("PUBLIC");
    }

    @AfterAll
    static void tearDown() {
        // Releases the SWT display's resources.
        sDisplay.dispose();
    }

    static DbDiagramView newView() {
        return new DbDiagramView(CONN, sCatalog, "PUBLIC") {
            // Records each link as from-key>to-key before the view makes it, so a test sees which
            // links were built and how many.
            public DiagramLink createLinkFrom(DiagramNode from, DiagramNode to, DiagramNodeContext ctx) {
                sLinks.add(getKey(from.getObject()) + ">" + getKey(to.getObject()));
                return super.createLinkFrom(from, to, ctx);
            }
        };
    }

    static DBTableItem tableItem(String name) {
        return sSchema.getTableItem(name);
    }

    static String name(DiagramNode node) {
        // Table nodes are keyed by table name and column nodes by TABLE.COLUMN, as the tests below
        // show.
        return node == null ? null : (String) node.getDiagramView().getKey(node.getObject());
    }

    /** Sends a mouse event to the diagram on the AWT thread, as the user's mouse does. */
    static void mouse(DbDiagramView view, int id, int x, int y) throws Exception {
        final JComponent canvas = view.getJGoView();
        // The release carries no button-down modifier, while press and drag carry button 1 down,
        // as a real press, drag and release do.
        final MouseEvent e = new MouseEvent(canvas, id, System.currentTimeMillis(),
            id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
        // invokeAndWait returns only after the canvas has handled the event, so the test can check
        // the result right away.
        SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(e));
    }

    static void runUiUntil(BooleanSupplier done) throws Exception {
        // Gives up after ten seconds instead of hanging; the caller's assertion then reports the
        // failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // readAndDispatch returns false when no SWT event is waiting; the short sleep avoids a
            // busy loop.
            if (!sDisplay.readAndDispatch())
                Thread.sleep(10);
        }
    }

    @Test
    void showsABoxPerTableWithKeyColumnsFirstAndALinkPerForeignKeyPair() throws Exception {
        // Every view shares sLinks, so it is cleared first to see only this view's links.
        sLinks.clear();
        DbDiagramView view = newView();
        DatabaseTable child = tableItem("CHILD").getDatabaseTable();
        DatabaseTableNode node = (DatabaseTableNode) view.findNode(child);
        assertEquals("CHILD", node.getTable().getName());
        List rows = new ArrayList();
        for (Iterator iter = node.getChildren().iterator(); iter.hasNext(); )
            rows.add(((DatabaseColumn) iter.next()).getName());
        // The key column ID leads; NOTE and PARENT_ID follow.
        assertEquals(List.of("ID", "NOTE", "PARENT_ID"), rows);
        DiagramNode column = view.findNode(child.getColumn("PARENT_ID"));
        assertTrue(column instanceof DatabaseColumnNode);
        assertEquals("PARENT_ID", ((DatabaseColumnNode) column).getColumn().getName());
        assertEquals("PARENT", name(view.findNode(tableItem("PARENT").getDatabaseTable())));
        // One foreign key column pair gives exactly one link, from the referring column to the
        // referenced one.
        assertEquals(List.of("CHILD.PARENT_ID>PARENT.ID"), sLinks);
    }

    @Test
    void selectingTellsTheViewerOnTheUiThread() throws Exception {
        DbDiagramView view = newView();
        final List hints = new ArrayList();
        final List threads = new ArrayList();
        view.getJGoView().addViewListener(event -> {
            hints.add(event.getHint());
            threads.add(Thread.currentThread());
        });
        view.select(tableItem("CHILD"));
        assertEquals("CHILD", name(view.getSelectedNode()));
        view.select(tableItem("CHILD").getColumn("PARENT_ID"));
        assertEquals("CHILD.PARENT_ID", name(view.getSelectedNode()));
        // Moving the selection from the table to a column gives a loss before the second gain.
        assertEquals(List.of(JGoViewEvent.SELECTION_GAINED, JGoViewEvent.SELECTION_LOST, JGoViewEvent.SELECTION_GAINED), hints);

        // a click on empty ground, on the AWT thread, drops the selection
        mouse(view, MouseEvent.MOUSE_PRESSED, 2, 2);
        // The click's notice is expected on the SWT thread, so SWT events are pumped until it
        // arrives as the fourth.
        runUiUntil(() -> hints.size() == 4);
        assertEquals(JGoViewEvent.SELECTION_LOST, hints.get(3));
        assertNull(view.getSelectedNode());
        // Every notice, the click's included, ran on the display's thread.
        for (int i = 0; i < threads.size(); i++)
            assertSame(sDisplay.getThread(), threads.get(i));
    }

    @Test
    void movedBoxesKeepTheirPlaceInANewView() throws Exception {
        DbDiagramView view = newView();
        // the first box of the grid, by its title, dragged away
        mouse(view, MouseEvent.MOUSE_PRESSED, 25, 25);
        String moved = name(view.getSelectedNode());
        // The reopened view finds the box at this drag point, not at the release point.
        mouse(view, MouseEvent.MOUSE_DRAGGED, 225, 325);
        mouse(view, MouseEvent.MOUSE_RELEASED, 425, 425);
        // The release saves the places to a file under dbStates named by connection, catalog and
        // schema.
        assertTrue(new File(sScratch, "dbStates/" + CONN + "." + sCatalog + ".PUBLIC").isFile());

        // A new view takes the saved places instead of laying the boxes out from scratch.
        DbDiagramView reopened = newView();
        mouse(reopened, MouseEvent.MOUSE_PRESSED, 225, 325);
        // The same table is found where the drag left it.
        assertEquals(moved, name(reopened.getSelectedNode()));
        // the other box kept its own place too, so the first place of the grid stays empty
        mouse(reopened, MouseEvent.MOUSE_PRESSED, 25, 25);
        assertNull(reopened.getSelectedNode());
    }
}
