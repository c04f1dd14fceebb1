/*
 * Drives the query viewer on a scratch database holding three PARENT rows, all tests sharing one
 * viewer with its SQL text widget and results table. setUp registers the connection as xam and
 * stands in for the editor site and action bars with dynamic proxies that record what the viewer
 * hands them. It then calls the viewer's two private build steps by reflection. run types SQL and
 * fires the execute action, and column reads back header and cells, so results are checked as a
 * user would see them. Because the widgets are shared, each test replaces the SQL before it checks
 * anything.
 */
package com.m7.wide.eclipse.database.xaminer;

import static org.junit.jupiter.api.Assertions.*;

import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.TestDb;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.eclipse.database.explorer.ExecuteSQLAction;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetEntry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The query viewer's jobs on HSQLDB, its parts built on a Shell as createPartControl builds them
 * past its licence check.
 */
public class DBQueryViewerTest {

    static Shell sShell;
    static DBQueryViewer sViewer;
    static Table sTable;
    static StyledText sText;
    /**
     * Filled in by the fake site when the viewer calls setSelectionProvider; the properties test
     * reads the selected row through it.
     */
    static ISelectionProvider sSelection;
    /**
     * Global action handlers the contributor installs on the fake action bars, keyed by action id.
     */
    static Map sHandlers = new HashMap();

    @BeforeAll
    static void setUp() throws Exception {
        // The database below is created after a new scratch folder is made.
        TestDb.newScratchFolder();
        ConnectionInfo info = TestDb.create("xaminer", TestDb.SAMPLE);
        // Inserted as b, a, c, so ordering by ID and ordering by NAME differ; only b gets a BORN
        // date, and the other two show as <null>.
        TestDb.execute(info, new String[] { "INSERT INTO PARENT (NAME, BORN) VALUES ('b', '2001-02-03')",
            "INSERT INTO PARENT (NAME) VALUES ('a')", "INSERT INTO PARENT (NAME) VALUES ('c')" });
        // Registered under the name xam, which the editor input and the explorer lookup further
        // down both use.
        ConnectionInfoMgr.addConnectionInfo("xam", info);
        sShell = new Shell(Display.getDefault());
        // the editor's contributor on action bars that keep the global handlers
        DbXaminerEditorActionBarContributor contributor = new DbXaminerEditorActionBarContributor();
        // Every IActionBars call returns null except setGlobalActionHandler, whose id and action
        // go into sHandlers; the page argument is null.
        contributor.init((IActionBars) Proxy.newProxyInstance(IActionBars.class.getClassLoader(),
            new Class[] { IActionBars.class }, (p, m, a) -> m.getName().equals("setGlobalActionHandler")
                ? sHandlers.put(a[0], a[1]) : null), null);
        // a site that gives the shell and contributor and takes the selection provider, as the editor's does
        IEditorSite site = (IEditorSite) Proxy.newProxyInstance(IEditorSite.class.getClassLoader(),
            new Class[] { IEditorSite.class }, (p, m, a) -> m.getName().equals("getShell") ? sShell
                : m.getName().equals("getActionBarContributor") ? contributor
                : m.getName().equals("setSelectionProvider") ? sSelection = (ISelectionProvider) a[0] : null);
        // init receives the fake site and an input naming connection xam and schema PUBLIC before
        // any widget exists.
        sViewer = new DBQueryViewer();
        sViewer.init(site, new DbXaminerEditorInput("xam", "xam", "PUBLIC", null));
        // the steps after createPartControl's licence check, private to the viewer
        SashForm sash = new SashForm(sShell, SWT.VERTICAL);
        // Both steps are private, so they are called by reflection, in this order, each on the
        // same vertical sash.
        for (String step : new String[] { "createSQLSourceViewer", "createTableViewer" }) {
            Method m = DBQueryViewer.class.getDeclaredMethod(step, Composite.class);
            m.setAccessible(true);
            m.invoke(sViewer, sash);
        }
        // The shell holds nothing but the viewer's widgets, so the first Table and StyledText
        // found are its results table and SQL text.
        sTable = (Table) find(sShell, Table.class);
        sText = (StyledText) find(sShell, StyledText.class);
    }

    @AfterAll
    static void tearDown() {
        sShell.dispose();
    }

    /**
     * Depth-first search that checks a control before its children and visits children in order,
     * returning the first match or null; DbDiagramViewerTest reuses it.
     */
    static Control find(Control c, Class type) {
        if (type.isInstance(c)) {
            return c;
        }
        Control[] children = c instanceof Composite ? ((Composite) c).getChildren() : new Control[0];
        for (int i = 0; i < children.length; i++) {
            Control found = find(children[i], type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the SQL and executes it (toolbar or Ctrl+Enter). */
    static void run(String sql) {
        sText.setText(sql);
        // The tests read the table straight after this call, so they rely on the action finishing
        // its run before it returns.
        new ExecuteSQLAction(sViewer).run();
    }

    /** The shown text of one column, row by row; the header first. */
    static List column(int index) {
        List result = new ArrayList();
        // The header comes first, so a result of n rows gives a list of n + 1 entries.
        result.add(sTable.getColumn(index).getText());
        for (int i = 0; i < sTable.getItemCount(); i++) {
            result.add(sTable.getItem(i).getText(index));
        }
        return result;
    }

    @Test
    void aQueryShowsItsRows() {
        run("select ID, NAME, BORN from PARENT order by ID");
        assertEquals(3, sTable.getColumnCount());
        // In ID order, column 1 lists the names in insert order: b, a, c.
        assertEquals(Arrays.asList("NAME", "b", "a", "c"), column(1));
        // A null cell shows as <null>, and the date comes back as 2001-02-03.
        assertEquals(Arrays.asList("BORN", "2001-02-03", "<null>", "<null>"), column(2));
        assertEquals("select ID, NAME, BORN from PARENT order by ID", sViewer.getCurrentSqlQuery());
        // a status row under more columns than it holds
        assertEquals("", new SqlLabelProvider().getColumnText(Collections.singletonList("done"), 1));
    }

    @Test
    void statementsRunInOrderAndOneWithATrailingSemicolonShowsItsRows() {
        // Two statements, each ending in a semicolon and newline, run in order; success shows as a
        // one-column Status table, and the update turns x into y.
        run("insert into CHILD (ID, NOTE) values (1, 'x');\nupdate CHILD set NOTE = 'y' where NOTE = 'x';\n");
        assertEquals(Arrays.asList("Status", " Execution successful"), column(0));
        // A single statement with a trailing semicolon still shows its result set.
        run("select NOTE from CHILD;\n");
        assertEquals(Arrays.asList("NOTE", "y"), column(0));

        // the run stops at a failing statement and shows its error
        run("insert into CHILD (ID, NOTE) values (2, 'z'); select * from NOPE; delete from CHILD");
        assertEquals(1, sTable.getItemCount());
        assertTrue(sTable.getItem(0).getText(0).contains("NOPE"), sTable.getItem(0).getText(0));
        // Both y and z remain: the insert before the failure took effect, and the skipped delete
        // removed nothing.
        run("select NOTE from CHILD order by ID;");
        assertEquals(Arrays.asList("NOTE", "y", "z"), column(0));
    }

    @Test
    void headersSortAscendingThenDescendingAndANewColumnStartsAscending() {
        run("select ID, NAME from PARENT");
        TableColumn id = sTable.getColumn(0);
        TableColumn name = sTable.getColumn(1);
        // The first click on a header sorts that column ascending and sets an icon on it.
        id.notifyListeners(SWT.Selection, new Event());
        assertEquals(Arrays.asList("ID", "1", "2", "3"), column(0));
        Image asc = id.getImage();
        assertNotNull(asc);
        // A second click on the same header reverses the order and sets a different image.
        id.notifyListeners(SWT.Selection, new Event());
        assertEquals(Arrays.asList("ID", "3", "2", "1"), column(0));
        assertNotNull(id.getImage());
        assertNotSame(asc, id.getImage());

        // A click on another column sorts it ascending with the same ascending image and clears
        // the icon of the previous column.
        name.notifyListeners(SWT.Selection, new Event());
        assertEquals(Arrays.asList("NAME", "a", "b", "c"), column(1));
        assertSame(asc, name.getImage());
        assertNull(id.getImage());
    }

    @Test
    void aNewQueryDisposesTheSortIconsOfThePreviousOne() {
        run("select ID from PARENT");
        sTable.getColumn(0).notifyListeners(SWT.Selection, new Event());
        Image asc = sTable.getColumn(0).getImage();
        // A new query rebuilds the columns, and the images set on the old ones must be disposed
        // rather than left alive.
        run("select NAME from PARENT");
        assertTrue(asc.isDisposed());
    }

    @Test
    void theInputSurvivesARestart() throws Exception {
        Map props = new HashMap();
        props.put("key", "value");
        // One input with properties and one with every field null; each must equal its original
        // after the round trip.
        DbXaminerEditorInput[] inputs = { new DbXaminerEditorInput("xam", "xam", "PUBLIC", props),
            new DbXaminerEditorInput(null, null, null, null) };
        for (int i = 0; i < inputs.length; i++) {
            XMLMemento memento = XMLMemento.createWriteRoot("editor");
            // Saves into a memento and writes it out as text, then reads it back through the
            // factory, as the workbench does when it restores an editor.
            inputs[i].getPersistable().saveState(memento);
            StringWriter text = new StringWriter();
            memento.save(text);
            assertEquals("com.m7.nitrox.DBXaminerViewerFactory", inputs[i].getFactoryId());
            Object restored = new DBXaminerViewerFactory()
                .createElement(XMLMemento.createReadRoot(new StringReader(text.toString())));
            assertEquals(inputs[i], restored);
        }
    }

    @Test
    void showDataWritesTheQueryAndShowsTheRows() {
        // what DbXaminer.showTableData / showColumnData do on the query page
        DatabaseItem db = DBRootController.getInstance().getDatabaseItem("xam", "xam", "PUBLIC");
        DBTableItem parent = db.getTableItem("PARENT");
        // Binds the viewer to the table's database before querying, as DbXaminer does.
        sViewer.setupConnection(parent.getDatabaseItem());
        // Querying a table writes a select of its columns with schema and table quoted into the
        // SQL text, selects all of it, and runs it, giving three rows.
        sViewer.query(parent);
        assertEquals("select ID,BORN,NAME from \"PUBLIC\".\"PARENT\"", sText.getText());
        assertEquals(sText.getText(), sText.getSelectionText());
        assertEquals(3, sTable.getItemCount());

        // Querying a column writes a distinct select of that column; the three different names
        // come back in the order a, b, c.
        sViewer.query(parent.getColumn("NAME"));
        assertEquals("select distinct(\"NAME\") from \"PUBLIC\".\"PARENT\"", sText.getText());
        assertEquals(Arrays.asList("NAME", "a", "b", "c"), column(0));
    }

    @Test
    void thePropertiesViewShowsTheSelectedRow() {
        run("select ID, NAME from PARENT order by ID");
        // Row 1 in ID order is the second insert, a, whose ID is 2.
        sTable.setSelection(1);
        // what the Properties view's root entry does with the editor's selection and its provider
        // (its page itself needs a running workbench)
        PropertySheetEntry root = new PropertySheetEntry();
        // Property sources come from the viewer's adapter, and the selected elements come from the
        // provider the fake site captured.
        root.setPropertySourceProvider((IPropertySourceProvider) sViewer.getAdapter(IPropertySourceProvider.class));
        root.setValues(((IStructuredSelection) sSelection.getSelection()).toArray());
        IPropertySheetEntry[] entries = root.getChildEntries();
        List shown = new ArrayList();
        for (int i = 0; i < entries.length; i++) {
            shown.add(entries[i].getDisplayName() + "=" + entries[i].getValueAsString());
        }
        // One entry per column of the selected row, written as name=value.
        assertEquals(Arrays.asList("ID=2", "NAME=a"), shown);
    }

    @Test
    void cutCopyPasteAndSelectAllWorkOnTheSql() {
        sViewer.setFocus(); // installs the editing actions as the contributor's global handlers
        sText.setText("select 1");
        IAction copy = (IAction) sHandlers.get(ActionFactory.COPY.getId());
        IAction selectAll = (IAction) sHandlers.get(ActionFactory.SELECT_ALL.getId());
        // Copy starts disabled with nothing selected and becomes enabled once select all has
        // selected the text.
        assertFalse(copy.isEnabled());
        selectAll.run();
        assertEquals("select 1", sText.getSelectionText());
        assertTrue(copy.isEnabled());
        copy.run();
        // Caret at offset 8, the end of "select 1", so the paste appends the copied text and gives
        // "select 1select 1".
        sText.setSelection(8);
        ((IAction) sHandlers.get(ActionFactory.PASTE.getId())).run();
        // Cutting all of "select 1select 1" empties the widget and puts that whole text on the
        // clipboard.
        selectAll.run();
        ((IAction) sHandlers.get(ActionFactory.CUT.getId())).run();
        assertEquals("", sText.getText());
        ((IAction) sHandlers.get(ActionFactory.PASTE.getId())).run();
        // The final paste brings back the cut text, not the earlier copy.
        assertEquals("select 1select 1", sText.getText());
    }
}
