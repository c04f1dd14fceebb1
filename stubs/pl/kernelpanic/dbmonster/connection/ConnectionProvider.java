/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.connection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gives DBMonster its connections to the database being filled.
 */
public interface ConnectionProvider {

    Connection getConnection() throws SQLException;

    void testConnection() throws SQLException;

    /**
     * Called once the job is over.
     */
    void shutdown();
}
