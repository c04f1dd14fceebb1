/*
 * Holds icon file names for the database explorer. It also supplies a resource bundle base name,
 * computed lazily from this class's package plus ".resources", and this class itself as an anchor
 * for loading files relative to it.
 */
package com.m7.wide.database.resources;

import com.m7.util.ObjectUtil;

public class ResourceKeys
{
    public static final String DATABSE_ICON = "database.gif";
    public static final String TABLE_ICON = "table.gif";
    public static final String COLUMN_ICON = "column.gif";
    public static final String COLUMN_KEY_ICON = "columnKey.gif";
    public static final String CONN_ICON = "conn.gif";
    public static final String KEY_ICON = "key.gif";
    public static final String FKEY_ICON = "fkey.gif";
    public static final String VIEWGROUP_ICON = "viewGroup.gif";

	private static final String RSRC_FILE_NAME = "resources"; //$NON-NLS-1$

    /**
     * Cached after the first baseName call; access is unsynchronized, so concurrent first calls
     * may each compute it.
     */
    private static String mBaseName;

    public static String baseName()
    {
        if( mBaseName == null )
        {
            mBaseName = ObjectUtil.getPackageName(ResourceKeys.class.getName())
                + "." + RSRC_FILE_NAME; //$NON-NLS-1$
        }
        return mBaseName;
    }

    /**
     * Returned as the class that resources are located against.
     */
    public static Class baseClass()
    {
        return ResourceKeys.class;
    }
}
