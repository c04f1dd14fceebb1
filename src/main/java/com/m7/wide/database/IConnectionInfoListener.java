package com.m7.wide.database;

/**
 * Notified when the set of known connections changes. Both methods receive the key of the
 * connection info that was added or removed.
 */
public interface IConnectionInfoListener {

    /**
     * Method invoked when a new database connection is added to the
     * DatabaseExplorer.
     * 
     * @param connectionInfoKey The key of the connection info that was added.
     */
    void connectionAdded(String connectionInfoKey);

    /**
     * Method invoked when a database connection is removed from the
     * DatabaseExplorer.
     * 
     * @param connectionInfoKey The key of the connection info that was removed.
     */
    void connectionRemoved(String connectionInfoKey);
}
