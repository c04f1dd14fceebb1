package com.m7.wide.eclipse;

import java.awt.Frame;
import java.awt.Panel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Embeds AWT and Swing content in SWT.
 */
public class SwtAwtContainer {

    /**
     * Creates an embedded composite filling parent, an AWT frame in it and a panel of that name
     * filling the frame, to which the caller adds its AWT or Swing components.
     */
    public static Panel createPanel(Composite parent, String name) {
        Composite embedded = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
        Frame frame = SWT_AWT.new_Frame(embedded);
        Panel panel = new Panel();
        panel.setName(name);
        frame.add(panel);
        return panel;
    }
}
