package com.m7.util;

/**
 * Facts about the operating system the plug-in runs on.
 */
public class OSUtil {

    public static boolean isLinux() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("linux");
    }
}
