package com.m7.wide.eclipse;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.Version;

/**
 * The host IDE's project manager in Eclipse: finds where the workspace's classes live on disk.
 * The activator hands it to WideEnv.
 */
public class EclipseHostProjectMgr {

    /**
     * The jar or class folder on disk that holds the class file.
     */
    public File getClassFileLocation(IClassFile classFile) {
        IPackageFragmentRoot root = (IPackageFragmentRoot) classFile.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
        if (root.isExternal())
            return root.getPath().toFile();
        return root.getResource().getLocation().toFile();
    }

    /**
     * The output folder on disk that the compilation unit is compiled into: its source entry's
     * own output folder, or else the project's.
     */
    public File getClassFileLocationFromSource(ICompilationUnit unit, IJavaProject project) throws JavaModelException {
        IPackageFragmentRoot root = (IPackageFragmentRoot) unit.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
        IClasspathEntry entry = root.getRawClasspathEntry();
        IPath output = entry == null ? null : entry.getOutputLocation();
        if (output == null)
            output = project.getOutputLocation();
        return ResourcesPlugin.getWorkspace().getRoot().getFolder(output).getLocation().toFile();
    }

    /**
     * The version of the running Eclipse platform runtime.
     */
    public static PluginVersionIdentifier getEclipseVersion() {
        Version version = Platform.getBundle("org.eclipse.core.runtime").getVersion();
        return new PluginVersionIdentifier(version.getMajor(), version.getMinor(), version.getMicro());
    }
}
