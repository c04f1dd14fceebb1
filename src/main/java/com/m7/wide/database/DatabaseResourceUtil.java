package com.m7.wide.database;

import com.m7.wide.ResourceUtil;

import java.util.ResourceBundle;

/**
 * Singleton access to the database resource bundles. Its one method adds a lookup by bundle base
 * name and key.
 */
public class DatabaseResourceUtil extends ResourceUtil {

    /** the instance of the DatabaseResourceUtil (singleton) */
    private static DatabaseResourceUtil instance = null;

    /**
     * Static method to retrieve the singleton instance of the DatabaseResourceUtil
     * class.
     */
    public static synchronized DatabaseResourceUtil getInstance() {
        // Synchronized so that concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new DatabaseResourceUtil();
        }
        return instance;
    }

    /**
     * Method to retreive a localizable resource bundle message.
     * 
     * @param baseKey The base key for the resource bundle.
     * @param lookupKey The lookup key.
     * @return Returns the value keyed by lookupKey.
     */
    public String getMessage(String baseKey, String lookupKey) {
        ResourceBundle rb = ResourceBundle.getBundle(baseKey);
        // Throws MissingResourceException instead of returning null when the bundle or key is
        // missing. Uses the default locale.
        return rb.getString(lookupKey);
    }
}
