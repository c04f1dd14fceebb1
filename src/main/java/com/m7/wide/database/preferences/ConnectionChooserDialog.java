/*
 * Shows a dialog that lists the saved database connection names. Each entry's tooltip shows that
 * connection's driver class, URL and user. A DriverLibsCopier component added to the dialog is
 * told the selected name on every selection change and, when OK is pressed, copies the driver
 * libraries into the web app. A "new connection" action runs the connection wizard, then reloads
 * the names sorted and selects the new one. Instances can only be built through create, which
 * supplies the tooltip-enabled list.
 */
package com.m7.wide.database.preferences;

import com.m7.swing.StyledToolTipText;
import com.m7.util.CollectionUtil;
import com.m7.util.ExceptionUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.resources.ResourceKeys;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.jstudio.util.CollectionList;
import com.m7.wide.jstudio.util.ListDialog;
import com.m7.wide.jwebapp.JavaWebApp;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JList;

/**
 * Used when creating a connection to let the user choose from a list of existing
 * connections.
 *
 * @see com.m7.wide.database.ConnectionInfoMgr
 */
public class ConnectionChooserDialog extends ListDialog {
    /**
     * This copier is built from the web app in the constructor and kept in sync with the
     * selection, so it acts on the chosen connection when OK is pressed.
     */
    private DriverLibsCopier mDriverLibsCopier;

    private ConnectionChooserDialog(JList list, JavaWebApp webApp) {
        super(list,
            DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),"selectConnection"));

        mDriverLibsCopier = new DriverLibsCopier(webApp);
        // The copier's component is placed in the dialog's content panel below the list.
        getContentPanel().addWithSpacing(mDriverLibsCopier.getComponent(),
                                         2);

        Action action = new AbstractAction(
            DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),"newConnection")
        ) {
            public void actionPerformed(ActionEvent e) {
                newConnection();
            }
        };
        addActions(new Action[] { action });
    }


    /**
     * The list is filled from ConnectionInfoMgr in whatever order it returns the names; only the
     * reload after a new connection sorts them.
     */
    public static ConnectionChooserDialog create(final JavaWebApp webApp) {
        CollectionList list = new CollectionList(
            ConnectionInfoMgr.getAllConnectionNames()) {
            protected String getToolTipText(Object item) {
                String connName = (String)item;
                ConnectionInfo connInfo =
                    ConnectionInfoMgr.getConnectionInfo(connName);
                // A name with no stored ConnectionInfo gets no tooltip.
                if (connInfo == null) {
                    return null;
                }
                // The map's keys are localized labels and its values are the connection's details,
                // rendered by StyledToolTipText.
                Map map = new HashMap();
                map.put(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),"connection.driver.class"),
                        connInfo.getDriverClassName());
                map.put(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),"connection.url"),
                        connInfo.getUrl());
                map.put(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),"connection.user"),
                        connInfo.getUser());
                return new StyledToolTipText(map).toString();
            }
        };

        return new ConnectionChooserDialog(list,webApp);
    }


    public String getSelectedConnName() {
        return (String)getSelected();
    }

    @Override
    protected void selectionChanged() {
        super.selectionChanged();
        // The superclass runs first and the copier is then updated, so the copier always holds the
        // current selection.
        mDriverLibsCopier.setConnectionName(getSelectedConnName());
    }

    @Override
    protected void okPressed() {
        WideEnv.getEnv().runBusy(new Runnable() {
            public void run() {
                try {
                    // An IOException from the copy is shown to the user and not rethrown.
                    mDriverLibsCopier.copy();
                } catch (IOException ex) {
                    MessageDialog.showError(ExceptionUtil.getExceptionMessage(ex));
                }
            }
        });
        // The dialog is closed through the superclass whatever the copy's outcome.
        super.okPressed();
    }


    /**
     * Called by the new connection action.
     * <br>
     * Runs the DatabaseConnectionWizardDialog, refreshes the list of
     * connections and selects the new connection.
     */
    private void newConnection() {
        // A null result means the wizard was cancelled, and the list is then left unchanged.
        String connName = DatabaseConnectionWizardDialog.newConnection();
        if (connName == null) {
            // new connection was cancelled
            return;
        }

        CollectionList list = (CollectionList)getList();
        List connNames = CollectionUtil.sort(
            ConnectionInfoMgr.getAllConnectionNames());
        list.setCollection(connNames);

        // The true argument makes the JList scroll so the new connection is visible.
        list.setSelectedValue(connName, true);
    }
}
