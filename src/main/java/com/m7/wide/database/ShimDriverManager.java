package com.m7.wide.database;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class ShimDriverManager {

    /**
     * Keys of drivers already registered, one per class name and class path.
     */
    private static Set mInstantiatedDrivers = new HashSet();

    /**
     * Register a driver with the DriverManager from the driver properties
     * supplied by the connection info. We also keep a set of registered driver
     * so that we don't reinstantiate them.
     * 
     * @param ci The connection info to register.
     * @throws SQLException If the driver could not be loaded or instantiated.
     */
    public static void registerDriver(ConnectionInfo ci) throws SQLException {
        // make sure we have a driver class name
        assert ci.getDriverClassName() != null;

        // check if we've already instantiated this driver
        String driverClassName = ci.getDriverClassName();
        URL[] driverClassPath = ci.getDriverClassPath();
        assert driverClassPath != null;
        // The key is the class name followed by each entry's file part. Example: Drv with /a.jar
        // and /b.jar gives "Drv/a.jar/b.jar". The same class from other jars registers separately.
        String key = driverKey(driverClassName, driverClassPath);
        if (mInstantiatedDrivers.contains(key)) {
            return;
        }

        Driver driver = null;
        try {
            // Each driver gets its own loader, so same-named classes from different jars do not
            // clash.
            URLClassLoader loader = new URLClassLoader(driverClassPath);
            Class driverClazz = Class
                    .forName(driverClassName, true, loader);
            // Requires an accessible no-argument constructor. Any failure here is reported as
            // SQLException.
            driver = (Driver) driverClazz.newInstance();

        } catch (NoClassDefFoundError ncdfe) {
            throw new SQLException("Driver class " + driverClassName
                    + " not available to the class loader.");
        } catch (Exception e) {
            throw new SQLException("Could not instantiate driver for class "
                    + driverClassName);
        }

        // get the driver manager to register the driver we just created
        DriverManager.registerDriver(new ShimDriver(driver));

        // add it to the set list of registered drivers
        mInstantiatedDrivers.add(key);
    }

    private static final String driverKey(String driverClassName,
            URL[] driverClassPath) {
        StringBuffer buffer = new StringBuffer(driverClassName);
        if (driverClassPath != null) {
            for (int i = 0; i < driverClassPath.length; i++) {
                buffer.append(driverClassPath[i].getFile());
            }
        }
        return buffer.toString();
    }
}
