/*
 * Drives the record wizards and RecordEditor against a sample HSQLDB database with added rows and
 * a MEMO table that has long text and time columns. Swing work runs on the event thread through
 * TestDb.onEdt, given a callable whose return value comes back to the test. Database checks go
 * through query on a new connection each time. Creating covers required and badly typed fields,
 * picking a foreign key in a ListDialog, a failed insert and a time value. Editing covers a
 * changed field, a cleared field and long text, and delete runs under a timeout.
 */
package com.m7.wide.database.edit;

import static org.junit.jupiter.api.Assertions.*;

import com.m7.swing.wizard.WizardPage;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.TestDb;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.jstudio.util.ListDialog;

import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Create, edit and delete a record through RecordCreator / RecordEditor and their wizards, whose
 * pages are driven as the user would.
 */
class RecordJobsTest {

    static final String CONN = "recjobs";
    /**
     * The test database's connection: query uses it directly, and the wizards reach it through its
     * registered name.
     */
    static ConnectionInfo sInfo;

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.newScratchFolder();
        sInfo = TestDb.create(CONN, TestDb.SAMPLE);
        // Bob gets a generated ID, so tests look it up instead of assuming it; row 5 of CHILD must
        // exist for the later insert to fail.
        TestDb.execute(sInfo, new String[] {
            "INSERT INTO PARENT (NAME) VALUES ('Bob')",
            "INSERT INTO CHILD VALUES (1, NULL, 'old')",
            "INSERT INTO CHILD VALUES (5, NULL, 'kept')",
            "CREATE TABLE MEMO (ID INTEGER PRIMARY KEY, TXT LONGVARCHAR, AT TIME)",
            "INSERT INTO MEMO VALUES (1, 'long text', NULL)",
            "INSERT INTO MEMO VALUES (2, 'more text', NULL)" });
        // Registered after the rows are in, under the name the creators and editors are given.
        ConnectionInfoMgr.addConnectionInfo(CONN, sInfo);
    }

    static CreateRecordWizardDialog createDialog(String table) {
        // Each call builds a new creator and dialog, so tests share no wizard state.
        return new CreateRecordWizardDialog(new RecordCreator(CONN, null, "PUBLIC", table));
    }

    static Object query(String sql) throws Exception {
        ConnectionOpener opener = new ConnectionOpener(sInfo);
        try {
            ResultSet rs = opener.getConnection().createStatement().executeQuery(sql);
            // Returns only the first column of the first row; null means no row matched.
            return rs.next() ? rs.getObject(1) : null;
        } finally {
            // Released even when the query throws, so the connection gets closed.
            opener.releaseConnection();
        }
    }

    @Test
    void createRecordChecksNotNullAndTypesThenInserts() throws Exception {
        // Swing components are built and driven on the event thread.
        TestDb.onEdt(() -> {
            CreateRecordWizardDialog dlg = createDialog("CHILD");
            CreateRecordWizardPage page = ((CreateRecordWizard) dlg.getWizard()).mPage;
            page.getTextField("NOTE").setText("hi");
            // With NOTE filled in and ID empty, the page reports the missing required ID.
            assertEquals("ID needs a value.", page.getMessage());
            page.getTextField("ID").setText("x");
            // A non-number in an integer column is rejected.
            assertEquals("The value of ID is not valid.", page.getMessage());
            // An invalid value keeps Finish disabled.
            assertFalse(dlg.getFinishButton().isEnabled());

            page.getTextField("ID").setText("7");
            assertTrue(dlg.getFinishButton().isEnabled());
            dlg.getFinishButton().doClick();
            assertFalse(dlg.isCancelled());
            // The new record map holds the values entered, keyed by column name.
            assertEquals("hi", dlg.getNewRecord().get("NOTE"));
            assertEquals("hi", query("SELECT NOTE FROM CHILD WHERE ID = 7"));
            return null;
        });
    }

    @Test
    void foreignKeyPickerFillsFieldAndFailedInsertKeepsWizardOpen() throws Exception {
        // Builds the dialog on the event thread and hands out its pieces, so the test thread can
        // wait for the picker's dialog to show.
        final Object[] parts = (Object[]) TestDb.onEdt(() -> {
            CreateRecordWizardDialog d = createDialog("CHILD");
            CreateRecordWizardPage p = ((CreateRecordWizard) d.getWizard()).mPage;
            // The picker button is the component right after PARENT_ID's field in the same
            // container.
            return new Object[] { d, p, p.getTextField("PARENT_ID").getParent()
                .getComponent(indexOf(p.getTextField("PARENT_ID")) + 1) };
        });
        final CreateRecordWizardDialog dlg = (CreateRecordWizardDialog) parts[0];
        final CreateRecordWizardPage page = (CreateRecordWizardPage) parts[1];
        final JButton picker = (JButton) parts[2];
        final Object bobId = query("SELECT ID FROM PARENT WHERE NAME = 'Bob'");
        // invokeLater, not invokeAndWait: the picker opens a modal dialog that would block until
        // closed.
        SwingUtilities.invokeLater(() -> picker.doClick());
        // The shown ListDialog is found by its class.
        final ListDialog list = (ListDialog) TestDb.showing(ListDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            list.setSelected(bobId);
            // The default button is OK, so this chooses Bob's ID and closes the list.
            list.getRootPane().getDefaultButton().doClick();
        });
        // An empty task on the event thread returns only after events queued by the closing dialog
        // have been handled.
        SwingUtilities.invokeAndWait(() -> { });
        TestDb.onEdt(() -> {
            // The picked key appears in the field as text.
            assertEquals(bobId.toString(), page.getTextField("PARENT_ID").getText());

            // ID 5 is already in CHILD, so the insert fails on the key.
            page.getTextField("ID").setText("5"); // taken
            dlg.getFinishButton().doClick();
            // A failed insert leaves the dialog open and counted as cancelled, shows an error on
            // the page and gives no new record.
            assertTrue(dlg.isCancelled());
            assertEquals(WizardPage.ERROR, page.getMessageLevel());
            assertNull(dlg.getNewRecord());
            return null;
        });
    }

    @Test
    void tableChooserListsTablesOnly() throws Exception {
        TestDb.onEdt(() -> {
            CreateRecordWizardPage page = ((CreateRecordWizard) createDialog("CHILD").getWizard()).mPage;
            // Views and other schema items must not appear among the choices.
            for (int i = 0; i < page.mTableCombo.getItemCount(); i++) {
                assertInstanceOf(DBTableItem.class, page.mTableCombo.getItemAt(i));
            }
            return null;
        });
    }

    @Test
    void createRecordTakesTime() throws Exception {
        TestDb.onEdt(() -> {
            CreateRecordWizardDialog dlg = createDialog("MEMO");
            CreateRecordWizardPage page = ((CreateRecordWizard) dlg.getWizard()).mPage;
            page.getTextField("ID").setText("3");
            // A time is entered as HH:MM:SS text and reads back in the same form.
            page.getTextField("AT").setText("10:15:00");
            dlg.getFinishButton().doClick();
            assertEquals("10:15:00", String.valueOf(query("SELECT AT FROM MEMO WHERE ID = 3")));
            return null;
        });
    }

    @Test
    void editThenDeleteRecordOfTheCurrentQuery() throws Exception {
        // The query sets the table and the columns the editor works on.
        RecordEditor editor = new RecordEditor(CONN, null, "PUBLIC", "select * from CHILD");
        String[] headers = { "ID", "PARENT_ID", "NOTE" };
        // A mutable list, since update writes the new values into it.
        List rec = new ArrayList(Arrays.asList(new Object[] { 1, null, "old" }));
        // The map handed to the wizard, and later to delete, identifies the row to change.
        Map unique = editor.getRecordToEdit(rec, headers);
        TestDb.onEdt(() -> {
            EditRecordWizardDialog dlg = new EditRecordWizardDialog(editor, unique);
            EditRecordWizardPage page = ((EditRecordWizard) dlg.getWizard()).mPage;
            assertEquals("old", page.getTextField("NOTE").getText());
            page.getTextField("NOTE").setText("new");
            dlg.getFinishButton().doClick();
            // Copies the wizard's new values into the result row, so the shown row matches the
            // database.
            editor.update(rec, headers, dlg.getNewRecord());
            assertEquals("new", rec.get(2));
            assertEquals("new", query("SELECT NOTE FROM CHILD WHERE ID = 1"));
            return null;
        });

        // The key is taken again from the updated row; delete returns true and the row is gone.
        assertTrue(delete(editor, editor.getRecordToEdit(rec, headers)));
        assertNull(query("SELECT ID FROM CHILD WHERE ID = 1"));
    }

    @Test
    void editClearingAFieldStoresNull() throws Exception {
        RecordEditor editor = new RecordEditor(CONN, null, "PUBLIC", "select * from CHILD");
        Map unique = editor.getRecordToEdit(Arrays.asList(new Object[] { 5, null, "kept" }),
            new String[] { "ID", "PARENT_ID", "NOTE" });
        TestDb.onEdt(() -> {
            EditRecordWizardDialog dlg = new EditRecordWizardDialog(editor, unique);
            ((EditRecordWizard) dlg.getWizard()).mPage.getTextField("NOTE").setText("");
            // Clearing a field stores NULL, not an empty string.
            dlg.getFinishButton().doClick();
            assertFalse(dlg.isCancelled());
            assertNull(query("SELECT NOTE FROM CHILD WHERE ID = 5"));
            return null;
        });
    }

    @Test
    void editAndDeleteRowHoldingLongText() throws Exception {
        RecordEditor editor = new RecordEditor(CONN, null, "PUBLIC", "select * from MEMO");
        String[] headers = { "ID", "TXT", "AT" };
        Map unique = editor.getRecordToEdit(Arrays.asList(new Object[] { 1, "long text", null }), headers);
        TestDb.onEdt(() -> {
            EditRecordWizardDialog dlg = new EditRecordWizardDialog(editor, unique);
            EditRecordWizardPage page = ((EditRecordWizard) dlg.getWizard()).mPage;
            page.getTextField("TXT").setText("changed");
            dlg.getFinishButton().doClick();
            // No message on the page means the update of a row with long text went through.
            assertNull(page.getMessage());
            assertEquals("changed", query("SELECT TXT FROM MEMO WHERE ID = 1"));
            return null;
        });

        // Deletes the second MEMO row, which also holds long text.
        assertTrue(delete(editor, editor.getRecordToEdit(Arrays.asList(new Object[] { 2, "more text", null }), headers)));
    }

    @Test
    void selectWithFunctionCallStaysSimple() {
        SelectParser parser = new SelectParser("select ID, MOD(ID, 2) from CHILD",
            DBRootController.getInstance().getDatabaseItem(CONN, null, "PUBLIC").getModel());
        // A function call in the column list still counts as a simple select.
        assertTrue(parser.isSimpleSelect());
        assertEquals("CHILD", parser.getFirstTable().getTableName());
    }

    /** delete shows a modal error box when it fails: do not wait on it. */
    static boolean delete(final RecordEditor editor, final Map unique) {
        // The preemptive timeout runs delete on another thread and fails after 30 seconds, so an
        // error box left open fails the test instead of hanging it.
        return assertTimeoutPreemptively(Duration.ofSeconds(30), () -> editor.delete(unique));
    }

    static int indexOf(java.awt.Component c) {
        // The position of a component among its parent's children, used to find the button next to
        // a field.
        return Arrays.asList(c.getParent().getComponents()).indexOf(c);
    }
}
