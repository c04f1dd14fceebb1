/*
 * Opens the connection once to read the product name, current catalog and major version, and
 * releases it even on failure. It then picks a Database subclass by a case-insensitive substring
 * test on the product name, falling back to the base Database. Catalog, schema and product name
 * are set on the result before it is returned.
 */
package com.m7.wide.database;

import com.m7.wide.database.custom.CloudDatabase;
import com.m7.wide.database.custom.DB2Database;
import com.m7.wide.database.custom.HSQLDatabase;
import com.m7.wide.database.custom.IngresDatabase;
import com.m7.wide.database.custom.MySQLDatabase;
import com.m7.wide.database.custom.OracleDatabase;
import com.m7.wide.database.custom.Pointbase5Database;
import com.m7.wide.database.custom.SQLServerDatabase;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Factory for creating {@link Database Database} objects.
 * Uses the database product name to create an object of the correct type.
 */
public class DatabaseFactory {
    /**
     * Creates a database object for the supplied connection opener.
     * 
     * @param connectionOpener The connection opener.
     * @param schema  The schema of interest.
     * 
     * @return The indicated <code>Database</code>-derived object.
     * @throws SQLException 
     */
    public static Database create(ConnectionOpener connectionOpener, String schema)
            throws SQLException {
        
        Connection conn = connectionOpener.getConnection();
        String dbName;
        // -1 means the version is unknown; since -1 is not above 4, it keeps the Pointbase test
        // below from matching.
        int dbMajorVersion = -1;
        String catalog;
        try {
            dbName = conn.getMetaData().getDatabaseProductName();
            
            catalog = conn.getCatalog();
            try {
                // Any failure here only leaves the version at -1 instead of aborting creation.
                dbMajorVersion = conn.getMetaData().getDatabaseMajorVersion();
            } catch (Throwable t) {
                // Version unavailable; keep -1.
            }
            
            // Treat an empty catalog as no catalog.
            if (catalog != null && catalog.length() == 0) {
                catalog = null;
            }
        } finally {
            // Matches the getConnection above, so the opener's count returns to its prior value.
            connectionOpener.releaseConnection();
        }
        
        Database db = null;
        
        if (dbName != null) {
            String lowName = dbName.toLowerCase();
            
            // The first matching test wins; for example, "MySQL" lowercases to "mysql", fails the
            // first four tests and matches the fifth.
            if (lowName.indexOf("oracle") >= 0) {
                db = new OracleDatabase(connectionOpener);
            } else if (lowName.indexOf("db2") >= 0) {
                db = new DB2Database(connectionOpener);
            } else if (lowName.indexOf("hsql") >= 0) {
                db = new HSQLDatabase(connectionOpener);
            } else if (lowName.indexOf("sql server") >= 0) {
                db = new SQLServerDatabase(connectionOpener);
            } else if (lowName.indexOf("mysql") >= 0) {
                db = new MySQLDatabase(connectionOpener);
            } else if (lowName.indexOf("cloudscape") >= 0
                || lowName.indexOf("derby") >= 0) {
                db = new CloudDatabase(connectionOpener);
            } else if (lowName.indexOf("ingres") >= 0) {
                db = new IngresDatabase(connectionOpener);
            } else if (lowName.indexOf("pointbase") >= 0 && dbMajorVersion > 4) {
                db = new Pointbase5Database(connectionOpener);
            }
        }
        
        // Reached when dbName is null or no test matched.
        if (db == null) {
            db = new Database(connectionOpener);
        }
        
        // Must come before any table or view lookup, because Database.setCatalog and setSchema
        // assert that the table map is not yet built.
        db.setCatalog(catalog);
        db.setSchema(schema);
        db.setDatabaseProductName(dbName);
        
        return db;
    }
}
