package com.m7.wide.eclipse;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers over the Eclipse workbench and Java model.
 */
public class Util {

    /**
     * The Java project of the workspace project.
     */
    public static IJavaProject getJavaProject(IProject project) {
        return JavaCore.create(project);
    }

    /**
     * The editors of that id open in any page of any workbench window. With restore, editors not
     * yet created are restored; otherwise only created ones are returned. Never null.
     */
    public static IEditorPart[] getOpenedEditorsById(String id, boolean restore) {
        List result = new ArrayList();
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i = 0; i < windows.length; i++) {
            IWorkbenchPage[] pages = windows[i].getPages();
            for (int j = 0; j < pages.length; j++) {
                IEditorReference[] refs = pages[j].getEditorReferences();
                for (int k = 0; k < refs.length; k++) {
                    if (id.equals(refs[k].getId())) {
                        IEditorPart part = refs[k].getEditor(restore);
                        if (part != null)
                            result.add(part);
                    }
                }
            }
        }
        return (IEditorPart[]) result.toArray(new IEditorPart[result.size()]);
    }
}
