/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pl.kernelpanic.dbmonster.connection.ConnectionProvider;
import pl.kernelpanic.dbmonster.generator.DataGenerator;
import pl.kernelpanic.dbmonster.generator.ForeignKeyGenerator;
import pl.kernelpanic.dbmonster.generator.Initializable;
import pl.kernelpanic.dbmonster.generator.KeyGenerator;
import pl.kernelpanic.dbmonster.schema.Column;
import pl.kernelpanic.dbmonster.schema.Schema;
import pl.kernelpanic.dbmonster.schema.Table;

/**
 * Fills the tables of its schemas with generated rows.
 */
public class DBMonster {

    /** The context key of the Random all generators share. */
    public static final String RANDOM_KEY = "pl.kernelpanic.dbmonster.RANDOM_KEY";

    /** The context key of the DictionaryManager all generators share. */
    public static final String DICTIONARY_MANAGER_KEY = "pl.kernelpanic.dbmonster.DICTIONARY_MANAGER_KEY";

    private List mSchemas = new ArrayList();

    private ConnectionProvider mConnectionProvider;

    private Properties mProperties = new Properties();

    private ProgressMonitor mProgressMonitor = new ProgressMonitorAdapter();

    private Log mLogger = LogFactory.getLog(DBMonster.class);

    public void addSchema(Schema schema) {
        mSchemas.add(schema);
    }

    public void setConnectionProvider(ConnectionProvider connectionProvider) {
        mConnectionProvider = connectionProvider;
    }

    /**
     * dbmonster.rows (rows of a table that sets none), dbmonster.jdbc.schema and
     * dbmonster.jdbc.catalog (what table names are qualified with).
     */
    public void setProperties(Properties properties) {
        mProperties = properties;
    }

    public void setProgressMonitor(ProgressMonitor progressMonitor) {
        mProgressMonitor = progressMonitor;
    }

    public void setLogger(Log logger) {
        mLogger = logger;
    }

    /**
     * Fills every table of every schema, each after the tables its foreign keys take values from,
     * on one connection; shuts the connection provider down at the end.
     */
    public void doTheJob() throws Exception {
        Random random = new Random();
        Connection conn = mConnectionProvider.getConnection();
        mProgressMonitor.setUp();
        try {
            DBMonsterContext context = new DBMonsterContext(mProperties, conn);
            context.setProperty(RANDOM_KEY, random);
            context.setProperty(DICTIONARY_MANAGER_KEY, new DictionaryManager(random));
            for (Iterator iter = mSchemas.iterator(); iter.hasNext();) {
                mProgressMonitor.reset();
                Iterator tables = parentsFirst((Schema) iter.next()).iterator();
                while (tables.hasNext()) {
                    fillTable(context, conn, (Table) tables.next());
                }
                mProgressMonitor.schemaComplete();
            }
        } finally {
            conn.close();
            mProgressMonitor.tearDown();
            mConnectionProvider.shutdown();
        }
    }

    /**
     * The schema's tables, each after the other tables it draws foreign keys from (in a cycle,
     * the first one left goes next).
     */
    private List parentsFirst(Schema schema) {
        List left = new ArrayList(schema.getTables());
        List ordered = new ArrayList();
        while (!left.isEmpty()) {
            Table next = (Table) left.get(0);
            for (Iterator iter = left.iterator(); iter.hasNext();) {
                Table table = (Table) iter.next();
                if (!drawsFrom(table, left)) {
                    next = table;
                    break;
                }
            }
            left.remove(next);
            ordered.add(next);
        }
        return ordered;
    }

    private boolean drawsFrom(Table table, List tables) {
        for (Iterator iter = table.getColumns().iterator(); iter.hasNext();) {
            DataGenerator generator = ((Column) iter.next()).getGenerator();
            if (generator instanceof ForeignKeyGenerator) {
                String parentName = ((ForeignKeyGenerator) generator).getTableName();
                for (Iterator others = tables.iterator(); others.hasNext();) {
                    Table other = (Table) others.next();
                    if (other != table && other.getName().equalsIgnoreCase(parentName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void fillTable(DBMonsterContext context, Connection conn, Table table) throws Exception {
        int rows = table.getRows();
        if (rows < 0) {
            rows = Integer.parseInt(mProperties.getProperty("dbmonster.rows", "0"));
        }
        List names = new ArrayList();
        List generators = new ArrayList();
        if (table.getKey() != null) {
            KeyGenerator keyGenerator = table.getKey().getGenerator();
            keyGenerator.setTableName(table.getName());
            names.add(keyGenerator.getColumnName());
            generators.add(keyGenerator);
        }
        for (Iterator iter = table.getColumns().iterator(); iter.hasNext();) {
            Column column = (Column) iter.next();
            names.add(column.getName());
            generators.add(column.getGenerator());
        }
        if (names.isEmpty()) {
            mLogger.warn("Table " + table.getName() + " has no columns to fill");
            return;
        }
        for (Iterator iter = generators.iterator(); iter.hasNext();) {
            Object generator = iter.next();
            if (generator instanceof Initializable) {
                ((Initializable) generator).initialize(context);
            }
        }

        StringBuffer sql = new StringBuffer("INSERT INTO " + context.qualify(table.getName()) + " (");
        StringBuffer params = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(names.get(i));
            params.append(i == 0 ? "?" : ", ?");
        }
        sql.append(") VALUES (").append(params).append(")");

        mLogger.info("Generating " + rows + " rows for table " + table.getName());
        mProgressMonitor.setTableName(table.getName());
        mProgressMonitor.setRowsCount(rows);
        mProgressMonitor.resetRows();
        PreparedStatement stmt = conn.prepareStatement(sql.toString());
        try {
            for (int row = 0; row < rows; row++) {
                for (int i = 0; i < generators.size(); i++) {
                    stmt.setObject(i + 1, ((DataGenerator) generators.get(i)).generate());
                }
                stmt.executeUpdate();
                mProgressMonitor.rowComplete();
            }
        } finally {
            stmt.close();
            for (Iterator iter = generators.iterator(); iter.hasNext();) {
                ((DataGenerator) iter.next()).reset();
            }
        }
        mProgressMonitor.tableComplete();
    }
}
