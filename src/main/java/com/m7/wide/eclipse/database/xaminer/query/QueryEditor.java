package com.m7.wide.eclipse.database.xaminer.query;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;

/**
 * A query editor contributed by another plug-in through the extension point
 * com.m7.nitrox.queryEditor (element "editor", attribute "class"). The class needs a public
 * no-argument constructor. The xaminer adds the editor as a page, and the explorer offers an
 * action that opens that page.
 */
public interface QueryEditor {

    /**
     * The editor shown as a page of the xaminer.
     */
    IEditorPart createEditor();

    /**
     * The page title, or null to keep the default.
     */
    String getEditorTitle();

    String getOpenActionName();

    String getOpenActionDescription();

    String getOpenActionToolTip();

    ImageDescriptor getOpenActionImageDescriptor();
}
