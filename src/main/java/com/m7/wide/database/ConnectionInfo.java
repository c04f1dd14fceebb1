package com.m7.wide.database;

import com.m7.util.StringUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Encapsulates the information required to open a JDBC connection.
 * <p>
 * {@link ConnectionInfoMgr} provides access to a persistent store of
 * <code>ConnectionInfo</code> objects.
 */
public class ConnectionInfo implements Cloneable {
    /**
     * Creates a <code>ConnectionInfo</code>.
     * 
     * @param driverClassName The class name of the JDBC driver class for this
     * connection.
     *
     * @param driverClassPath The URLs of the JARs that contain resources that
     * the driver class requires in order to be loaded.
     *
     * @param url       The JDBC URL for this connection.
     * @param user      The JDBC user for this connection.
     * @param password  The JDBC password for this connection.
     */              
    public ConnectionInfo(String driverClassName, URL[] driverClassPath, String url, String user, String password) {
        mDriverClassName = driverClassName;
        mDriverClassPath = driverClassPath;
        mUrl = url;
        mUser = user;
        mPassword = password;
    }
    
    /**
     * Gets the class name of the local JDBC driver class for this connection.
     */
    public String getDriverClassName() {
        return mDriverClassName;
    }

    /**
     * Gets the URLs used to load the driver's class path.
     * 
     * @return The URLs.
     */
    public URL[] getDriverClassPath() {
        return mDriverClassPath;
    }

    /**
     * Gets the JDBC URL for this connection.
     *
     * @return  The JDBC URL.
     */
    public String getUrl() {
        return mUrl;
    }
    
    /**
     * Gets the JDBC user for this connection.
     *
     * @return  The JDBC user.
     */
    public String getUser() {
        return mUser;
    }
    
    /**
     * Gets the JDBC password for this connection.
     *
     * @return  The JDBC password.
     */
    public String getPassword() {
        return mPassword;
    }
    
    /**
     * Gets the catalog for opening JDBC connections.
     * Defaults to <code>null</code> so that the catalog is defined by the
     * Connection URL.
     * 
     * @return The catalog for opening JDBC connections.
     */
    public String getCatalog() {
        return mCatalog;
    }
    
    /**
     * Sets the catalog for opening JDBC connections.
     * 
     * @param catalog The catalog, or <code>null</code> to use the URL's.
     */
    public void setCatalog(String catalog) {
        mCatalog = catalog;
    }
    
    /**
     * Encodes the object in its external form.
     * 
     * @return The external form of the object.
     */
    public String toExternalForm() {
        // The fields are written in a fixed order that fromExternalForm reads back by position:
        // URL, user, password, driver class, then class path.
        List list = new ArrayList();
        list.add(getUrl());
        list.add(getUser());
        list.add(getPassword());
        list.add(getDriverClassName());

        // The class path URLs are joined with ',' into one field, and all five fields are then
        // joined with '^', e.g. "jdbc:x^u^p^a.Drv^file:/a.jar,file:/b.jar".
        list.add(StringUtil.listToStr(Arrays.asList(mDriverClassPath), ','));

        // A field holding '^' would read back as more than five fields; then '\' and '^' in every
        // field are escaped with '\', e.g. "jdbc:x^u^p\^w^a.Drv^", and the extra '^' tell
        // fromExternalForm to split this form at the unescaped '^' only.
        String result = StringUtil.listToStr(list, '^');
        if (StringUtil.strToList(result, '^').size() != 5) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, String.valueOf(list.get(i)).replace("\\", "\\\\").replace("^", "\\^"));
            }
            result = StringUtil.listToStr(list, '^');
        }
        return result;
    }

    /**
     * Splits the escaped external form at each '^' that no '\' escapes, dropping the escapes.
     */
    private static List splitEscaped(String str) {
        List result = new ArrayList();
        StringBuffer field = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\\' && i + 1 < str.length()) {
                field.append(str.charAt(++i));
            } else if (c == '^') {
                result.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        result.add(field.toString());
        return result;
    }

    /**
     * Decodes a string that was encoded using
     * {@link #toExternalForm toExternalForm}.
     * 
     * @param externalForm The string to decode.
     * @return The decoded object.
     */
    public static ConnectionInfo fromExternalForm(String externalForm) {

        List list = StringUtil.strToList(externalForm, '^');
        // More than five fields: the escaped form that toExternalForm writes when a field holds '^'.
        if (list.size() > 5) {
            list = splitEscaped(externalForm);
        }

        // Any field count other than five means the string is not in this form; null is returned
        // rather than throwing, and ConnectionInfoMgr drops such entries.
        if (list.size() != 5) {
            return null;
        }

        String dbUrl = (String) list.get(0);
        String user = (String) list.get(1);
        String password = (String) list.get(2);

        String driverClass = (String) list.get(3);
        String jarUrls = (String) list.get(4);
        List jarUrlList = StringUtil.strToList(jarUrls, ',');
        String[] classUrlStrs = (String[]) jarUrlList.toArray(new String[jarUrlList.size()]);

        URL[] classUrls = new URL[classUrlStrs.length];
        try {
            for (int i = 0; i < classUrlStrs.length; ++i) {
                // One malformed class path URL makes the whole decode return null, never a partial
                // class path.
                classUrls[i] = new URL(classUrlStrs[i]);
            }
        } catch (Exception ex) {
            return null;
        }

        return new ConnectionInfo(driverClass, classUrls, dbUrl, user, password);
    }

    @Override
    public String toString() {
        // Same text as toExternalForm, so every field appears, the password included.
        return toExternalForm();
    }

    private String mDriverClassName;
    private URL[] mDriverClassPath;
    private String mUrl;
    private String mUser;
    private String mPassword;
    /**
     * The catalog is not part of the external form, so it does not survive a
     * toExternalForm/fromExternalForm round trip.
     */
    private String mCatalog;
}
