package com.m7.core;

import com.m7.wide.LogMgr;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Loads classes contributed by other plug-ins through the contributing bundle's class loader.
 */
public class PluginAwareClassFinder {

    /**
     * The class of that name as the bundle sees it, or null when the bundle or the class is
     * absent.
     */
    public static Class getClass(String className, String bundleId) {
        Bundle bundle = Platform.getBundle(bundleId);
        if (bundle == null)
            return null;
        try {
            return bundle.loadClass(className);
        } catch (ClassNotFoundException e) {
            LogMgr.getUnhandledExceptionLogger().error(e);
            return null;
        }
    }
}
