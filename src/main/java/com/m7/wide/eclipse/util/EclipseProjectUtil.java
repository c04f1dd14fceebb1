/*
 * Adds jar files to a web application's Java project class path as library entries, skipping those
 * already there. Each file is mapped to its workspace path if the workspace holds it, else to its
 * absolute path, and checked by onClassPath against the growing entry list, so a path is entered
 * once.
 */
package com.m7.wide.eclipse.util;

import com.m7.wide.jwebapp.JavaWebApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Helpers for Eclipse projects.
 */
public class EclipseProjectUtil {

    /**
     * Adds the jar files to the web application's Java class path as libraries, those not on it
     * yet. Files in the workspace are entered by their workspace path, others by their location.
     */
    public static void addFilesToClassPath(Set files, JavaWebApp webApp) throws JavaModelException {
        IJavaProject project = webApp.getJavaProject();
        IClasspathEntry[] entries = project.getRawClasspath();
        // A mutable copy, so entries added for earlier files are checked too.
        List newEntries = new ArrayList(Arrays.asList(entries));

        for (Iterator iter = files.iterator(); iter.hasNext();) {
            File file = (File) iter.next();
            IFile[] found = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.toURI());
            IPath path = found.length > 0 ? found[0].getFullPath() : new Path(file.getAbsolutePath());
            if (!onClassPath(newEntries, path)) {
                newEntries.add(JavaCore.newLibraryEntry(path, null, null));
            }
        }

        // Entries are only appended, so a larger list means one was added; otherwise the class
        // path is not rewritten.
        if (newEntries.size() > entries.length) {
            project.setRawClasspath((IClasspathEntry[]) newEntries.toArray(new IClasspathEntry[newEntries.size()]), null);
        }
    }

    private static boolean onClassPath(List entries, IPath path) {
        for (Iterator iter = entries.iterator(); iter.hasNext();) {
            IClasspathEntry entry = (IClasspathEntry) iter.next();
            // Only library entries match; a source or project entry with an equal path does not.
            if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY && entry.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }
}
