/*
 * Stand-in for the licence service, which cannot be had here. It always refuses: no feature is
 * licensed, whatever is asked.
 */
package com.m7.wide.license;

public class LicenseMgr {

    public static boolean hasFeature(String feature) {
        return false;
    }
}
