/*
 * Holds the key for the database diagram title and computes, once, the base name of the resource
 * file from the package name that ObjectUtil derives from this class's name.
 */
package com.m7.wide.eclipse.database.resources;

import com.m7.util.ObjectUtil;

/**
 * Resource Keys
 */

public class ResourceKeys {
	
	// Database Diagram Window Title
	public static final String DBDiagram_TITLE = "dbDiagramTitle";

	// Private Stuff
	private static String mBaseName;
	private static final String RSRC_FILE_NAME = "resources";
	
	/**
	 * Built on the first call and cached in mBaseName, so later calls return the same string.
	 */
	public static String baseName() {
		if (mBaseName==null) {
			mBaseName = ObjectUtil.getPackageName(ResourceKeys.class.getName())+"."+RSRC_FILE_NAME;
		}
		return mBaseName;
	}

	public static Class baseClass() {
		return ResourceKeys.class;
	}
	
}
