package com.m7.wide.eclipse.database.explorer;

import com.bea.workshop.common.util.classloader.JarClassLoader;
import com.m7.util.ArrayUtil;
import com.m7.util.FileUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.eclipse.EclipseHostProjectMgr;
import com.m7.wide.eclipse.Util;
import com.m7.wide.eclipse.database.resources.ResourceKeys;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Driver;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Creates or edits a connection. After OK, getConnectionName and getConnectionInfo return the
 * result. Both stay null if the dialog is cancelled.
 */
public class DBConnectionDialog extends TitleAreaDialog
{
	// The controls where users enter user name password, db url and classpath
	Text mUser, mPassword;
	Combo mDriverClassName;
	Text mName;
	Text mDbUrl;
	/**
	 * Name of the connection being edited, or null for a new one. validate() uses it so an edited
	 * connection may keep its own name.
	 */
	String mInitialName;
	ConnectionInfo mInitalConnInfo;
	
	// The list contains jar name which the driver classes come from
	List mClassPathList;
	// jar files; none until the user adds one, so a new connection may have an empty class path
	File[] mClassFiles = new File[0];
	
	// flag to tell if we should re-validate the driver class.
	// We won't validate every time if we don't have to
	boolean mDriverNeedValidation = true;
	
	// flag indicates driver class is valid
	boolean mIsDriverValid;
	
	// we'll put together the connection info based on user's selection. retrievable after dialog close
	ConnectionInfo mConnectionInfo;
	
	// Connection info name. Retrievable after dialog close.
	String mConnName;
	
	/**
	 * name and info may be null. info only prefills the fields and is not changed by the dialog.
	 */
	public DBConnectionDialog(Shell parentShell, String name, ConnectionInfo info)
	{
		super(parentShell);
		mInitialName = name;
		mInitalConnInfo = info;
	}
	
	protected Control createDialogArea(Composite parent)
	{
		parent = (Composite) super.createDialogArea(parent);
	
		setTitle(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.title"));
		final Image titleImage = ImageDescriptor.createFromURL(ResourceKeys.baseClass().getResource("newconnwiz.gif")).createImage();
		setTitleImage(titleImage);
		// made here, so disposed with the dialog's controls
		parent.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				titleImage.dispose();
			}
		});

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		composite.setFont(parent.getFont());
	
		Composite nameGroup = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		nameGroup.setLayout(layout);
		
		Label nameLabel = new Label(nameGroup, SWT.NONE);
		GridData gd = new GridData();
		gd.widthHint = 120;
		nameLabel.setLayoutData(gd);
		nameLabel.setText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.connName"));
		
		mName = new Text(nameGroup, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		mName.setText(mInitialName == null ? "" : mInitialName);
		gd.widthHint = 150;
		mName.setLayoutData(gd);
			
		// create the controls

		// composition for the classpath list
		Composite cpGroup = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 3;
		cpGroup.setLayout(layout);

		Label cpLabel = new Label(cpGroup, SWT.NONE);
		cpLabel.setText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.cpLabel"));
		gd = new GridData();
		gd.widthHint = 120;
		cpLabel.setLayoutData(gd);
		
		mClassPathList = new List(cpGroup, SWT.V_SCROLL | SWT.BORDER | SWT.H_SCROLL | SWT.MULTI | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// populate the list from the old connection info object
		if (mInitalConnInfo != null)
		{
		    // mClassFiles is kept parallel to the items of mClassPathList, in the same order.
		    // Removal matches a list string against File.toString(), so both must be built from
		    // the same File objects.
		    URL[] urls = mInitalConnInfo.getDriverClassPath();
		    mClassFiles = new File[urls.length];
		    for (int i = 0; i < urls.length; i++)
		    {
		        mClassFiles[i] = UrlUtil.getUrlFile(urls[i]);
		        // add to the list
		        mClassPathList.add(mClassFiles[i].toString());
		    }
		}
		gd.widthHint = 300;
		gd.heightHint = 150;
		mClassPathList.setLayoutData(gd);
		
		Composite listButtonGroup = new Composite(cpGroup, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		listButtonGroup.setLayout(layout);

		Button addButton = new Button(listButtonGroup, SWT.NONE);
		addButton.setText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.addPath"));
		
		Button removeButton = new Button(listButtonGroup, SWT.NONE);
		removeButton.setText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.removePath"));

		// add the listeners to the buttons
		addButton.addSelectionListener(new SelectionAdapter()
		{
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
			    File file = chooseFile();
			    // Ignores a cancelled chooser and a file that is already listed, so the class path
			    // never holds duplicates.
			    if( ! (file == null || (mClassFiles != null && ArrayUtil.contains(mClassFiles, file))) )
			    {
                    File[] old = mClassFiles;
                    if (file != null)
                    {
                        // Grows by one and copies the old entries. With two files, the new array
                        // has length 3 and the new file goes to index 2.
                        mClassFiles = new File[old == null ? 1 : old.length + 1];
                    }
                    if (old != null)
                    {
                        System.arraycopy(old, 0, mClassFiles, 0, old.length);
                    }
                    mClassFiles[mClassFiles.length - 1] = file; // add it to the end

                    mClassPathList.add(file.toString());

                    // New jars can add driver candidates, so the combo is refilled after every
                    // change to the class path.
                    rebuildCombo();
			    }
			}
		});

		removeButton.addSelectionListener(new SelectionAdapter()
		{
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
			    // Each selected string removes the list item and the first File whose toString()
			    // matches. Example: removing "b" from [a, b, c] copies a, then c, giving [a, c].
			    String[] filesToDelete = mClassPathList.getSelection();
			    if (filesToDelete != null && filesToDelete.length > 0)
			    {
			        for (int i = 0; i < filesToDelete.length; i++)
			        {
			            String fileStr = filesToDelete[i];
			            mClassPathList.remove(fileStr);

			            // look for a match to the remove
			            for (int j = 0; j < mClassFiles.length; j++)
			            {
			                if (mClassFiles[j].toString().equals(fileStr))
			                {
			                    // we found a match. get a handle to the old files
			                    File[] old = mClassFiles;
			                    // create a new array size of the old one minus one
			                    mClassFiles = new File[old.length-1];
			                    // copy from the start of the array to
			                    // the file to be removed
			                    System.arraycopy(old, 0, mClassFiles, 0, j);
			                    // copy from the file to be removed + 1 to the end of the old array
			                    // to the new array
			                    if (j < old.length-1)
			                        System.arraycopy(old, j+1, mClassFiles, j, (old.length-1)-j);
			                    // Only one array entry is removed per selected string. This
			                    // matches the single list item removed above.
			                    break;
			                }
			            }
			        }

			        // Rebuilt once, after all removals.
			        rebuildCombo();
			    }
			}
		});
		
		// composite for classname
		Composite drGroup = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 3;
		drGroup.setLayout(layout);
		
		Label driverLabel = new Label(drGroup, SWT.NONE);
		driverLabel.setText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.driverLabel"));
		gd = new GridData();
		gd.widthHint = 120;
		driverLabel.setLayoutData(gd);
		
		mDriverClassName = new Combo(drGroup, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// Prefilling happens before the modify listeners are attached below, so setting initial
		// text does not call validate().
		mDriverClassName.setText(mInitalConnInfo == null ? "" : mInitalConnInfo.getDriverClassName());
		gd.widthHint = 300;
		mDriverClassName.setLayoutData(gd);
		
		Button btn = new Button(drGroup, SWT.NONE);
		btn.setText("...");
		// Opens a workspace type search, filtered to "*Driver*", that replaces the class path with
		// the chosen type's location.
		btn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				chooseType();
			}
			
		});
		
		// composite for db url
		Composite urlGroup = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		urlGroup.setLayout(layout);
		
		Label urlLabel = new Label(urlGroup, SWT.NONE);
		gd = new GridData();
		gd.widthHint = 120;
		urlLabel.setLayoutData(gd);
		urlLabel.setText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.urlLabel"));
		
		mDbUrl = new Text(urlGroup, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		mDbUrl.setText(mInitalConnInfo == null ? "" : mInitalConnInfo.getUrl());
		gd.widthHint = 300;
		mDbUrl.setLayoutData(gd);
		
		// composite for userid
		Composite userGroup = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		userGroup.setLayout(layout);
		
		Label userLabel = new Label(userGroup, SWT.NONE);
		gd = new GridData();
		gd.widthHint = 120;
		userLabel.setLayoutData(gd);
		userLabel.setText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.userLabel"));
		
		mUser = new Text(userGroup, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		mUser.setText(mInitalConnInfo == null ? "" : mInitalConnInfo.getUser());
		gd.widthHint = 150;
		mUser.setLayoutData(gd);
		
		// composite for user password
		Composite passwordGroup = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		passwordGroup.setLayout(layout);
		
		Label passwordLabel = new Label(passwordGroup, SWT.NONE);
		gd = new GridData();
		gd.widthHint = 120;
		passwordLabel.setLayoutData(gd);
		passwordLabel.setText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.passwordLabel"));
		
		mPassword = new Text(passwordGroup, SWT.BORDER|SWT.PASSWORD);
		mPassword.setEchoChar('*');
		gd = new GridData(GridData.FILL_HORIZONTAL);
		mPassword.setText(mInitalConnInfo == null ? "" : mInitalConnInfo.getPassword());
		gd.widthHint = 150;
		mPassword.setLayoutData(gd);
		
		// wire up the listener to the modify and selection event
		mDriverClassName.addModifyListener(new ModifyListener()
		{
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent event)
			{
				mDriverNeedValidation = true;
				validate();
			}
		});

		mUser.addModifyListener(new ModifyListener()
			{
				/* (non-Javadoc)
				 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
				 */
				public void modifyText(ModifyEvent event)
				{
					validate();
				}
			});

		mPassword.addModifyListener(new ModifyListener()
		{
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent event)
			{
				validate();
			}
		});

		mDbUrl.addModifyListener(new ModifyListener()
		{
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent event)
			{
				validate();
			}
		});

		mName.addModifyListener(new ModifyListener()
		{
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent event)
			{
				validate();
			}
		});

		return composite;
	}
	
	/**
	 * After user change the jar, the driver classes candidates in the combo box need to 
	 * be refreshed. Try to preserve the last selection if it's still in the combo
	 */
	protected void rebuildCombo()
	{
	    // hang on to the old selection
	    String oldSelection = mDriverClassName.getText();
	    // remove everything
	    mDriverClassName.removeAll();
	    
        // A single loader covers every class path entry, so a driver in one jar can resolve
        // classes from another. It is closed in the finally block even when scanning throws.
        JarClassLoader loader = null;
        try
        {
            // add new entries based on jar file names
            	loader = new JarClassLoader(Arrays.asList(mClassFiles));
                // go through all files in the class path
                for (int i=0; i<mClassFiles.length; i++)
                {
                    // is it a jar or dir?
                    File file = mClassFiles[i];
                    // Directories are skipped. Only existing, readable files are opened as zip
                    // archives.
                    if (!file.isDirectory() && file.exists() && file.canRead())
                    {
                        ZipFile zipFile = null;
                        try
                        {
                            zipFile = new ZipFile(file);
                        }
                        catch (Throwable t)
                        {
                            // not a zip archive, or a corrupt one: logged and skipped
                            LogMgr.getUnhandledExceptionLogger().error(t);
                            continue;
                        }

                        for (Enumeration zipFiles = zipFile.entries(); zipFiles.hasMoreElements();)
                        {
                            Class clazz = null;
                            String entryName = ((ZipEntry)zipFiles.nextElement()).getName();
                            // Non-class entries give null and are skipped.
                            String className = classNameFromFile(entryName);
                            if (className != null)
                            {
                                try
                                {
                                    // Loading one entry can fail, for example through a missing
                                    // dependency or a linkage error. Throwable is caught per
                                    // entry, so one bad class does not stop the scan. Only
                                    // implementations of java.sql.Driver are offered.
                                    clazz = loader.loadClass(className);
                                    if (clazz != null && Driver.class.isAssignableFrom(clazz)) 
                                    {
                                        mDriverClassName.add(clazz.getName());
                                    }
                                }
                                catch (Throwable t)
                                {
                                    LogMgr.getUnhandledExceptionLogger().error(t);
                                }
                            }
                        }
                        try
                        {
                            zipFile.close();
                        }
                        catch (IOException e)
                        {
                            LogMgr.getUnhandledExceptionLogger().error(e);
                        }
                    }
                }
                
                // alright, we re-populated the combo, 
                // if there are some contents, let's select the old selection if possible
                if (mDriverClassName.getItemCount() > 0)
                {
                    // is last selection in the new list?
                    if (oldSelection != null && ArrayUtil.contains(mDriverClassName.getItems(), oldSelection))
                    {
                        // The earlier text is restored if it is still a candidate. Otherwise the
                        // first driver found is selected. An empty combo selects nothing.
                        for (int i = 0; i < mDriverClassName.getItemCount(); i++)
                            if (mDriverClassName.getItem(i).equals(oldSelection))
                            {
                                mDriverClassName.select(i);
                                break;
                            }
                    }
                    else
                        mDriverClassName.select(0);
                }
        }
        finally
        {
            // Runs whether the scan completes or throws.
            if (loader != null)
            {
            		loader.close();
            		loader = null;
            }
        }
	}
	
	/**
	 * Turns a zip entry name into a class name, or null if it's not a class file.
	 */
	private String classNameFromFile(String entryName)
	{
		String className = null;
		// The check is case-insensitive, so ".CLASS" also matches. Both separators become dots,
		// and 6 is the length of ".class". Example: "com/x/MyDriver.class" becomes
		// "com.x.MyDriver". Nested classes keep their "$".
		if (entryName.toLowerCase().endsWith(".class"))
		{
			className = entryName.replace('/', '.');
			className = className.replace('\\', '.');
			className = className.substring(0, className.length()-6);
		}
		return className;
	}
	
	/** 
	 * check to see if the text in the driver class name combo is filled in.
	 */
	private boolean isValidDriver()
	{
		// Only checks that the combo is non-empty, not that the class loads. On failure it sets
		// the error message and disables OK itself.
		String driverClass = mDriverClassName.getText();
		if (driverClass == null || driverClass.length() == 0)
		{
			setErrorMessage(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.driverMissing"));
			getOKButton().setEnabled(false);
			return false;
		}
		else
			return true;
	}
	
	/**
	 * Checks run in a fixed order: driver, name, driver text, URL, name clash. Only the first
	 * failure's message is shown. User and password may be empty.
	 */
	private void validate()
	{
		// get the connection information from the UI.
		String driverClass = mDriverClassName.getText();
	    String dbUrl = mDbUrl.getText();
	    String name = mName.getText();

		// The driver result is cached until the combo changes. Edits to other fields reuse
		// mIsDriverValid and leave the earlier driver message showing.
		if (mDriverNeedValidation)
		{
			mIsDriverValid = isValidDriver();
			mDriverNeedValidation = false; 
		}

		// check to see if all the fields have been filled
		if (!mIsDriverValid)
		{
			getOKButton().setEnabled(false);
			return;
		}
		else if (name == null || name.length() == 0)
		{
		    setErrorMessage(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.namemsissing"));
		    getOKButton().setEnabled(false);
		    return;
		}
		else if (driverClass == null || driverClass.length() == 0)
		{
			setErrorMessage(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.driverMissing"));
			getOKButton().setEnabled(false);
			return;
		}
		else if (dbUrl == null || dbUrl.length() == 0)
		{
			setErrorMessage(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.dbUrlMissing"));
			getOKButton().setEnabled(false);
			return;
		}
		// the name must not clash with another existing connection
		else if (!name.equalsIgnoreCase(mInitialName) && ConnectionInfoMgr.hasConnectionInfo(name))
		{
		    // The clash check is skipped when the name equals the initial name ignoring case, so a
		    // rename that only changes case is allowed. For a new connection, mInitialName is null
		    // and the check always runs.
		    setErrorMessage(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.conexists"));
		    getOKButton().setEnabled(false);
		    return;
		}
		else
		{
			getOKButton().setEnabled(true);
			setErrorMessage(null);
		}
	}

	
	/**
	 * Returns null when the user cancels.
	 */
	private File chooseFile()
	{
	    File result = null;
	    FileDialog dialog = new FileDialog(getShell());
	    String path = dialog.open();
	    if (path != null)
	    {
	        result = new File(path);
	    }
	    return result;
	}
	
	/**
	 * Given a valid class path. user should be able to choose one driver class. 
	 * If they see the desired jar file, choose the class from that jar, else choose any class to get the jar.
	 */
	private void chooseType()
	{
	    try
		{
			// Only the first result is used.
			SelectionDialog dialog = JavaUI
					.createTypeDialog(getShell(),
							new ProgressMonitorDialog(getShell()),
							SearchEngine.createWorkspaceScope(),
							IJavaElementSearchConstants.CONSIDER_TYPES,
							false, "*Driver*");
			dialog.setTitle(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "newconn.chooseDriverClass"));
			if (dialog.open() == SelectionDialog.CANCEL)
				return;

			Object[] types = dialog.getResult();
			if (types == null || types.length == 0)
				return;

			IType type = (IType) types[0];

			// Replaces the class path instead of appending to it. Setting the combo text
			// afterwards triggers the modify listener, and with it validation. A type whose
			// class file location is not found leaves the class path as it was.
			File classFile = getClassFile(type);
			if (classFile == null)
				return;
			mClassFiles = new File[1];
			mClassFiles[0] = classFile;
			mClassPathList.removeAll();
			mClassPathList.add(mClassFiles[0].toString());
			mDriverClassName.setText(type.getFullyQualifiedName('.'));
		}
		catch (JavaModelException e)
		{
		    LogMgr.getUnhandledExceptionLogger().error(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed()
	{
		// user press OK
		// let's build up our connection info object
		validate();
		// Validates again, because OK may still be enabled from an earlier state. Nothing is built
		// unless every check passes.
		if (getOKButton().isEnabled())
		{
			buildConInfo();
			super.okPressed();
		}
	}
	
	/**
	 * Copies the field values into a new ConnectionInfo. Class path URLs keep the order of
	 * mClassFiles.
	 */
	private void buildConInfo()
	{
		mConnName = mName.getText();
		String drvrClass = mDriverClassName.getText();
		String user = mUser.getText();
		String password = mPassword.getText();
		URL[] classFileUrls = new URL[mClassFiles.length];
		for (int i=0; i<mClassFiles.length; i++)
		{
			classFileUrls[i] = FileUtil.getFileUrl(mClassFiles[i]);
		}

		String dbUrl = mDbUrl.getText();
		mConnectionInfo = new ConnectionInfo(drvrClass, classFileUrls, dbUrl, user, password);
	}
	

	/**
	 * Binary types resolve to the location of their class file. Source types resolve through the
	 * compilation unit's Java project. The result is null if that lookup throws.
	 */
	private File getClassFile(IType type)
	{
	    // get our Env
	    EclipseHostProjectMgr mgr = (EclipseHostProjectMgr) WideEnv.getEnv().getHostProjectMgr();
	    File resultClassFile = null;
	    if (type.isBinary())
	        resultClassFile = mgr.getClassFileLocation(type.getClassFile());
	    else
	    {
	        // if it's source
	        IJavaProject jp = Util.getJavaProject(type.getCompilationUnit().getResource().getProject());
	        try
	        {
                resultClassFile = mgr.getClassFileLocationFromSource(type.getCompilationUnit(), jp);
	        }
            catch (JavaModelException e)
	        {
                LogMgr.getUnhandledExceptionLogger().error(e);
	        }
	    }
		// This check only runs when assertions are enabled, so callers can still receive null.
		assert(resultClassFile != null);
		return resultClassFile;
	}

	/**
	 * @return Returns the connectionName.
	 */
	public String getConnectionName()
	{
		// Null until OK succeeds.
		return mConnName;
	}

	/**
	 * @return Returns the connectionInfo.
	 */
	public ConnectionInfo getConnectionInfo()
	{
		// Null until OK succeeds.
		return mConnectionInfo;
	}
}
