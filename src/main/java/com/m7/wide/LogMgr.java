package com.m7.wide;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands out the loggers of the plug-in. Logging never throws into the caller.
 */
public class LogMgr {

    private static final String UNHANDLED_LOGGER = "com.m7.wide.unhandled";
    private static final String INFO_LOGGER = "com.m7.wide.info";

    /**
     * The logger for exceptions that the code catches and cannot handle.
     */
    public static Log getUnhandledExceptionLogger() {
        return getLog(UNHANDLED_LOGGER);
    }

    /**
     * The logger for information and warnings.
     */
    public static Log getInfoLogger() {
        return getLog(INFO_LOGGER);
    }

    /**
     * The logger of the given name.
     */
    public static Log getLog(String name) {
        return LogFactory.getLog(name);
    }
}
