/*
 * Turns a file into a URL through its URI, rethrowing the checked MalformedURLException as an
 * IllegalArgumentException, and copies one file onto another.
 */
package com.m7.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public class FileUtil {

    public static URL getFileUrl(File file) {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Copies the file over the destination.
     */
    public static void copyFiles(File src, File dest) throws IOException {
        // REPLACE_EXISTING overwrites an existing destination; without it, Files.copy would throw
        // when dest exists.
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
