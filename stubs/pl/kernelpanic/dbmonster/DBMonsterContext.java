/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * What the generators of a job share: the job's properties, the shared Random under
 * DBMonster.RANDOM_KEY and the DictionaryManager under DBMonster.DICTIONARY_MANAGER_KEY, and the
 * job's connection to read the rows already in the tables.
 */
public class DBMonsterContext {

    private Map mProperties = new HashMap();

    private Connection mConnection;

    /** What goes before a table name in SQL: schema and catalog, as the database takes them. */
    private String mPrefix = "";

    DBMonsterContext(Properties properties, Connection connection) throws SQLException {
        mProperties.putAll(properties);
        mConnection = connection;
        DatabaseMetaData dbmd = connection.getMetaData();
        String schema = properties.getProperty("dbmonster.jdbc.schema");
        String catalog = properties.getProperty("dbmonster.jdbc.catalog");
        if (schema != null && dbmd.supportsSchemasInDataManipulation()) {
            mPrefix = schema + ".";
        }
        if (catalog != null && dbmd.supportsCatalogsInDataManipulation() && dbmd.isCatalogAtStart()) {
            mPrefix = catalog + dbmd.getCatalogSeparator() + mPrefix;
        }
    }

    public Object getProperty(String key) {
        return mProperties.get(key);
    }

    void setProperty(String key, Object value) {
        mProperties.put(key, value);
    }

    /**
     * The table's name as SQL names it in this job's schema and catalog.
     */
    public String qualify(String tableName) {
        return mPrefix + tableName;
    }

    /**
     * The values of the first column of the query's rows.
     */
    public List select(String sql) throws SQLException {
        List values = new ArrayList();
        Statement stmt = mConnection.createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sql);
            while (rs.next()) {
                values.add(rs.getObject(1));
            }
            rs.close();
        } finally {
            stmt.close();
        }
        return values;
    }
}
