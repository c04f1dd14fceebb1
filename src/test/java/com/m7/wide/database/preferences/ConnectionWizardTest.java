package com.m7.wide.database.preferences;

import static org.junit.jupiter.api.Assertions.*;

import com.m7.swing.EditableListPanel;
import com.m7.swing.wizard.WizardDialog;
import com.m7.swing.wizard.WizardPage;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.TestDb;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The connection wizard in add and edit mode, driven on its pages.
 */
class ConnectionWizardTest {

    static File sJar = new File(System.getProperty("hsqldb.jar"));

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.newScratchFolder();
        ConnectionInfoMgr.addConnectionInfo("existing", TestDb.create("wizexisting", new String[0]));
        ConnectionInfoMgr.addConnectionInfo("other", TestDb.connectionInfo("wizother"));
    }

    @Test
    void newConnectionRefusesEmptyAndDuplicateNamesAndStoresOnFinish() throws Exception {
        FutureTask result = new FutureTask(new Callable() {
            public Object call() {
                return DatabaseConnectionWizardDialog.newConnection();
            }
        });
        new Thread(result).start();
        final WizardDialog dlg = (WizardDialog) TestDb.showing(DatabaseConnectionWizardDialog.class);

        assertEquals("A connection with this name already exists.", TestDb.onEdt(() -> {
            JTextField name = (JTextField) find(dlg.getCurrentPage(), JTextField.class).get(0);
            name.setText("existing");
            return dlg.getCurrentPage().getMessage();
        }));
        Object[] empty = (Object[]) TestDb.onEdt(() -> {
            ((JTextField) find(dlg.getCurrentPage(), JTextField.class).get(0)).setText("");
            return new Object[] { dlg.getCurrentPage().getMessage(), button(dlg, "Next >").isEnabled() };
        });
        assertEquals("Enter a connection name.", empty[0]);
        assertEquals(Boolean.FALSE, empty[1]);
        TestDb.onEdt(() -> {
            ((JTextField) find(dlg.getCurrentPage(), JTextField.class).get(0)).setText("mydb");
            button(dlg, "Next >").doClick();
            ((EditableListPanel) find(dlg.getCurrentPage(), EditableListPanel.class).get(0))
                .setData(new ArrayList(Arrays.asList(new File[] { sJar })));
            button(dlg, "Next >").doClick();
            return null;
        });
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

        assertEquals("mydb", result.get());
        ConnectionInfo stored = ConnectionInfoMgr.getConnectionInfo("mydb");
        assertEquals("jdbc:hsqldb:mem:wiznew", stored.getUrl());
        assertEquals("org.hsqldb.jdbcDriver", stored.getDriverClassName());
        assertEquals(sJar.toURI().toURL(), stored.getDriverClassPath()[0]);
    }

    @Test
    void editModeRefusesOtherNamesAndGivesTheChangedConnection() throws Exception {
        DatabaseConnectionWizard wizard =
            new DatabaseConnectionWizard("existing", ConnectionInfoMgr.getConnectionInfo("existing"));
        wizard.setConnectionNames(ConnectionInfoMgr.getAllConnectionNames());
        DatabaseConnectionWizardDialog dlg = new DatabaseConnectionWizardDialog(wizard);
        WizardPage page = dlg.getCurrentPage();
        List fields = find(page, JTextField.class);
        assertEquals("jdbc:hsqldb:mem:wizexisting", ((JTextField) fields.get(2)).getText());

        ((JTextField) fields.get(0)).setText("other");
        assertFalse(dlg.getFinishButton().isEnabled());
        ((JTextField) fields.get(0)).setText("existing");
        assertTrue(dlg.getFinishButton().isEnabled());
        assertFalse(wizard.connectionChanged());

        ((JTextField) fields.get(2)).setText("jdbc:hsqldb:mem:wizedited");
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
