package com.m7.wide.database.gen;

import com.m7.swing.GridPanel;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.SwingUtil;
import com.m7.util.TextFieldListener;
import com.m7.wide.WideEnv;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.resources.ResourceKeys;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * First page of the Test Data Generation Wizard.
 */
class GenerateSettingsPage extends WizardPage {

	/**
	 * The default number of rows for which test data will be generated if a value not supplied by the user.
	 */
	private static final int DEFAULT_NUMBER_OF_ROWS = 100;

	/**
	 * The field that stores the user specified number of rows.
	 */
	private JTextField mNumberOfRowsField;

	/**
	 * Referenced by a GUI.
	 */
	private JTextField mSchemaFileField;

	/**
	 * Referenced by a GUI.
	 */
	private JButton mSelectSchemaFile;

	/**
	 * Referenced by a GUI.
	 */
	private JButton mGenerateSchemaFile;

	private JCheckBox mUseSchemaFile;

	public GenerateSettingsPage() {
		super("GenerateSettingsPage");
		setTitle(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				"generateSettingsPage.title"));
		setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				"generateSettingsPage.desc"));
		// The page starts incomplete until checkPageComplete runs after a field edit.
		setPageComplete(false);
	}

	/**
	 * Get the number of rows the user has specified.
	 * 
	 * @return the specified number of rows.
	 */
	public int getNumberOfRows() {
		try {
			// Empty or non-numeric text gives -1. Negative numbers such as "-5" parse and are
			// returned as-is.
			return Integer.parseInt(mNumberOfRowsField.getText());
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}

	public File getSchemaFile() {
		String schemaFileName = mSchemaFileField.getText();
		// Blank text means no schema file is in use.
		if (schemaFileName == null || schemaFileName.equals("")) {
			return null;
		} else {
			return new File(schemaFileName);
		}
	}

	/**
	 * Create and intialize the contents of the page.
	 */
	protected void createContents() {

		setLayout(new BorderLayout());
		setBorder(EMPTY_BORDER);

		// Create the widgets...
		// Referred to by a GUI.
		mNumberOfRowsField = new JTextField();
		SwingUtil.addTextFieldListener(mNumberOfRowsField, new TextFieldListener() {

			public void textChanged(String text) {

				checkPageComplete();
			}
		});

		mSchemaFileField = new JTextField();
		SwingUtil.addTextFieldListener(mSchemaFileField, new TextFieldListener() {
			public void textChanged(String text) {
				// The button state and page completeness are both recomputed on every edit of the
				// path.
				checkSchemaFile();
				checkPageComplete();
			}
		});

		mSelectSchemaFile = SwingUtil.createCompactButton(DatabaseResourceUtil.getInstance().getMessage(
				ResourceKeys.baseName(), "generateSettingsPage.selectSchemaLabel"));
		mSelectSchemaFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String[] exts = { "*.xml" };

				File file = WideEnv.getEnv().getDialogManager().openFileDialog("schema.xml", exts);
				if (file != null) {
					mSchemaFileField.setText(file.getAbsolutePath());
				}
			}
		});

		mGenerateSchemaFile = SwingUtil.createCompactButton(DatabaseResourceUtil.getInstance().getMessage(
				ResourceKeys.baseName(), "generateSettingsPage.generateSchemaLabel"));
		// Disabled until a path is typed. checkSchemaFile enables it for any non-empty path, even
		// one that does not exist yet, since generating creates the file.
		mGenerateSchemaFile.setEnabled(false);
		mGenerateSchemaFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generateNewSchemaFile();
			}
		});

		// Four grid columns: the row count field spans 3 beside its label, and the schema row
		// holds label, field and two buttons of span 1 each.
		int COUNT_COLUMNS = 4;
		GridPanel contentPanel = new GridPanel(COUNT_COLUMNS);
		contentPanel.add(new JLabel(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				"generateSettingsPage.numberOfRows")));
		contentPanel.add(mNumberOfRowsField, 3, 0, 0, true, false);

		contentPanel.add(new JLabel(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				"generateSettingsPage.schemaFile")));
		contentPanel.add(mSchemaFileField, 1, 0, 0, true, false);
		contentPanel.add(mSelectSchemaFile, 1, 0, 0, false, false);
		contentPanel.add(mGenerateSchemaFile, 1, 0, 0, false, false);

		add(contentPanel, BorderLayout.NORTH);

		// Set up default values for some widgets
		mNumberOfRowsField.setText(Integer.toString(DEFAULT_NUMBER_OF_ROWS));
	}

	/**
	 * Determine whether the Pane is complete.
	 */
	private void checkPageComplete() {

		File schemaFile = getSchemaFile();
		boolean validNumRows = getNumberOfRows() > -1;
		boolean validSchemaFile = (schemaFile != null) && schemaFile.exists();
		// A row count of 0 or more, or an existing schema file, completes the page. For example,
		// "0" is accepted while "-1" or "abc" needs a schema file.
		setPageComplete(validNumRows || validSchemaFile);
	}

	private void checkSchemaFile() {

		File schemaFile = getSchemaFile();
		mGenerateSchemaFile.setEnabled(schemaFile != null);
	}

	private void generateNewSchemaFile() {

		// The cast requires this page to belong to a GenerateDataWizard.
		GenerateDataWizard wizard = (GenerateDataWizard) super.getWizard();
		// Only reachable with the button enabled, so the path is non-empty here.
		wizard.generateSchemaFile(getSchemaFile());
	}
}
