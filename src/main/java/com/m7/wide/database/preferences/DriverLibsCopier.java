/*
 * Offers a checkbox that controls copying a connection's JDBC driver archives into the web app's
 * WEB-INF/lib directory and adding them to the project classpath. setConnectionName decides
 * whether copying applies, stores the archive URLs and sets the checkbox state and tooltip. copy
 * then acts on that stored state, and only if needsCopy still holds. A connection must therefore
 * be chosen before copy does anything.
 */
package com.m7.wide.database.preferences;

import com.m7.util.FileUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.resources.ResourceKeys;
import com.m7.wide.eclipse.util.EclipseProjectUtil;
import com.m7.wide.jwebapp.JavaWebApp;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.eclipse.jdt.core.JavaModelException;

public class DriverLibsCopier {

	private JavaWebApp mWebApp;
	private JCheckBox mCheckbox;
	private URL[] mUrlsToCopy;

	public DriverLibsCopier(JavaWebApp webApp){
		mWebApp = webApp;
		mCheckbox = new JCheckBox(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "driverCopier.title"));
		// With a null name the checkbox starts unchecked, disabled and without a tooltip.
		setConnectionName(null);		
	}
	
	public JComponent getComponent(){
		return mCheckbox;
	}
	
	public void setConnectionName(String connName){
		// Cleared first, so URLs from a previously chosen connection never carry over.
		mUrlsToCopy = null;

		boolean copy = false;
		String toolTip = null;

		if (connName != null){
			ConnectionInfo connInfo = ConnectionInfoMgr.getConnectionInfo(connName);

			// If the jdbc classes are already in classpath, do nothing
			// or if the web app's lib directory is not available, do nothing.
			if (!mWebApp.hasClass(connInfo.getDriverClassName()) && getDestDir() != null){

				// This button may be checked.
				copy = true;

				// set the tool tip.
				URL[] cp = connInfo.getDriverClassPath();

				// The tooltip opens with the localized message and adds one list item per archive
				// file name, so a classpath of two jars yields two items.
				toolTip = DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "driverCopier.tooltip", "WEB-INF/lib/");
				for (int i = 0; i < cp.length; i++){
					toolTip += "<li>" + UrlUtil.getUrlFileName(cp[i]);
				}

				mUrlsToCopy = cp;
			}
		}

		mCheckbox.setSelected(copy);
		mCheckbox.setEnabled(copy);
		mCheckbox.setToolTipText(toolTip);
	}

	public boolean needsCopy(){
		// The destination is checked again here, so copy does nothing if the lib directory is gone
		// by the time it runs.
		return (mUrlsToCopy != null) && mCheckbox.isSelected() && getDestDir() != null;
	}

	public void copy() throws IOException {
		if (!needsCopy()){
			return;
		}

		File destDir = getDestDir();
		Set copiedFiles = new HashSet();

		for (int i = 0; i < mUrlsToCopy.length; i++){
			File srcFile = UrlUtil.getUrlFile(mUrlsToCopy[i]);
			File destFile = new File(destDir, UrlUtil.getUrlFileName(mUrlsToCopy[i]));
			FileUtil.copyFiles(srcFile, destFile);
			copiedFiles.add(destFile);
		}

		WideEnv.getEnv().refreshPath(destDir);

		try {
			EclipseProjectUtil.addFilesToClassPath(copiedFiles, mWebApp);
		}
		catch (JavaModelException e){
			// Only the message is kept; the original exception is not attached as the cause.
			throw new IOException(e.getMessage());
		}
	}

	private File getDestDir(){
		// Null when the resolved URL gives no file or the directory does not exist, which disables
		// copying.
		File destDir = UrlUtil.getUrlFile(mWebApp.resolveUri("WEB-INF/lib/"));
		if (destDir == null || !destDir.exists()){
			destDir = null;
		}
		return destDir;
	}

}
