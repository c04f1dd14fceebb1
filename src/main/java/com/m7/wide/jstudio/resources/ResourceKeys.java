package com.m7.wide.jstudio.resources;

import com.m7.util.ObjectUtil;

/**
 * The base name of this package's resource bundle, and the class that its icons are loaded
 * relative to.
 */
public class ResourceKeys {

    private static final String RSRC_FILE_NAME = "resources"; //$NON-NLS-1$

    private static String mBaseName;

    public static String baseName() {
        if (mBaseName == null) {
            mBaseName = ObjectUtil.getPackageName(ResourceKeys.class.getName()) + "." + RSRC_FILE_NAME;
        }
        return mBaseName;
    }

    public static Class baseClass() {
        return ResourceKeys.class;
    }
}
