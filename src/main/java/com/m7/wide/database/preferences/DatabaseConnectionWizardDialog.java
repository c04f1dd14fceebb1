/*
 * Adds a connection-test button to the generic wizard dialog and provides a static entry point
 * that runs the database connection wizard and stores its result. newConnection fills the wizard
 * with the existing connection names so that it can check the new name against them, then shows
 * the dialog. Only when the dialog was not cancelled does it register the connection through
 * ConnectionInfoMgr inside a busy runnable. The test button is enabled exactly when the finish
 * button is.
 */
package com.m7.wide.database.preferences;

import com.m7.swing.wizard.Wizard;
import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.resources.ResourceKeys;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class DatabaseConnectionWizardDialog extends WizardDialog {

	private JButton mTestButton;

	public DatabaseConnectionWizardDialog(Wizard wizard) {
		super(wizard);
	}

	protected JPanel createButtonBar() {
		JPanel buttonBar = super.createButtonBar();

		JPanel panel = new JPanel(new FlowLayout());
		mTestButton = new JButton(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "connection.test.connection"));
		mTestButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The cast requires the dialog's wizard to be a DatabaseConnectionWizard; any
				// other Wizard would throw ClassCastException when the button is clicked.
				DatabaseConnectionWizard wiz = (DatabaseConnectionWizard)getWizard();
				wiz.testConnection();
			}
		});

		panel.add(mTestButton);

		// The superclass bar is assumed to use BorderLayout, so the test panel goes on its west
		// edge.
		buttonBar.add(panel, BorderLayout.WEST);

		return buttonBar;
	}

	public void updateButtons() {
		super.updateButtons();
		// The test button can be used only in a wizard state where finishing is also allowed.
		mTestButton.setEnabled(getFinishButton().isEnabled());
	}

	public static String newConnection() {
		final DatabaseConnectionWizard wizard = new DatabaseConnectionWizard();
		wizard.setConnectionNames(ConnectionInfoMgr.getAllConnectionNames());
		DatabaseConnectionWizardDialog dlg = new DatabaseConnectionWizardDialog(wizard);
		dlg.pack();
		dlg.setVisible(true);

		if (!dlg.isCancelled()) {
			WideEnv.getEnv().runBusy(new Runnable(){
				public void run(){
					ConnectionInfoMgr.addConnectionInfo(wizard.getConnectionName(),
							wizard.getConnectionInfo());
				}
			});
			// The name is returned only after the connection was added; a cancelled dialog yields
			// null.
			return wizard.getConnectionName();
		}
		return null;
	}

}
