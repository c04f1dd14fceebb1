/*
 * Wraps a JDBC Driver and passes every Driver call straight to it. The one exception is connect,
 * which turns a NoClassDefFoundError into an SQLException. ShimDriverManager registers instances
 * of this class with DriverManager in place of drivers it loads through a URLClassLoader.
 * DriverManager only hands out drivers whose class is visible to the caller's class loader, and
 * the wrapper's class is.
 */
package com.m7.wide.database;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class ShimDriver implements Driver {

    /**
     * Set once in the constructor and used by every method.
     */
    private Driver mDriver;

    public ShimDriver(Driver nestedDriver) {
        mDriver = nestedDriver;
    }

    // ///////////////////////////////////////////////////////////////////
    // JDBC Driver implementation
    // ///////////////////////////////////////////////////////////////////

    /*
     * @see java.sql.Driver#getMajorVersion()
     */
    public int getMajorVersion() {
        return mDriver.getMajorVersion();
    }

    /*
     * @see java.sql.Driver#getMinorVersion()
     */
    public int getMinorVersion() {
        return mDriver.getMinorVersion();
    }

    /*
     * @see java.sql.Driver#connect(java.lang.String, java.util.Properties)
     */
    public Connection connect(String url, Properties info) throws SQLException {
        try {
            // A driver loaded from its own class path can fail here if a class it needs is missing
            // from that path; the caller gets an SQLException, but the original error's message is
            // not carried over.
            return mDriver.connect(url, info);
        } catch (NoClassDefFoundError ncdfe) {
            throw new SQLException(
                    "Driver class not available to the class loader.");
        }
    }

    /*
     * @see java.sql.Driver#acceptsURL(java.lang.String)
     */
    public boolean acceptsURL(String url) throws SQLException {
        return mDriver.acceptsURL(url);
    }

    /*
     * @see java.sql.Driver#jdbcCompliant()
     */
    public boolean jdbcCompliant() {
        return mDriver.jdbcCompliant();
    }

    /*
     * @see java.sql.Driver#getPropertyInfo(java.lang.String,
     * java.util.Properties)
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
            throws SQLException {
        return mDriver.getPropertyInfo(url, info);
    }

    /*
     * @see java.sql.Driver#getParentLogger()
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Passed through as is, so a delegate that lacks logging support throws
        // SQLFeatureNotSupportedException from here.
        return mDriver.getParentLogger();
    }

}
