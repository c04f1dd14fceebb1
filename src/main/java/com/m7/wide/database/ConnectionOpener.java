package com.m7.wide.database;

import com.m7.wide.LogMgr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Provides reference-counted access to a java.sql.Connection opened with
 * a ConnectionInfo.
 * <p>
 * Each call to <code>getConnection</code> must be matched by a call to
 * <code>releaseConnection</code>; the connection is closed when the last
 * user releases it.
 */
public class ConnectionOpener {
    /**
     * Constructor.
     * 
     * @param connectionInfo the connection information.
     */
    public ConnectionOpener(ConnectionInfo connectionInfo) {
        mConnectionInfo = connectionInfo;
    }
    
    /**
     * Gets the connection information for this connection opener
     * 
     * @return The connection information for this connection opener
     */
    public ConnectionInfo getConnectionInfo() {
        return mConnectionInfo;
    }
    
    /**
     * Gets a java.sql.Connection instance of this connection opener.
     * 
     * @return java.sql.Connection instance.
     * @throws SQLException 
     */
    public Connection getConnection() throws SQLException {
        // A new connection is opened when nobody holds one (count 0) or when the held one was
        // closed underneath; in both cases the count restarts at 1.
        if ((mConnection != null && mConnection.isClosed())
                || mCounter == 0) {
            // The driver is registered only before the first open; later reopens reuse it.
            if (mConnection == null) {
                ShimDriverManager.registerDriver(mConnectionInfo);
            }
            
            String catalog = mConnectionInfo.getCatalog();

            mConnection = DriverManager.getConnection(
                mConnectionInfo.getUrl(), mConnectionInfo.getUser(),
                mConnectionInfo.getPassword());

            // The catalog is applied after opening and only when set; null leaves the URL's
            // default. A catalog that cannot be set closes the new connection before the error is
            // passed on.
            if (catalog != null) {
                try {
                    mConnection.setCatalog(catalog);
                } catch (SQLException ex) {
                    mConnection.close();
                    throw ex;
                }
            }
            
            mCounter = 1;
        } else {
            assert mConnection != null;
            ++mCounter;
        }
        
        return mConnection;
    }

    /**
     * Release a java.sql.Connection instance of this connection opener.
     */
    public void releaseConnection() {
        // Releasing with no open connection does nothing, so an extra release cannot push the
        // count below zero.
        if (mConnection == null) {
            return;
        }
        
        assert mCounter > 0;
        
        // Two gets then two releases: the count goes 2 to 1 (still open), then 1 to 0 (closed).
        if (--mCounter <= 0) {
            assert mConnection != null;
            if (mConnection != null) {
                try {
                    mConnection.close();
                } catch (SQLException ex) {
                    // A failed close is only logged; the connection is still dropped and the count
                    // reset.
                    LogMgr.getUnhandledExceptionLogger().error(
                        "ConnectionOpener.releaseConnection", ex);
                }
            }
            mConnection = null;
            mCounter = 0;
        }
    }
    
    private ConnectionInfo mConnectionInfo;

    private Connection mConnection;
    private int mCounter;
}
