/*
 * Builds a Swing wizard that collects database connection settings: a name, a driver classpath of
 * jar or zip files, and the driver class, URL, user and password. The no-argument constructor adds
 * a name page, a driver page and a details page; the editing constructor adds one edit page that
 * holds every field, prefilled from the given ConnectionInfo. The details page reads the other
 * pages' fields through mNamePage and mDriverPage, and getConnectionInfo assembles the result from
 * the details page's getters. setConnectionNames must be called before any name validation runs,
 * because both name checks call contains on that list.
 */
package com.m7.wide.database.preferences;

import com.m7.swing.EditableListPanel;
import com.m7.swing.GridPanel;
import com.m7.swing.wizard.Wizard;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.FileUtil;
import com.m7.util.ObjectUtil;
import com.m7.util.SwingUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.resources.ResourceKeys;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.jstudio.util.CollectionList;
import com.m7.wide.jstudio.util.ListDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 *  Wizard to add or edit a database connection.
 */
public class DatabaseConnectionWizard extends Wizard {

	/**
	 * Original name in edit mode, null in add mode; connectionChanged compares against it, and the
	 * edit page's duplicate check lets the name stay as it was.
	 */
	private String				mConnectionName;
	/**
	 * Original settings in edit mode; the details fields are prefilled from it only when it is
	 * non-null.
	 */
	private ConnectionInfo		mConnectionInfo;
	/**
	 * Names of existing connections, used for the exact-match duplicate check.
	 */
	private List				mConnectionNames;
	
	/**
	 * In edit mode only mDetailsPage is assigned and these two stay null, so EditDetailsPage
	 * overrides every getter that would reach them.
	 */
	NamePage	mNamePage;
	DriverPage	mDriverPage;
	DetailsPage	mDetailsPage;
	
	/**
	 * Add mode: the pages are added in the order name, driver, details, so the details page comes
	 * after the classpath has been chosen.
	 */
	public DatabaseConnectionWizard() {
		setWindowTitle(DatabaseResourceUtil.getInstance().getMessage(
				ResourceKeys.baseName(), "connection.add.title"));		
		mNamePage = new NamePage();
		addPage(mNamePage);
		mDriverPage = new DriverPage();
		addPage(mDriverPage);
		mDetailsPage = new DetailsPage();
		addPage(mDetailsPage);
	}
	
	/**
	 * Edit mode: a single page edits the name, classpath and details together, starting from the
	 * given values.
	 */
	public DatabaseConnectionWizard(String connectionName, ConnectionInfo info){
		setWindowTitle(DatabaseResourceUtil.getInstance().getMessage(
				ResourceKeys.baseName(), "connection.edit.title"));		
		mConnectionName = connectionName;
		mConnectionInfo = info;
		mDetailsPage = new EditDetailsPage();
		addPage(mDetailsPage);
	}
	
	/**
	 * Builds a fresh ConnectionInfo from the current fields and tries to open it; success or the
	 * SQLException message is shown in an info dialog, and the finally block releases the
	 * connection whether or not opening failed.
	 */
	public void testConnection() {
		ConnectionOpener opener = new ConnectionOpener(getConnectionInfo());
		try {
			opener.getConnection();
			MessageDialog.showInfo(DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.open.success"));			
		} catch (SQLException ex) {
			MessageDialog.showInfo(DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.open.fail", ex.getMessage()));						
		} finally {
			opener.releaseConnection();
		}		
	}
	
	
	public void setConnectionNames(List connectionNames) {
		mConnectionNames = connectionNames;
	}
	
	/**
	 * Resolves through the details page, which returns the name page's text in add mode and the
	 * edit page's own field in edit mode.
	 */
	public String getConnectionName() {
		return mDetailsPage.getConnectionName();
	}
	
	/**
	 * Returns a new instance on every call, built from the live field values; the URL is trimmed
	 * by getDatabaseUrl, while the other values are not.
	 */
	public ConnectionInfo getConnectionInfo() {
		return new ConnectionInfo(mDetailsPage.getDriverClass(),
								mDetailsPage.getDriverClassUrls(),
								mDetailsPage.getDatabaseUrl(),
								mDetailsPage.getUserName(),
								mDetailsPage.getUserPassword());
	}
	
	/**
	 * Compares the name and then the toString forms of the old and new settings, so a difference
	 * that toString does not show is not reported; mConnectionInfo is dereferenced, so this needs
	 * the edit constructor.
	 */
	public boolean connectionChanged() {
		return !ObjectUtil.equalObjects(mConnectionName, 
					mDetailsPage.getConnectionName()) || 
			!ObjectUtil.equalObjects(mConnectionInfo.toString(), 
					getConnectionInfo().toString());		
	}
	
	/**
	 * Accepts finish with no further checks; the results stay readable through getConnectionName
	 * and getConnectionInfo.
	 */
	@Override
	public boolean performFinish() {
		return true;
	}
	
	private class NamePage extends WizardPage {

		private JTextField	mNameText;
		
		public NamePage() {
			super("name_page");

			setTitle(DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.title"));			
			setDescription(DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.name.description"));
			
			// The page starts incomplete and only validatePage marks it complete once a usable
			// name is typed.
			setPageComplete(false);
		}
		
		public String getConnectionName() {
			return mNameText.getText();
		}
		
		@Override
		protected void createContents() {
			setLayout(new BorderLayout());
			setBorder(new EmptyBorder(10, 10, 10, 10));
			
			GridPanel panel = new GridPanel(2);

			JLabel nameLabel = new JLabel(
					DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.name"));
			
			panel.add(nameLabel);
			mNameText = new JTextField(35);
			panel.add(mNameText);
			
			// Every insert, remove or attribute change revalidates, so the error and completeness
			// follow the text as it is typed.
			mNameText.getDocument().addDocumentListener(new DocumentListener() {
				
				public void insertUpdate(DocumentEvent event) {
					validatePage();
				}

				public void removeUpdate(DocumentEvent event) {
					validatePage();
				}

				public void changedUpdate(DocumentEvent event) {
					validatePage();
				}				
			});
			
			add(panel, BorderLayout.NORTH);
		}
		
		/**
		 * An empty name gives an error, then a name already in mConnectionNames gives a duplicate
		 * error. Text is not trimmed, so with existing names ["prod"], typing "prod" is rejected
		 * while "prod " or "Prod" is accepted.
		 */
		private void validatePage() {
			if (mNameText.getText().length() == 0) {
				String message = DatabaseResourceUtil.getInstance().getMessage(
						ResourceKeys.baseName(), "connection.name.empty");
				setError(message);
				setPageComplete(false);
			} else if (mConnectionNames.contains(mNameText.getText())) {
				String message = DatabaseResourceUtil.getInstance().getMessage(
						ResourceKeys.baseName(), "connection.name.duplicate");				
				setError(message);
				setPageComplete(false);
			} else {
				setError(null);
				setPageComplete(true);
			}
		}
		
	}
	
	private class DriverPage extends WizardPage {
		
		EditableListPanel		mDriverList;		
		
		public DriverPage() {
			super("driver_page");

			setTitle(DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.title"));			
			setDescription(DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.driver.description"));
			
			setPageComplete(false);
		}
		
		/**
		 * Converts each File in the list to a URL in list order; an empty list yields an empty
		 * array.
		 */
		public URL[] getDriverClassUrls() {
			List list = mDriverList.getData();
			URL[]	classFileUrls = new URL[list.size()];
			for(int i = 0; i < list.size(); i++) {
				classFileUrls[i] = FileUtil.getFileUrl((File)list.get(i));
			}
			
			return classFileUrls;		
		}	
		
		@Override
		protected void createContents() {
			setLayout(new BorderLayout());
			setBorder(new EmptyBorder(10, 10, 10, 10));
			
			GridPanel panel = new GridPanel(2);

			JLabel driverClasspathLabel = new JLabel(
					DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.driver.classpath"));			
			panel.add(driverClasspathLabel);
			
			// Editing an entry opens a file dialog filtered to jar and zip files, starting at the
			// entry's absolute path when one exists, and the dialog's return value becomes the new
			// entry.
			mDriverList = new EditableListPanel() {

				@Override
				protected Object editItem(Object item) {
					String fileName = null;
					
					if (item != null) {
						fileName = ((File)item).getAbsolutePath();
					}
					return WideEnv.getEnv().getDialogManager().
						openFileDialog(fileName, new String[] {"*.jar;*.zip"});
				}
				
			};
			
			// Any change to the list revalidates, so completeness follows additions and removals.
			mDriverList.addListDataListener(new ListDataListener() {

				public void intervalAdded(ListDataEvent e) {
					validatePage();
				}

				public void intervalRemoved(ListDataEvent e) {
					validatePage();
				}

				public void contentsChanged(ListDataEvent e) {
					validatePage();
				}
			});
			
			panel.add(mDriverList);

			add(panel, BorderLayout.NORTH);
		}
		
		/**
		 * Complete only while the list has at least one entry; the entries themselves are not
		 * checked here.
		 */
		private void validatePage() {
			if (mDriverList.getModel().getSize() == 0) {
				String message = DatabaseResourceUtil.getInstance().getMessage(
						ResourceKeys.baseName(), "connection.driver.classpath.empty");
				setError(message);
				setPageComplete(false);
			} else {
				setError(null);
				setPageComplete(true);
			}
		}
	}
	
	private class DetailsPage extends WizardPage {
		
		JTextField		mDriverClass;				
		JButton			mEditDriverClass;
		JTextField		mUrl;
		JTextField		mUserName;
		JPasswordField	mUserPassword;
		JButton			mDatabasePopup;
		
		/**
		 * Cached class names found on the driver classpath; null means the next
		 * getDriverClassNames call scans again.
		 */
		List			mDriverClassNames;
		/**
		 * Set to true by EditDetailsPage; createDetailContent reads it to leave out the database
		 * defaults popup, so it has to be set before the contents are built.
		 */
		boolean			mEdit = false;
		
		public DetailsPage() {
			super("details_page");

			setTitle(DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.title"));			
			setDescription(DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.details"));
			
			setPageComplete(false);
		}
		
		public String getConnectionName() {
			return mNamePage.getConnectionName();
		}
		
		public URL[] getDriverClassUrls() {
			return mDriverPage.getDriverClassUrls();
		}		
		
		public String getDriverClass() {
			return mDriverClass.getText();
		}
		
		/**
		 * Trims the URL so stray spaces typed around it do not end up in the ConnectionInfo.
		 */
		public String getDatabaseUrl() {
			String url = mUrl.getText();
			if (url != null) url = url.trim();
			return url;
		}
		
		public String getUserName() {
			return mUserName.getText();
		}
		
		public String getUserPassword() {
			return mUserPassword.getText();
		}
		
		/**
		 * The class names come from the current driver classpath and are loaded once under
		 * runBusy. They stay cached until entering() or resetDriverClassNames() sets the cache back to
		 * null, so a classpath change is not seen before one of those runs.
		 */
		public List getDriverClassNames() {
			
			if (mDriverClassNames == null) {
				WideEnv.getEnv().runBusy(new Runnable() {
					public void run() {
						mDriverClassNames = DatabaseDefaults.getDriverClassNames(getDriverClassUrls());
					}					
				});
			}
			return mDriverClassNames;
		}
			
		@Override
		protected void createContents() {
			setLayout(new BorderLayout());
			setBorder(new EmptyBorder(10, 10, 10, 10));
			
			// Three columns leave room for the driver-class row's label, field and browse button.
			GridPanel panel = new GridPanel(3);

			// EditDetailsPage overrides this to put its name and classpath rows before the shared
			// rows.
			createDetailContent(panel);
			
			add(panel, BorderLayout.NORTH);
		}
		
		protected void createDetailContent(GridPanel panel){
			JLabel driverLabel = new JLabel(
					DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.driver.class"));		
			panel.add(driverLabel);
			mDriverClass = new JTextField();
			// Prefilled only when settings were supplied, which is the edit mode.
			if(mConnectionInfo != null) {
				mDriverClass.setText(mConnectionInfo.getDriverClassName());
			}
			panel.add(mDriverClass, 1, 0, 0, true, false);
			mDriverClass.getDocument().addDocumentListener(new DocumentListener() {
				
				public void insertUpdate(DocumentEvent e) {
					validatePage();
				}

				public void removeUpdate(DocumentEvent e) {
					validatePage();
				}

				public void changedUpdate(DocumentEvent e) {
					validatePage();
				}				
										
			});					
						
			mEditDriverClass = SwingUtil.createCompactButton(
					DatabaseResourceUtil.getInstance().getMessage(
			        com.m7.wide.jstudio.resources.ResourceKeys.baseName(),"browseLabel"));
				
			panel.add(mEditDriverClass);
	
			// The browse button lists the class names found on the current classpath; a cancelled
			// dialog or an empty selection leaves the driver class text unchanged.
			mEditDriverClass.addActionListener(new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
					JList list = new CollectionList(getDriverClassNames());
					ListDialog dlg = new ListDialog(list,
							DatabaseResourceUtil.getInstance().getMessage(
							ResourceKeys.baseName(),"connection.driver.class"));
	
					dlg.setVisible(true);
					
					if (!dlg.isCancelled()) {
						Object selected = dlg.getSelected();
						if (selected != null) {
							mDriverClass.setText(selected.toString());
						}
					}
				}				
			});
			
			JLabel urlLabel = new JLabel(
					DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.url"));
			
			panel.add(urlLabel);
			mUrl = new JTextField(35);
			if(mConnectionInfo != null) {
				mUrl.setText(mConnectionInfo.getUrl());
			}
			panel.add(mUrl, 2);
			
			mUrl.getDocument().addDocumentListener(new DocumentListener() {
				
				public void insertUpdate(DocumentEvent event) {
					validatePage();
				}

				public void removeUpdate(DocumentEvent event) {
					validatePage();
				}

				public void changedUpdate(DocumentEvent event) {
					validatePage();
				}				
			});
			
			JLabel userLabel = new JLabel(
					DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.user"));
			
			panel.add(userLabel);
			mUserName = new JTextField(35);
			if(mConnectionInfo != null) {
				mUserName.setText(mConnectionInfo.getUser());
			}
			panel.add(mUserName, 2);
			
			mUserName.getDocument().addDocumentListener(new DocumentListener() {
				
				public void insertUpdate(DocumentEvent event) {
					validatePage();
				}

				public void removeUpdate(DocumentEvent event) {
					validatePage();
				}

				public void changedUpdate(DocumentEvent event) {
					validatePage();
				}			
			});
			
			JLabel passwordLabel = new JLabel(
					DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.password"));
			
			panel.add(passwordLabel);			
			mUserPassword = new JPasswordField(35);
			mUserPassword.setEchoChar('*');
			if(mConnectionInfo != null) {
				mUserPassword.setText(mConnectionInfo.getPassword());
			}
			panel.add(mUserPassword, 2);
			
			mUserPassword.getDocument().addDocumentListener(new DocumentListener() {
				
				public void insertUpdate(DocumentEvent event) {
					validatePage();
				}

				public void removeUpdate(DocumentEvent event) {
					validatePage();
				}

				public void changedUpdate(DocumentEvent event) {
					validatePage();
				}					
			});
			
			// The defaults popup is offered only when adding a connection.
			if(!mEdit){
				JPanel prePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				Image runImage = ImageCache.getImage(this,"run-action.gif",
						com.m7.swing.resources.ResourceKeys.baseClass());
				JLabel prefill = new JLabel(
						DatabaseResourceUtil.getInstance().getMessage(
						ResourceKeys.baseName(), "connection.defaults"),
						new ImageIcon(runImage), JLabel.LEADING);
				prePanel.add(prefill);
				Image image = ImageCache.getImage(this,"view_menu.gif",
						com.m7.wide.jstudio.resources.ResourceKeys.baseClass());
		 		
		        // The popup is rebuilt on every click from DatabaseDefaults, sorted in place, with
		        // one DatabaseAction per entry.
		        Action showDatabaseAction =  new AbstractAction()
				   {
					   public void actionPerformed( ActionEvent event )
					   {
					   		JPopupMenu popupMenu = new JPopupMenu();
					   		List defaults = DatabaseDefaults.getDefaultDatabases();
					   		Collections.sort(defaults);
							Iterator iter = defaults.iterator();
					   		while(iter.hasNext()) {
					   			popupMenu.add(
					   				new DatabaseAction((DatabaseDefaults)iter.next()));
					   		}
					   		// show popup at the database button
					   		popupMenu.show(mDatabasePopup, 10, 15);		   
					   }
				   };

				   mDatabasePopup = new JButton("",new ImageIcon(image));
				   mDatabasePopup.setContentAreaFilled(false);
				   mDatabasePopup.setBorderPainted(false);
				   mDatabasePopup.addActionListener(showDatabaseAction);
				   prePanel.add(mDatabasePopup);
				   WideEnv.getEnv().getFormUIManager().adapt (mDatabasePopup);
				   
					panel.add(prePanel, 3, 0, 10);			
			}
		}
			
		/**
		 * Clearing the cache here makes the next getDriverClassNames call rescan using the
		 * classpath currently on the driver page.
		 */
		public void entering() {
			mDriverClassNames = null;
		}
		
		private boolean validateUrl(){
			if(mUrl.getText().length() > 0) {
				int beginIndex = mUrl.getText().indexOf('{');
				if(beginIndex >= 0) {
					int endIndex = mUrl.getText().indexOf('}');
					if(endIndex >= 0 && endIndex > beginIndex) {
						String token = mUrl.getText().substring(beginIndex,endIndex + 1);
						String message = DatabaseResourceUtil.getInstance().getMessage(
								ResourceKeys.baseName(), "connection.url.token.warning", token);
						setMessage(message,WARNING);
						return false;
					}
				}
			}
			return true;
		}
		/**
		 * Only an empty driver class or an empty URL blocks the page. After those checks the
		 * driver class is looked up in the cached class names, which may trigger a scan, and an
		 * unknown class or a URL placeholder only produces a warning while the page stays
		 * complete.
		 */
		void validatePage() {
			if (mDriverClass.getText() == null || mDriverClass.getText().length() == 0) {
				String message = DatabaseResourceUtil.getInstance().getMessage(
						ResourceKeys.baseName(), "connection.driver.class.empty");				
				setError(message);	
				setPageComplete(false);				
			} else if (mUrl.getText().length() == 0) {
				String message = DatabaseResourceUtil.getInstance().getMessage(
						ResourceKeys.baseName(), "connection.url.empty");				
				setError(message);	
				setPageComplete(false);				
			} else {
				boolean found = false;
				String driverClassName = getDriverClass();
				
				// Compares against each scanned name with ObjectUtil.equalObjects and stops at the
				// first match.
				Iterator iter = getDriverClassNames().iterator();
				while(iter.hasNext()) {
					if(ObjectUtil.equalObjects(driverClassName,iter.next())) {
						found = true;
						break;
					}
				}
				
				if(!found) {
					String message = DatabaseResourceUtil.getInstance().getMessage(
							ResourceKeys.baseName(), "connection.driver.class.contain");				
					setMessage(message,WARNING);	
					setPageComplete(true);				
				} else if (!validateUrl()) {
					setPageComplete(true);
				} else {
					setError(null);
					setPageComplete(true);				
				}
			}			
		}
		
		/**
		 * Popup menu entry labelled with the database name that fills in that database's URL
		 * template and driver class.
		 */
		private class DatabaseAction extends AbstractAction {
			
			private DatabaseDefaults mDatabaseDefaults;
			
			public DatabaseAction(DatabaseDefaults databaseDefaults) {
				super(databaseDefaults.getDatabaseName());
				mDatabaseDefaults = databaseDefaults;
			}
			
			/**
			 * The URL is always replaced, but the driver class only when the default supplies a
			 * non-empty one, so a template without a driver keeps the user's class; setting the
			 * text fires the field listeners and revalidates.
			 */
			public void actionPerformed(ActionEvent e) {						
				mUrl.setText(mDatabaseDefaults.getUrl());
				String defaultDriverClassName = mDatabaseDefaults.getDriverClassName();
				if (defaultDriverClassName != null && defaultDriverClassName.length() > 0) {		
					mDriverClass.setText(defaultDriverClassName);
				}
			}
		}
	}
	
	/**
	 * Edit-mode page that adds its own name field and classpath list in front of the shared
	 * details rows; these fields shadow the separate pages used in add mode.
	 */
	private class EditDetailsPage extends DetailsPage {
		
		private JTextField			mNameText;
		private EditableListPanel	mDriverList;
		
		public EditDetailsPage(){
			super();
			setTitle(DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.title"));			
			setDescription(DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.edit.details"));	
			// The fields start filled from the existing connection, so the page is marked complete
			// from the start.
			mEdit = true;
			setPageComplete(true);
		}
		
		public String getConnectionName() {
			return mNameText.getText();
		}
		
		/**
		 * Same File-to-URL conversion as DriverPage, but reading this page's own list.
		 */
		public URL[] getDriverClassUrls() {
			List list = mDriverList.getData();
			URL[] classFileUrls = new URL[list.size()];
			for(int i = 0; i < list.size(); i++) {
				classFileUrls[i] = FileUtil.getFileUrl((File)list.get(i));
			}
			
			return classFileUrls;
		}
		
		protected void createDetailContent(GridPanel panel) {
			JLabel nameLabel = new JLabel(
					DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.name"));			
			panel.add(nameLabel);
			mNameText = new JTextField(35);
			mNameText.setText(mConnectionName);
			panel.add(mNameText, 2);
			
			mNameText.getDocument().addDocumentListener(new DocumentListener() {
				
				public void insertUpdate(DocumentEvent event) {
					validatePage();
				}

				public void removeUpdate(DocumentEvent event) {
					validatePage();
				}

				public void changedUpdate(DocumentEvent event) {
					validatePage();
				}				
			});
			
			JLabel driverClasspathLabel = new JLabel(
					DatabaseResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "connection.driver.classpath"));			
			panel.add(driverClasspathLabel);
			mDriverList = new EditableListPanel() {

				@Override
				protected Object editItem(Object item) {
					String fileName = null;
					
					if (item != null) {
						fileName = ((File)item).getAbsolutePath();
					}
					return WideEnv.getEnv().getDialogManager().
						openFileDialog(fileName, new String[] {"*.jar;*.zip"});
				}
				
			};
			// Converts the stored classpath URLs back to Files for the list; mConnectionInfo must
			// be non-null here.
			URL[] classPathUrls = mConnectionInfo.getDriverClassPath();
			List list = new ArrayList();
			
			for(int i = 0; i < classPathUrls.length; i++) {
				list.add(UrlUtil.getUrlFile(classPathUrls[i]));
			}
			// The listener is added after setData, so the initial fill is not seen by it.
			mDriverList.setData(list);
			
			// Any classpath change drops the cached class names before revalidating, so the driver
			// class is checked against the new classpath.
			mDriverList.addListDataListener(new ListDataListener() {

				public void intervalAdded(ListDataEvent e) {
					resetDriverClassNames();
					validatePage();
				}

				public void intervalRemoved(ListDataEvent e) {
					resetDriverClassNames();
					validatePage();
				}

				public void contentsChanged(ListDataEvent e) {
					resetDriverClassNames();
					validatePage();
				}
			});
			
			panel.add(mDriverList, 2);
			// The shared driver class, URL, user and password rows are added after the name and
			// classpath rows.
			super.createDetailContent(panel);
		}
		
		void resetDriverClassNames() {
			//the driver class names may no longer be valid.
			mDriverClassNames = null;			
		}
		
		/**
		 * Adds name and classpath checks in front of the shared ones, and each failure returns
		 * before super.validatePage runs. A name matching an existing one is allowed only if it
		 * equals the original: renaming "prod" to "prod" passes, but to an existing "test" it
		 * fails.
		 */
		void validatePage() {
			if (mNameText.getText().length() == 0) {
				String message = DatabaseResourceUtil.getInstance().getMessage(
						ResourceKeys.baseName(), "connection.name.empty");
				setError(message);
				setPageComplete(false);
				return;
			} else if (mConnectionNames.contains(mNameText.getText()) 
				&& !ObjectUtil.equalObjects(mNameText.getText(),mConnectionName )){
				String message = DatabaseResourceUtil.getInstance().getMessage(
						ResourceKeys.baseName(), "connection.name.duplicate");				
				setError(message);
				setPageComplete(false);
				return;
			} else if (mDriverList.getModel().getSize() == 0) {
				String message = DatabaseResourceUtil.getInstance().getMessage(
						ResourceKeys.baseName(), "connection.driver.classpath.empty");				
				setError(message);
				setPageComplete(false);
				return;
			} 
			super.validatePage();
		}
	}
	
	/**
	 * Fixed preferred page size of 430 by 240 pixels.
	 */
	@Override
	public Dimension getPreferredPageDimension() {
		return new Dimension(430,240);
	}
}
