package com.m7.util;

/**
 * Exception helpers.
 */
public class ExceptionUtil {

    /**
     * The message of the throwable, or of its cause, or its class name: never null.
     */
    public static String getExceptionMessage(Throwable t) {
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (cause.getMessage() != null) {
                return cause.getMessage();
            }
        }
        return t == null ? "" : t.getClass().getName();
    }
}
