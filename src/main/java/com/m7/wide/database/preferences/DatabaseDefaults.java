/*
 * Holds one named JDBC preset (display name, URL template, driver class name) and supplies the
 * built-in preset list plus a scan of jar or zip files for JDBC driver classes. Presets display
 * and sort by database name, and getDefaultDatabases takes that name from the localized resource
 * bundle, so sort order follows the current locale's text. getDriverClassNames opens each readable
 * archive and turns every .class entry into a binary class name. It loads that name through one
 * class loader built over all the given URLs and keeps the classes that implement java.sql.Driver.
 */
package com.m7.wide.database.preferences;

import com.m7.util.UrlUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.resources.ResourceKeys;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Comparable is raw, so comparing with anything that is not a DatabaseDefaults throws
 * ClassCastException.
 */
public class DatabaseDefaults implements Comparable {

	private String mDatabaseName;
	private String mUrl;
	private String mDriverClassName;

	/**
	 * The URL template and driver class default to empty strings, not null.
	 */
	public DatabaseDefaults(String databaseName){
		this(databaseName, "", "");
	}

	public DatabaseDefaults(String databaseName, String url, String driverClassName){
		setDatabaseName(databaseName);
		setUrl(url);
		setDriverClassName(driverClassName);
	}

	public String getDatabaseName() {
		return mDatabaseName;
	}

	public void setDatabaseName(String databaseName) {
		mDatabaseName = databaseName;
	}

	public String getDriverClassName() {
		return mDriverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		mDriverClassName = driverClassName;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String toString(){
		return getDatabaseName();
	}

	/**
	 * Builds a new list on every call, in a fixed order that is not sorted. Parts in braces, such
	 * as host and database name, are not filled in here.
	 */
	public static List getDefaultDatabases(){
		List list = new ArrayList();

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.db2"),
				"jdbc:db2://{host name}:50000/{db name}",
				"com.ibm.db2.jcc.DB2Driver"));

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.sql.server"),
				"jdbc:microsoft:sqlserver://{host name}:1433;DatabaseName={db name}",
				"com.microsoft.jdbc.sqlserver.SQLServerDriver"));

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.mysql"),
				"jdbc:mysql://{host name}/{db name}",
				"com.mysql.jdbc.Driver"));

		// Both Oracle presets share one driver class; only the URL form differs.
		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.oracle.oci"),
				"jdbc:oracle:oci:@{TNS name}",
				"oracle.jdbc.driver.OracleDriver"));

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.oracle.thin"),
				"jdbc:oracle:thin:@{host name}:1521:{db name}",
				"oracle.jdbc.driver.OracleDriver"));

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.sybase"),
				"jdbc:sybase:Tds:{host name}:{port}",
				"com.sybase.jdbc.SybDriver"));

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.PostgreSQL"),
				"jdbc:postgresql://{host name}/{db name}",
				"org.postgresql.Driver"));

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.HypersonicSQL.inmemory"),
				"jdbc:hsqldb:{db filename}",
				"org.hsqldb.jdbcDriver"));

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.HypersonicSQL.standalone"),
				"jdbc:hsqldb:hsql:{db filename}",
				"org.hsqldb.jdbcDriver"));

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.SAP"),
				"jdbc:sapdb://{host name}/{db name}",
				"com.sap.dbtech.jdbc.DriverSapDB"));

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.Mckoi"),
				"jdbc:mckoi://{host name}:{port}/",
				"com.mckoi.JDBCDriver"));

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.pointbase.embedded"),
				"jdbc:pointbase:embedded:{db name}",
				"com.pointbase.jdbc.jdbcUniversalDriver"));

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.pointbase.server"),
				"jdbc:pointbase:server://{server name}/{db name}",
				"com.pointbase.jdbc.jdbcUniversalDriver"));

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.frontbase"),
				"jdbc:FrontBase://{host name}/{db name}",
				"com.frontbase.jdbc.FBJDriver"));

		list.add(new DatabaseDefaults(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "default.ingres"),
				"jdbc:ingres://{host name}:II7/{db name}",
				"com.ingres.jdbc.IngresDriver"));

		return list;
	}

	/**
	 * Case-insensitive suffix check, then both slash kinds become dots and the last six characters
	 * are cut, e.g. "org/hsqldb/jdbcDriver.class" gives "org.hsqldb.jdbcDriver". Any entry not
	 * ending in .class returns null.
	 */
	private static String classNameFromFile(String entryName){
		String className = null;
		if (entryName.toLowerCase().endsWith(".class")){
			className = entryName.replace('/', '.');
			className = className.replace('\\', '.');
			className = className.substring(0, className.length() - 6);
		}
		return className;
	}

	public static List getDriverClassNames(URL[] classFileUrls){
		List driverClassNames = new ArrayList();
		// One loader spans every URL, so a driver class can resolve classes it depends on from
		// another archive in the same array.
		URLClassLoader loader = new URLClassLoader(classFileUrls);

		for (int i = 0; i < classFileUrls.length; i++){
			File file = UrlUtil.getUrlFile(classFileUrls[i]);

			// If the url is a directory, does not exist or is not readable, don't load it.
			if (file.isDirectory() || !file.exists() || !file.canRead()){
				continue;
			}

			// It must be a jar or zip file.
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(file);
			}
			catch (Throwable t) {
				LogMgr.getUnhandledExceptionLogger().error(t);
			}
			if (zipFile == null){
				continue;
			}

			// Check each entry for a JDBC driver class.
			Enumeration enumeration = zipFile.entries();
			while (enumeration.hasMoreElements()){
				Class clazz = null;
				String entryName = ((ZipEntry)enumeration.nextElement()).getName();
				String className = classNameFromFile(entryName);

				// Only load classes, not resources.
				if (className != null){
					try {
						clazz = loader.loadClass(className);
						// Abstract classes that implement Driver also pass this check. A class
						// present in two archives resolves to the same name and is added twice, so
						// the list can hold duplicates.
						if (clazz != null && Driver.class.isAssignableFrom(clazz)){
							driverClassNames.add(clazz.getName());
						}
					}
					catch (Throwable t){
						LogMgr.getUnhandledExceptionLogger().error(t);
					}
				}
			}
			try {
				// Each archive is closed only after all of its entries were scanned; a close
				// failure is just logged.
				zipFile.close();
			}
			catch (Throwable t) {
				LogMgr.getUnhandledExceptionLogger().error(t);
			}
		}

		try {
			// Closing the loader releases the archives it opened; this happens once, after all
			// URLs are done.
			loader.close();
		}
		catch (Throwable t) {
			LogMgr.getUnhandledExceptionLogger().error(t);
		}
		return driverClassNames;
	}

	/**
	 * Plain String comparison: case-sensitive, so uppercase names sort before lowercase ones, and
	 * a null name throws NullPointerException.
	 */
	public int compareTo(Object o){
		return getDatabaseName().compareTo(((DatabaseDefaults)o).getDatabaseName());
	}

}
