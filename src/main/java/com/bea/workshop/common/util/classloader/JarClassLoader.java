package com.bea.workshop.common.util.classloader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * A class loader over a list of jar files and class folders, closed without checked exceptions.
 */
public class JarClassLoader extends URLClassLoader {

    /**
     * Loads from the files (jars or class folders) in list order, after this class's own loader.
     */
    public JarClassLoader(List files) {
        super(toUrls(files), JarClassLoader.class.getClassLoader());
    }

    private static URL[] toUrls(List files) {
        URL[] urls = new URL[files.size()];
        for (int i = 0; i < urls.length; i++) {
            try {
                urls[i] = ((File) files.get(i)).toURI().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return urls;
    }

    /**
     * Releases the open jar files.
     */
    public void close() {
        try {
            super.close();
        } catch (IOException e) {
            // nothing more to release
        }
    }
}
