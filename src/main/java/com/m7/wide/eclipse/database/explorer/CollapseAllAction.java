/*
 * A JFace action that collapses every node of the database explorer tree viewer it was built with.
 * Its label, description and tooltip are localized messages looked up under the ResourceKeys
 * bundle base name.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.eclipse.database.resources.ResourceKeys;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class CollapseAllAction extends Action
{
    /**
     * Set once in the constructor; run relies on it being non-null.
     */
    DBExplorerTreeViewer mViewer;

    public CollapseAllAction(DBExplorerTreeViewer viewer)
    {
        super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "collapse.all"));
        setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "collapse.desc"));
        setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "collapse.tooltip"));

        // The icon file is resolved relative to the ResourceKeys class, so it must sit beside that
        // class.
        setImageDescriptor(ImageDescriptor.createFromFile(ResourceKeys.baseClass(), "collapseall.gif"));

        mViewer = viewer;
    }

    /**
     * Collapses all nodes of the explorer tree.
     */
    public void run()
    {
        mViewer.collapseAll();
    }
}
