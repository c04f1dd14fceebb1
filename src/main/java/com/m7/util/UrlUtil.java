package com.m7.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * URL helpers.
 */
public class UrlUtil {

    /**
     * The file a file: URL names.
     */
    public static File getUrlFile(URL url) {
        try {
            return new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return new File(url.getPath());
        }
    }

    /**
     * The last segment of the URL's path.
     */
    public static String getUrlFileName(URL url) {
        String path = url.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
