/*
 * Drives the Swing connection wizard in add and edit mode and the SWT connection dialog, finding
 * widgets by type and position through the find, button, swt and press helpers. All tests share
 * the static ConnectionInfoMgr store, where setUp puts "existing" and "other" so the wizard has
 * names to refuse. The add-mode test runs the blocking newConnection call on its own thread and
 * drives the dialog on the event thread through TestDb.onEdt. The edit-mode test builds its wizard
 * and dialog directly. The SWT test opens DBConnectionDialog without blocking and fires widget
 * events itself.
 */
package com.m7.wide.database.preferences;

import static org.junit.jupiter.api.Assertions.*;

import com.m7.swing.EditableListPanel;
import com.m7.swing.wizard.WizardDialog;
import com.m7.swing.wizard.WizardPage;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.TestDb;
import com.m7.wide.eclipse.database.explorer.DBConnectionDialog;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The connection wizard in add and edit mode, driven on its pages.
 */
class ConnectionWizardTest {

    /**
     * The driver jar comes from the hsqldb.jar system property; if it is unset, new File(null)
     * throws NullPointerException and the class fails to load.
     */
    static File sJar = new File(System.getProperty("hsqldb.jar"));

    /**
     * Runs once before all tests, so both stored names are present for every test.
     */
    @BeforeAll
    static void setUp() throws Exception {
        TestDb.newScratchFolder();
        ConnectionInfoMgr.addConnectionInfo("existing", TestDb.create("wizexisting", new String[0]));
        ConnectionInfoMgr.addConnectionInfo("other", TestDb.connectionInfo("wizother"));
    }

    @Test
    void newConnectionRefusesEmptyAndDuplicateNamesAndStoresOnFinish() throws Exception {
        // A FutureTask wraps newConnection so the test thread stays free to drive the dialog and
        // can later collect the returned name with get.
        FutureTask result = new FutureTask(new Callable() {
            public Object call() {
                return DatabaseConnectionWizardDialog.newConnection();
            }
        });
        new Thread(result).start();
        final WizardDialog dlg = (WizardDialog) TestDb.showing(DatabaseConnectionWizardDialog.class);

        // The message is read right after setText on the event thread, so the page expects its
        // validation to run as the text changes.
        assertEquals("A connection with this name already exists.", TestDb.onEdt(() -> {
            JTextField name = (JTextField) find(dlg.getCurrentPage(), JTextField.class).get(0);
            name.setText("existing");
            return dlg.getCurrentPage().getMessage();
        }));
        // Both the message and the Next button's state are read in one event-thread task and
        // handed back together in an array.
        Object[] empty = (Object[]) TestDb.onEdt(() -> {
            ((JTextField) find(dlg.getCurrentPage(), JTextField.class).get(0)).setText("");
            return new Object[] { dlg.getCurrentPage().getMessage(), button(dlg, "Next >").isEnabled() };
        });
        assertEquals("Enter a connection name.", empty[0]);
        assertEquals(Boolean.FALSE, empty[1]);
        // Walks the pages in order: the name, then the driver jars, then the driver settings; the
        // class check on the last page depends on the jar set here.
        TestDb.onEdt(() -> {
            ((JTextField) find(dlg.getCurrentPage(), JTextField.class).get(0)).setText("mydb");
            button(dlg, "Next >").doClick();
            ((EditableListPanel) find(dlg.getCurrentPage(), EditableListPanel.class).get(0))
                .setData(new ArrayList(Arrays.asList(new File[] { sJar })));
            button(dlg, "Next >").doClick();
            return null;
        });
        // On this page the fields in layout order are the driver class (0), URL (1) and user (2).
        // The class goes in last so the message read is the class check's; the known class then
        // clears it to null before Finish is clicked in the same task.
        Object[] messages = (Object[]) TestDb.onEdt(() -> {
            List fields = find(dlg.getCurrentPage(), JTextField.class);
            ((JTextField) fields.get(1)).setText("jdbc:hsqldb:mem:wiznew");
            ((JTextField) fields.get(2)).setText("sa");
            ((JTextField) fields.get(0)).setText("org.Missing");
            String missing = dlg.getCurrentPage().getMessage();
            ((JTextField) fields.get(0)).setText("org.hsqldb.jdbcDriver");
            Object found = dlg.getCurrentPage().getMessage();
            dlg.getFinishButton().doClick();
            return new Object[] { missing, found };
        });
        assertEquals("The driver jars do not contain this class.", messages[0]);
        assertNull(messages[1]);

        // get blocks until newConnection returns, which happens only after Finish closes the
        // dialog.
        assertEquals("mydb", result.get());
        ConnectionInfo stored = ConnectionInfoMgr.getConnectionInfo("mydb");
        assertEquals("jdbc:hsqldb:mem:wiznew", stored.getUrl());
        assertEquals("org.hsqldb.jdbcDriver", stored.getDriverClassName());
        assertEquals(sJar.toURI().toURL(), stored.getDriverClassPath()[0]);
    }

    /**
     * Built on the test thread with no event-thread hop; setConnectionNames supplies the names
     * that count as taken.
     */
    @Test
    void editModeRefusesOtherNamesAndGivesTheChangedConnection() throws Exception {
        DatabaseConnectionWizard wizard =
            new DatabaseConnectionWizard("existing", ConnectionInfoMgr.getConnectionInfo("existing"));
        wizard.setConnectionNames(ConnectionInfoMgr.getAllConnectionNames());
        DatabaseConnectionWizardDialog dlg = new DatabaseConnectionWizardDialog(wizard);
        WizardPage page = dlg.getCurrentPage();
        // In edit mode the current page holds the name at index 0 and the URL at index 2.
        List fields = find(page, JTextField.class);
        assertEquals("jdbc:hsqldb:mem:wizexisting", ((JTextField) fields.get(2)).getText());

        ((JTextField) fields.get(0)).setText("other");
        // Another stored name disables Finish, while the connection's own name is accepted, and
        // nothing counts as changed before Finish.
        assertFalse(dlg.getFinishButton().isEnabled());
        ((JTextField) fields.get(0)).setText("existing");
        assertTrue(dlg.getFinishButton().isEnabled());
        assertFalse(wizard.connectionChanged());

        ((JTextField) fields.get(2)).setText("jdbc:hsqldb:mem:wizedited");
        // After Finish the name is kept, the URL is the edited one and the driver class path is
        // carried over unchanged.
        dlg.getFinishButton().doClick();
        assertFalse(dlg.isCancelled());
        assertTrue(wizard.connectionChanged());
        assertEquals("existing", wizard.getConnectionName());
        assertEquals("jdbc:hsqldb:mem:wizedited", wizard.getConnectionInfo().getUrl());
        assertEquals(sJar.toURI().toURL(), wizard.getConnectionInfo().getDriverClassPath()[0]);
    }

    @Test
    void urlTemplatesCloseTheirPlaceholders() {
        for (Iterator iter = DatabaseDefaults.getDefaultDatabases().iterator(); iter.hasNext();) {
            String url = ((DatabaseDefaults) iter.next()).getUrl();
            assertTrue(url.matches("[^{}]*(\\{[^{}]*\\}[^{}]*)*"), url);
        }
    }

    @Test
    void theConnectionDialogSkipsAFileThatIsNoJarAndTakesAConnectionWithoutClassPath() throws Exception {
        // Makes sure an SWT display exists on this thread before any dialog is created.
        Display.getDefault();
        File text = File.createTempFile("notajar", ".jar");
        text.deleteOnExit();
        Files.writeString(text.toPath(), "no zip");
        // The class path holds the real jar, a text file named like a jar and a file that does not
        // exist; the driver must still be found in the combo after one entry goes.
        URL[] path = { sJar.toURI().toURL(), text.toURI().toURL(), new File("gone.jar").toURI().toURL() };
        DBConnectionDialog edit = new DBConnectionDialog(null, "other",
            new ConnectionInfo("org.hsqldb.jdbcDriver", path, "jdbc:hsqldb:mem:wizother", "sa", ""));
        edit.setBlockOnOpen(false);
        edit.open();
        ((org.eclipse.swt.widgets.List) swt(edit.getShell(), org.eclipse.swt.widgets.List.class).get(0)).select(2);
        press(edit.getShell(), "Remove");
        assertTrue(Arrays.asList(((Combo) swt(edit.getShell(), Combo.class).get(0)).getItems())
            .contains("org.hsqldb.jdbcDriver"));
        edit.close();

        // Add mode with no name and no connection: the driver class is typed into the combo with
        // no class path entries, and OK yields an empty class path.
        DBConnectionDialog add = new DBConnectionDialog(null, null, null);
        add.setBlockOnOpen(false);
        add.open();
        ((Combo) swt(add.getShell(), Combo.class).get(0)).setText("org.hsqldb.jdbcDriver");
        List fields = swt(add.getShell(), Text.class); // name, URL, user, password, the title's message
        ((Text) fields.get(1)).setText("jdbc:hsqldb:mem:wiznocp");
        ((Text) fields.get(0)).setText("nocp");
        press(add.getShell(), "OK");
        assertEquals("nocp", add.getConnectionName());
        assertEquals(0, add.getConnectionInfo().getDriverClassPath().length);
    }

    /** The SWT widgets of that type under c, in creation order. */
    static List swt(Control c, Class type) {
        List result = new ArrayList();
        if (type.isInstance(c)) {
            result.add(c);
        }
        Control[] children = c instanceof Composite ? ((Composite) c).getChildren() : new Control[0];
        for (int i = 0; i < children.length; i++) {
            result.addAll(swt(children[i], type));
        }
        return result;
    }

    /**
     * Fires Selection with a blank Event on every button with that text, not only the first.
     */
    static void press(Control root, String text) {
        for (Iterator iter = swt(root, Button.class).iterator(); iter.hasNext();) {
            Button b = (Button) iter.next();
            if (text.equals(b.getText())) {
                b.notifyListeners(SWT.Selection, new Event());
            }
        }
    }

    /**
     * Returns the first match in find's order, or null, which makes the caller's next call fail.
     */
    static AbstractButton button(Container root, String text) {
        for (Iterator iter = find(root, AbstractButton.class).iterator(); iter.hasNext();) {
            AbstractButton b = (AbstractButton) iter.next();
            if (text.equals(b.getText())) {
                return b;
            }
        }
        return null;
    }

    /** The components of that type under root, in layout order. */
    static List find(Component root, Class type) {
        List result = new ArrayList();
        if (type.isInstance(root)) {
            result.add(root);
        }
        if (root instanceof Container) {
            Component[] children = ((Container) root).getComponents();
            for (int i = 0; i < children.length; i++) {
                result.addAll(find(children[i], type));
            }
        }
        return result;
    }
}
