package com.m7.wide.database;

import com.m7.util.StringUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages {@link ConnectionInfo} objects.
 * <p>
 * The <code>ConnectionInfo</code> objects of interest for the application
 * are maintained in the preference manager, to which access is provided
 * by this class.
 */
public class ConnectionInfoMgr {

    /**
     * The names key holds a ','-separated list of connection names; each name's encoded
     * ConnectionInfo is stored under DB_CONN_PREFIX + name, e.g. "dev" under
     * "database.connkey.dev".
     */
    private static final String DB_NAMES_KEY = "database.connnameskey";
    private static final String DB_CONN_PREFIX = "database.connkey.";

    /**
     * Gets a mapping of database connection names to their
     * <code>ConnectionInfo</code> objects.
     * 
     * @return mapping of database connection names to their
     *      <code>ConnectionInfo</code> objects.
     */
    public static Map getAllConnectionInfo() {
        
        Map result = new HashMap();
        
        String names =
            WideEnv.getEnv().getPreferenceManager().getString(DB_NAMES_KEY);
            
        // A missing or empty names list yields an empty map and writes nothing back.
        if (names != null && names.length() > 0) {

            boolean changed = false;

            List list = StringUtil.strToList(names, ',');

            for (Iterator iter = list.iterator(); iter.hasNext(); ) {

                String name = (String) iter.next();

                String connString =
                    WideEnv.getEnv().getPreferenceManager().getString(DB_CONN_PREFIX + name);
                if (connString != null) {
                    try {
                        ConnectionInfo info = ConnectionInfo.fromExternalForm(connString);
                        // An entry that no longer decodes is deleted from the store and from the
                        // name list, so it is not read again.
                        if (info != null) {
                            result.put(name, info);
                        } else {
                            WideEnv.getEnv().getPreferenceManager().removeProperty(DB_CONN_PREFIX + name);
                            // Removal goes through the iterator so the loop can go on over the
                            // remaining names.
                            iter.remove();
                            changed = true;            
                        }
                    } catch (Throwable t) {
                        LogMgr.getUnhandledExceptionLogger().error(t);
                        WideEnv.getEnv().getPreferenceManager().removeProperty(DB_CONN_PREFIX + name);
                        iter.remove();
                        changed = true;
                    }
                } else {
                    // A listed name with no stored entry is dropped from the list only; there is
                    // nothing else to delete.
                    iter.remove();
                    changed = true;
                }
            }

            // The names list is rewritten only when something was pruned, so a clean read never
            // writes to the preferences.
            if (changed) {
                WideEnv.getEnv().getPreferenceManager().setString(DB_NAMES_KEY,
                    StringUtil.listToStr(list, ','));

            }
        }

        return result;
    }
    
    /**
     * Get all database connection names.
     * 
     * @return List of database connection names.
     */
    public static List getAllConnectionNames() {
        
        List connectionNames = new ArrayList();
        
        String names =
            WideEnv.getEnv().getPreferenceManager().getString(DB_NAMES_KEY);
        
        // Unlike getAllConnectionInfo, nothing is checked or pruned here; names whose entries are
        // missing or undecodable are still returned.
        if (names != null && names.length() > 0) {
            List list = StringUtil.strToList(names, ',');
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                String name = (String) iter.next();
                connectionNames.add(name);
            }
        }
        
        return connectionNames;
    }

    /**
     * Adds information about a connection.
     * 
     * @param connName The name for the connection (will not be added if a
     *  connection with the name already exists).
     * @param info <code>ConnnectionInfo</code> object for connection.
     */
    public static void addConnectionInfo(String connName, ConnectionInfo info) {

        String names =
            WideEnv.getEnv().getPreferenceManager().getString(DB_NAMES_KEY);
        List nameList = new ArrayList();
        if (names != null && names.length() > 0) {
            nameList = StringUtil.strToList(names, ',');
        }

        // An existing name keeps its stored info unchanged; listeners below are still told the
        // name was added.
        if (!nameList.contains(connName)) {
            nameList.add(connName);

            String connStr = info.toExternalForm();
            // The name list and the entry are written together, and only when encoding gave a
            // string, so a name is never listed without its entry.
            if (connStr != null) {
                WideEnv.getEnv().getPreferenceManager().setString(DB_NAMES_KEY,
                    StringUtil.listToStr(nameList, ','));
                WideEnv.getEnv().getPreferenceManager().setString(DB_CONN_PREFIX + connName,
                    connStr);
            }
        }
        
        // Listeners are notified even when the name already existed; one listener's failure is
        // logged and does not stop the others.
        for (Iterator iter = mListeners.iterator(); iter.hasNext(); ) {
            IConnectionInfoListener listener = (IConnectionInfoListener) iter.next();
            try {
                listener.connectionAdded(connName);
            } catch (Throwable t) {
                LogMgr.getUnhandledExceptionLogger().error(t);
            }
       }
    }

    /**
     * Gets the <code>ConnnectionInfo</code> object for the name.
     * 
     * @param name The name of the connection whose
     *  <code>ConnnectionInfo</code> object is sought.
     * @return The <code>ConnnectionInfo</code> object.
     */
    public static ConnectionInfo getConnectionInfo(String name) {

        String connString =
            WideEnv.getEnv().getPreferenceManager().getString(DB_CONN_PREFIX + name);
        if (connString != null) {
            return ConnectionInfo.fromExternalForm(connString);
        }

        return null;
    }

    /**
     * Looks up name for connection using URL.
     * 
     * @param url The URL.
     * @return The name.
     */
    public static String getConnectionInfoByUrl(String url) {
        
        // Reading through getAllConnectionInfo also prunes undecodable entries. With two
        // connections on the same URL, which name comes back depends on HashMap order.
        Map connections = getAllConnectionInfo();
        for (Iterator iter = connections.entrySet().iterator(); iter.hasNext(); ) {
            
            Map.Entry entry = (Map.Entry) iter.next();
            ConnectionInfo info = (ConnectionInfo) entry.getValue();
            if (info.getUrl().equals(url)) {
                return (String) entry.getKey();
            }
        }
        
        return null;
    }

    /**
     * Determines whether information exists for the connection.
     * 
     * @param name The name of the connection.
     * @return <code>true</code> if the information exists, <code>false</code>
     *  if the information does not exist.
     */
    public static boolean hasConnectionInfo(String name) {

        String connString =
            WideEnv.getEnv().getPreferenceManager().getString(DB_CONN_PREFIX + name);
        
        // Only the entry key is checked, not the names list.
        return connString != null;
    }

    /**
     * Removes information about a connection.
     * 
     * @param connName The name of the connection about which the
     *  information is to be removed.
     */
    public static void removeConnectionInfo(String connName) {

        String names =
            WideEnv.getEnv().getPreferenceManager().getString(DB_NAMES_KEY);
        List nameList = new ArrayList();
        if (names != null && names.length() > 0) {
            nameList = StringUtil.strToList(names, ',');
        }

        if (nameList.contains(connName)) {
            nameList.remove(connName);

            // Removing the last name drops the key rather than storing an empty list.
            if (nameList.size() == 0) {
                WideEnv.getEnv().getPreferenceManager().removeProperty(DB_NAMES_KEY);
            } else {
                WideEnv.getEnv().getPreferenceManager().setString(DB_NAMES_KEY,
                    StringUtil.listToStr(nameList, ','));
            }

            WideEnv.getEnv().getPreferenceManager().removeProperty(DB_CONN_PREFIX + connName);
        }
        
        // Listeners are notified even when the name was not known.
        for (Iterator iter = mListeners.iterator(); iter.hasNext(); ) {
            IConnectionInfoListener listener = (IConnectionInfoListener) iter.next();
            try {
                listener.connectionRemoved(connName);
            } catch (Throwable t) {
                LogMgr.getUnhandledExceptionLogger().error(t);
            }
        }
    }

    /**
     * Adds a listener for changes to the available connections.
     * 
     * @param listener The listener.
     */
    public static void addConnectionListener(IConnectionInfoListener listener) {
        
        // null and duplicate listeners are ignored, so each listener is notified once per event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }
    
    /**
     * Removes a listener for changes to the available connections.
     * 
     * @param listener The listener.
     */
    public static void removeConnectionListener(IConnectionInfoListener listener) {
        
        mListeners.remove(listener);
    }

    /**
     * Static, so shared by every user of this class in the process.
     */
    private static List mListeners = new ArrayList();
}
