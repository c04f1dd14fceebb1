package com.m7.wide.database.gen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.m7.swing.wizard.WizardDialog;
import com.m7.swing.wizard.WizardPage;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.TestDb;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DatabaseItem;

/**
 * Test data generation from the explorer's selection, as the wizard's Finish and Generate schema
 * buttons run it (the dialog built, not shown).
 */
public class GenerateDataWizardTest {

    private DBRootController mRoot;
    private ConnectionInfo mInfo;
    private WizardDialog mDialog;

    /** The PUBLIC schema's item of a new sample database. */
    private DatabaseItem schema(String dbName) throws Exception {
        TestDb.newScratchFolder();
        return catalog(dbName, TestDb.create(dbName, TestDb.SAMPLE)).getSchemaItem("PUBLIC");
    }

    /** The first catalog's item of the connection, stored under that name. */
    private DatabaseItem catalog(String dbName, ConnectionInfo info) throws Exception {
        mInfo = info;
        ConnectionInfoMgr.addConnectionInfo(dbName, mInfo);
        mRoot = new DBRootController();
        return (DatabaseItem) mRoot.getRoot(dbName).getChildren()[0];
    }

    @AfterEach
    public void tearDown() {
        if (mDialog != null) {
            SwingUtilities.invokeLater(() -> mDialog.dispose());
        }
        mRoot.dispose();
    }

    /** Swing work, run on the event thread as the user's clicks are. */
    private interface Step {
        void run() throws Exception;
    }

    private static void onEdt(final Step step) throws Exception {
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** The wizard's dialog, built as WizardDialog.interact builds it, with the rows and file typed in. */
    private void open(final DatabaseItem db, final List tables, final String rows, final String schemaFile)
            throws Exception {
        onEdt(() -> {
            mDialog = new WizardDialog(new GenerateDataWizard(db, tables));
            type(0, rows);
            type(1, schemaFile);
        });
    }

    /** Types the text into the page's text field of that index (0 rows, 1 schema file). */
    private void type(int index, String text) {
        ((JTextField) components(mDialog.getCurrentPage(), JTextField.class, new ArrayList()).get(index)).setText(text);
    }

    private void click(final AbstractButton button) throws Exception {
        onEdt(() -> button.doClick());
    }

    private static List components(Container c, Class type, List found) {
        Component[] kids = c.getComponents();
        for (int i = 0; i < kids.length; i++) {
            if (type.isInstance(kids[i])) {
                found.add(kids[i]);
            }
            if (kids[i] instanceof Container) {
                components((Container) kids[i], type, found);
            }
        }
        return found;
    }

    /** The values of the query's first column. */
    private List column(String sql) throws Exception {
        ConnectionOpener opener = new ConnectionOpener(mInfo);
        try {
            Connection conn = opener.getConnection();
            ResultSet rs = conn.createStatement().executeQuery(sql);
            List values = new ArrayList();
            while (rs.next()) {
                values.add(rs.getObject(1));
            }
            return values;
        } finally {
            opener.releaseConnection();
        }
    }

    @Test
    public void finishFillsTheChildAndTheParentItNames() throws Exception {
        DatabaseItem db = schema("genTables");
        open(db, Arrays.asList(db.getTableItem("CHILD")), "100", "");
        click(mDialog.getFinishButton());
        assertFalse(mDialog.isCancelled());

        List parentIds = column("SELECT ID FROM PARENT");
        List childIds = column("SELECT ID FROM CHILD");
        assertEquals(100, parentIds.size());
        assertEquals(100, new HashSet(parentIds).size());
        assertEquals(100, new HashSet(childIds).size());
        List refs = column("SELECT PARENT_ID FROM CHILD");
        assertFalse(refs.contains(null));
        assertTrue(parentIds.containsAll(refs));
        // nullable columns get some nulls (about one in nine), the others none
        assertTrue(column("SELECT NOTE FROM CHILD").contains(null));
        assertTrue(column("SELECT BORN FROM PARENT").contains(null));
        assertFalse(column("SELECT NAME FROM PARENT").contains(null));
    }

    @Test
    public void onDerbyNullsAreBoundWithTheirColumnsTypes() throws Exception {
        TestDb.newScratchFolder();
        File[] jars = new File("target/drivers").listFiles((dir, name) -> name.startsWith("derby"));
        URL[] urls = new URL[jars.length];
        for (int i = 0; i < jars.length; i++) {
            urls[i] = jars[i].toURI().toURL();
        }
        ConnectionInfo info = new ConnectionInfo("org.apache.derby.jdbc.EmbeddedDriver", urls,
            "jdbc:derby:memory:gen;create=true", "sa", "");
        TestDb.execute(info, TestDb.SAMPLE);
        // the model has no schemas on Derby: the tables are the catalog item's children
        DatabaseItem db = catalog("derby", info);
        open(db, Arrays.asList(db.getTableItem("CHILD")), "50", "");
        click(mDialog.getFinishButton());

        List parentIds = column("SELECT ID FROM PARENT");
        assertEquals(50, parentIds.size());
        assertEquals(Arrays.asList(Integer.valueOf(50)), column("SELECT COUNT(*) FROM CHILD"));
        assertTrue(parentIds.containsAll(column("SELECT PARENT_ID FROM CHILD")));
        assertTrue(column("SELECT NOTE FROM CHILD").contains(null));
    }

    @Test
    public void aSchemaSelectionFillsItsTablesAndLeavesTheViews() throws Exception {
        DatabaseItem db = schema("genSchema");
        // as GenerateDataAction passes a selected schema on: all its children, the views group last
        open(db, Arrays.asList(db.getChildren()), "10", "");
        click(mDialog.getFinishButton());
        assertEquals(Arrays.asList(Integer.valueOf(10)), column("SELECT COUNT(*) FROM CHILD"));
        assertEquals(Arrays.asList(Integer.valueOf(10)), column("SELECT COUNT(*) FROM PARENT"));
    }

    @Test
    public void aGeneratedSchemaFileIsUsedInsteadOfTheSelection() throws Exception {
        DatabaseItem db = schema("genFile");
        File file = new File(Files.createTempDirectory("gen").toFile(), "schema.xml");
        open(db, Arrays.asList(db.getTableItem("CHILD")), "5", file.getPath());
        List buttons = components(mDialog.getCurrentPage(), AbstractButton.class, new ArrayList());
        click((AbstractButton) buttons.get(1));
        assertTrue(file.length() > 0);

        // no valid row count now: the file's counts apply, and its key and foreign key generators
        onEdt(() -> type(0, "x"));
        click(mDialog.getFinishButton());
        assertEquals(Arrays.asList(Integer.valueOf(5)), column("SELECT COUNT(*) FROM PARENT"));
        assertEquals(Arrays.asList(Integer.valueOf(5)), column("SELECT COUNT(*) FROM CHILD"));
        assertTrue(column("SELECT ID FROM PARENT").containsAll(column("SELECT PARENT_ID FROM CHILD")));
    }

    @Test
    public void aKeyWithoutGeneratorStaysTheTablesKey() throws Exception {
        DatabaseItem db = schema("genNoKeyGen");
        TestDb.execute(mInfo, new String[] { "CREATE TABLE EVENTS (DAY DATE PRIMARY KEY, NOTE VARCHAR(10))" });
        // a DATE key gets no key generator; the wizard then treats DAY as a plain column
        open(db, Arrays.asList(db.getTableItem("EVENTS")), "3", "");
        click(mDialog.getFinishButton());
        assertEquals(Arrays.asList(Integer.valueOf(3)), column("SELECT COUNT(*) FROM EVENTS"));
        assertEquals(Arrays.asList("DAY"), db.getTableItem("EVENTS").getDatabaseTable().getPrimaryKeyColumnNames());
    }

    @Test
    public void aFailedGenerationIsShownAndKeepsTheWizardOpen() throws Exception {
        DatabaseItem db = schema("genFails");
        // two values cannot fill three rows of a unique boolean column
        TestDb.execute(mInfo, new String[] { "CREATE TABLE FLAGS (ID INTEGER PRIMARY KEY, DONE BOOLEAN NOT NULL, UNIQUE (DONE))" });
        open(db, Arrays.asList(db.getTableItem("FLAGS")), "3", "");
        click(mDialog.getFinishButton());
        assertTrue(mDialog.isCancelled());
        assertEquals(WizardPage.ERROR, mDialog.getCurrentPage().getMessageLevel());
        assertTrue(mDialog.getCurrentPage().getMessage().startsWith("The test data could not be generated: "));
    }
}
