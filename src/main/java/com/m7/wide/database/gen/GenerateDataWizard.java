/*
 * Drives random test-data generation for tables chosen in the database explorer, using the
 * DBMonster library. The wizard has one settings page. Both finishing and the page's schema-file
 * button run their work through the dialog's progress runner, collect failure messages in a list,
 * and show the first message on the page. Each path builds a connection provider, properties and a
 * DBMonster Schema. The schema is loaded from an existing schema file when one is named; otherwise
 * it is built table by table from column metadata, and foreign keys pull in their referenced
 * tables recursively. Generation then inserts rows while a progress monitor posts per-table and
 * per-row messages.
 */
package com.m7.wide.database.gen;

import com.m7.swing.wizard.Wizard;
import com.m7.wide.ITaskProgress;
import com.m7.wide.LogMgr;
import com.m7.wide.RunnableWithProgress;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.database.ForeignKeyInfo;
import com.m7.wide.database.ShimDriverManager;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.database.resources.ResourceKeys;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;

import pl.kernelpanic.dbmonster.DBMonster;
import pl.kernelpanic.dbmonster.ProgressMonitor;
import pl.kernelpanic.dbmonster.ProgressMonitorAdapter;
import pl.kernelpanic.dbmonster.connection.ConnectionProvider;
import pl.kernelpanic.dbmonster.generator.DataGenerator;
import pl.kernelpanic.dbmonster.generator.ForeignKeyGenerator;
import pl.kernelpanic.dbmonster.generator.KeyGenerator;
import pl.kernelpanic.dbmonster.schema.Column;
import pl.kernelpanic.dbmonster.schema.Key;
import pl.kernelpanic.dbmonster.schema.Schema;
import pl.kernelpanic.dbmonster.schema.SchemaException;
import pl.kernelpanic.dbmonster.schema.SchemaUtil;
import pl.kernelpanic.dbmonster.schema.Table;

/**
 * The Wizard that drives the generation of Test Data for a set of Database Tables.
 */
public class GenerateDataWizard extends Wizard {

	private GenerateSettingsPage mGenerateSettingsPage;
	private DatabaseItem mDatabase;

	/**
	 * Explorer items selected by the user; only DBTableItem entries become schema tables, and all
	 * other items are skipped.
	 */
	private List mTables;

	/**
	 * Creates a Random Test Data Generation Wizard for the supplied Tables.
	 * 
	 * @param database
	 *            the data base containing the tables for which Test Data is to be generated.
	 * @param tables
	 *            a list of the Tables for which Test Data is to be generated.
	 */
	public GenerateDataWizard(DatabaseItem database, List tables) {
		mDatabase = database;
		mTables = tables;
		setWindowTitle(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				"generateDataWizard.title"));
		// Creating the page here lets getNumberOfRows and the schema-file methods use it as soon
		// as the wizard exists.
		addPages();
	}

	public int getNumberOfRows() {
		// If the page cannot parse its text as an integer it returns -1, and that value then goes
		// into the rows property and into each table's row count.
		return mGenerateSettingsPage.getNumberOfRows();
	}

	public void addPages() {
		mGenerateSettingsPage = new GenerateSettingsPage();
		addPage(mGenerateSettingsPage);
	}

	public boolean performFinish() {

		// Filled by the generation task; it is final so the anonymous runnable can add to it, and
		// it is read right after progress returns.
		final List errors = new ArrayList();
		getWizardDialog().progress(new RunnableWithProgress() {
			public void run(ITaskProgress progress) {

				int numRows = getNumberOfRows();
				generateTestData(numRows, progress, errors);
			}

		}, true);

		// A failed generation is shown on the page, and the wizard stays open.
		if (!errors.isEmpty()) {
			mGenerateSettingsPage.setError((String) errors.get(0));
			return false;
		}
		return true;
	}

	/**
	 * Gets the preferred dimensions of the Wizard page.
	 */
	public Dimension getPreferredPageDimension() {
		return new Dimension(430, 100);
	}

	/**
	 * Determines whether a progress monitor should be created by the super class when this wizard is launched.
	 */
	public boolean needsProgress() {
		return true;
	}

	private ConnectionProvider getConnectionProvider() throws SQLException, ClassNotFoundException {

		final ConnectionInfo connInfo = mDatabase.getConnInfo();
		// The driver is registered once, when the provider is created, before any connection is
		// opened.
		ShimDriverManager.registerDriver(connInfo);

		return new ConnectionProvider() {

			// Each call opens a new connection from the stored URL, user and password.
			public Connection getConnection() throws SQLException {
				String catalog = connInfo.getCatalog();
				Connection connection = DriverManager.getConnection(connInfo.getUrl(), connInfo.getUser(), connInfo
						.getPassword());
				if (catalog != null) {
					try {
						connection.setCatalog(catalog);
					} catch (SQLException e) {
						// Closing before rethrowing means a connection whose catalog could not be
						// set is not left open.
						connection.close();
						throw e;
					}
				}
				return connection;
			}

			public void testConnection() throws SQLException {
				// Opening a connection and fetching its metadata checks the URL, credentials and
				// catalog; the connection is closed straight away.
				Connection conn = getConnection();
				DatabaseMetaData dbmd = conn.getMetaData();
				conn.close();
				conn = null;
				dbmd = null;
			}

			// Nothing to release, because the provider holds no connections of its own.
			public void shutdown() {
			}
		};
	}

	private Properties getGenerationProperties() {

		Properties properties = new Properties();

		int numRows = getNumberOfRows();
		properties.setProperty("dbmonster.rows", Integer.toString(numRows));

		String catalogName = mDatabase.getModel().getCatalog();
		String schemaName = mDatabase.getSchemaName();

		// Catalog and schema keys are set only when known, so a null value leaves the key absent
		// rather than storing anything.
		if (catalogName != null) {
			properties.setProperty("dbmonster.jdbc.catalog", catalogName);
		}

		if (schemaName != null) {
			properties.setProperty("dbmonster.jdbc.schema", schemaName);
		}

		return properties;
	}

	private static class WideProgressMonitor extends ProgressMonitorAdapter {

		/**
		 * Number of rows finished in the current table; reset and resetRows both set it back to
		 * zero.
		 */
		protected int rowsCompleted = 0;

		protected ITaskProgress taskProgress;

		public WideProgressMonitor(ITaskProgress progress) {
			taskProgress = progress;
		}

		public void reset() {
			super.reset();
			rowsCompleted = 0;
		}

		public void resetRows() {
			rowsCompleted = 0;
			// tableName and rowsCount are not declared here, so they come from
			// ProgressMonitorAdapter; this message names the current table.
			taskProgress.setMessage(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
					"generateDataWizard.tableProgress", tableName));
		}

		public void rowComplete() {
			rowsCompleted++;
			// Example: the third row of a 100-row table gives the parameters 3, 100 and the table
			// name.
			Object[] params = { new Integer(rowsCompleted), new Integer(rowsCount), tableName };
			taskProgress.setMessage(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
					"generateDataWizard.rowProgress", params));
		}

		public void setUp() {
		}

		public void tearDown() {
		}

		public void schemaComplete() {
			super.schemaComplete();
		}

		public void tableComplete() {
			super.tableComplete();
		}
	}

	private ProgressMonitor getProgressMonitor(ITaskProgress progress) {
		return new WideProgressMonitor(progress);
	}

	/**
	 * Adds a column to the schema if praticable.
	 */
	protected void addTableColumnToSchema(Table table, DatabaseTable dbTable, String columnName, Properties properties) {

		try {

			// Column names with no matching column are ignored, and so are auto-increment columns,
			// whose values the database assigns.
			DatabaseColumn column = dbTable.getColumn(columnName);

			if (column == null) {
				return;
			}
			if (column.isAutoIncrement()) {
				return;
			}
			// When the factory has no generator for a column, that column is left out of the
			// DBMonster table.
			DataGenerator generator = GeneratorFactory.suggestGenerator(column, properties);
			if (generator != null) {
				Column columnToAdd = new Column();
				columnToAdd.setName(column.getName());
				columnToAdd.setGenerator(generator);
				table.addColumn(columnToAdd);
			}

		} catch (SQLException e) {
			// Errors are logged and swallowed, so one bad column does not stop the remaining
			// columns of the table.
			LogMgr.getUnhandledExceptionLogger().error("GenerateDataWizard.addTableColumnToSchema", e);
		} catch (SchemaException se) {
			LogMgr.getUnhandledExceptionLogger().error("GenerateDataWizard.addTableColumnToSchema", se);
		}
	}

	/**
	 * Adds a Table to the schema if practicable.
	 * 
	 */
	protected void addTableToSchema(Schema schema, DatabaseTable table, Properties properties) {

		try {

			Database database = table.getDatabase();

			List columnNames = table.getColumnNames();
			List primaryKeyColumnNames = table.getPrimaryKeyColumnNames();
			List foreignKeys = table.getForeignKeys();

			Table tableToAdd = new Table();
			tableToAdd.setName(table.getName());
			// Every table, including referenced tables pulled in below, gets the same row count
			// from the page.
			tableToAdd.setRows(getNumberOfRows());

			// The table goes into the schema before its key and columns are filled in, so an
			// exception later on leaves a partly built table in the schema.
			schema.addTable(tableToAdd);

			KeyGenerator generator = GeneratorFactory.suggestKeyGenerator(table, primaryKeyColumnNames, properties);
			if (generator != null) {
				Key key = new Key();
				key.setGenerator(generator);
				tableToAdd.setKey(key);
			} else {
				// no primary key generator, so no primary key columns
				// ie. used as regular columns
				primaryKeyColumnNames = new ArrayList();
			}

			// Example: with columns id, name and dept_id and key id, this leaves name and dept_id;
			// the foreign-key loop then removes dept_id, so only name gets a generator from the
			// factory.
			columnNames.removeAll(primaryKeyColumnNames);

			Iterator iter = foreignKeys.iterator();
			while (iter.hasNext()) {
				ForeignKeyInfo foreignKeyInfo = (ForeignKeyInfo) iter.next();
				String referencedTableName = foreignKeyInfo.getReferencedTableName();
				List referrerColumnNames = foreignKeyInfo.getReferrerColumnNames();
				List referencedColumnNames = foreignKeyInfo.getReferencedColumnNames();

				int referrerCount = referrerColumnNames.size();
				int referencedCount = referencedColumnNames.size();
				// Referrer and referenced columns are paired by index, so the two lists must be
				// the same length.
				assert (referrerCount == referencedCount);

				DatabaseTable referencedTable = database.getTable(referencedTableName);

				// A referenced table found in the same database is added by a recursive call,
				// which in turn pulls in the tables it references.
				if (referencedTable != null) {
					addTableToSchema(schema, referencedTable, properties);
				}

				for (int i = 0; i < referrerCount; i++) {
					String referrerColumName = (String) referrerColumnNames.get(i);
					String referencedColumName = (String) referencedColumnNames.get(i);
					Column column = new Column();
					column.setName(referrerColumName);
					// Values for the referring column are taken from the named column of the
					// referenced table.
					ForeignKeyGenerator foreignKeyGenerator = new ForeignKeyGenerator();
					foreignKeyGenerator.setTableName(referencedTableName);
					foreignKeyGenerator.setColumnName(referencedColumName);
					column.setGenerator(foreignKeyGenerator);
					tableToAdd.addColumn(column);
				}

				// Foreign key columns already have generators, so they are removed from the plain
				// columns handled below.
				columnNames.removeAll(referrerColumnNames);
			}

			Iterator columnNameIter = columnNames.iterator();
			while (columnNameIter.hasNext()) {
				String columnName = (String) columnNameIter.next();
				addTableColumnToSchema(tableToAdd, table, columnName, properties);
			}
		}

		catch (SQLException sqle) {
			// The error is only logged; the caller keeps the schema along with any tables already
			// added to it.
			LogMgr.getUnhandledExceptionLogger().error("GenerateDataWizard.addTableToSchema", sqle);
		} catch (SchemaException se) {
			LogMgr.getUnhandledExceptionLogger().error("GenerateDataWizard.addTableToSchema", se);
		}

	}

	protected Schema getGenerationSchema(ITaskProgress progress, List errors, ConnectionProvider connectionProvider,
			Properties generationProperties) throws Exception {

		// An existing schema file replaces the table-based schema entirely; a file name that does
		// not exist falls back to building the schema.
		File schemaFile = mGenerateSettingsPage.getSchemaFile();
		if (schemaFile != null && schemaFile.exists()) {
			Log logger = LogMgr.getLog("database.generate");
			return SchemaUtil.loadSchema(schemaFile.getAbsolutePath(), logger);
		}

		Schema schema = new Schema();
		Iterator iter = mTables.iterator();
		while (iter.hasNext()) {
			Object item = iter.next();
			// A selected schema's children end with its views group, which is no table.
			if (item instanceof DBTableItem) {
				addTableToSchema(schema, ((DBTableItem) item).getDatabaseTable(), generationProperties);
			}
		}

		return schema;
	}

	/**
	 * Generates test data for all selected columns using DBMonster
	 */
	public void generateTestData(int numRows, ITaskProgress progress, List errors) {

		progress.start(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				"generateDataWizard.startGeneration"), -1);

		try {
			ConnectionProvider connectionProvider = getConnectionProvider();
			Properties properties = getGenerationProperties();
			// The same properties go to the generator factory when tables are built here, and then
			// to DBMonster.
			Schema schema = getGenerationSchema(progress, errors, connectionProvider, properties);
			ProgressMonitor progressMonitor = getProgressMonitor(progress);

			DBMonster monster = new DBMonster();
			monster.addSchema(schema);
			monster.setConnectionProvider(connectionProvider);
			monster.setProperties(properties);
			monster.setProgressMonitor(progressMonitor);
			monster.setLogger(LogMgr.getLog("database.generate"));
			// doTheJob carries out the generation and reports through the monitor; any exception
			// it throws is turned into a localized message.
			monster.doTheJob();
		} catch (Exception e) {
			// Only the exception message reaches the user; unlike generateSchemaFile, nothing is
			// logged here.
			errors.add(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
					"generateDataWizard.generateError", e.getMessage()));
		}

		// finish runs whether or not generation succeeded, because every Exception is caught
		// above.
		progress.finish();
	}

	/**
	 * Generates the Schema for the supplied file.
	 * 
	 * @param schemaFile
	 *            the file which destination of the Test Generating Schema.
	 */
	private void generateSchemaFile(File schemaFile, ITaskProgress progress, List errors) {
		try {
			ConnectionProvider connectionProvider = getConnectionProvider();
			Properties properties = getGenerationProperties();
			Schema schema = getGenerationSchema(progress, errors, connectionProvider, properties);
			// The schema is built exactly as for generation; if schemaFile already exists, it is
			// the same file getGenerationSchema loads from, so its schema is read and then written
			// back to it.
			SchemaUtil.serializeSchema(new PrintWriter(new FileOutputStream(schemaFile)), schema);
		} catch (Exception e) {
			// Failures are logged, and reported back to the page through errors.
			LogMgr.getUnhandledExceptionLogger().error("generateDataWizard.generateSchemaFile", e);
			errors.add(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
					"generateDataWizard.schemaError", e.getMessage()));
		}
	}

	/**
	 * Runs from the page's generate-schema button and executes the private overload under the
	 * dialog's progress runner.
	 */
	public void generateSchemaFile(final File schemaFile) {

		final List errors = new ArrayList();
		getWizardDialog().progress(new RunnableWithProgress() {

			public void run(ITaskProgress progress) {

				generateSchemaFile(schemaFile, progress, errors);
			}

		}, true);
		// Passing null clears any earlier error when the schema file was written without failure.
		mGenerateSettingsPage.setError(errors.isEmpty() ? null : (String) errors.get(0));
	}
}
