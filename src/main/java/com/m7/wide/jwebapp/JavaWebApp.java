package com.m7.wide.jwebapp;

import com.m7.util.FileUtil;
import com.m7.wide.LogMgr;

import java.io.File;
import java.net.URL;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A Java web application: an Eclipse Java project and the folder of its web content (the one
 * holding WEB-INF).
 */
public class JavaWebApp {

    private IJavaProject mJavaProject;
    private File mWebRoot;

    public JavaWebApp(IJavaProject javaProject, File webRoot) {
        mJavaProject = javaProject;
        mWebRoot = webRoot;
    }

    public IJavaProject getJavaProject() {
        return mJavaProject;
    }

    /**
     * Whether the class is on the project's class path.
     */
    public boolean hasClass(String className) {
        try {
            return mJavaProject.findType(className) != null;
        } catch (JavaModelException e) {
            LogMgr.getUnhandledExceptionLogger().error(e);
            return false;
        }
    }

    /**
     * The URL of a path relative to the web content folder, such as "WEB-INF/lib/".
     */
    public URL resolveUri(String uri) {
        return FileUtil.getFileUrl(new File(mWebRoot, uri));
    }
}
