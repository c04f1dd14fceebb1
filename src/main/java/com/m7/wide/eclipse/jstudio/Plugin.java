package com.m7.wide.eclipse.jstudio;

import com.m7.wide.WideEnv;
import com.m7.wide.eclipse.EclipseHostProjectMgr;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator. On start it points WideEnv at the plug-in's state location and hands
 * it the Eclipse host project manager.
 */
public class Plugin extends AbstractUIPlugin {

    private static Plugin sPlugin;

    /**
     * The SWT_AWT composites of the open diagrams.
     */
    private static List sComposites = new ArrayList();

    public Plugin() {
        sPlugin = this;
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        WideEnv.getEnv().setScratchFolder(getStateLocation().toFile());
        WideEnv.getEnv().setHostProjectMgr(new EclipseHostProjectMgr());
    }

    /**
     * The running plug-in, or null before it is activated.
     */
    public static Plugin getDefault() {
        return sPlugin;
    }

    public static void addComposite(Composite composite) {
        sComposites.add(composite);
    }

    public static void removeComposite(Composite composite) {
        sComposites.remove(composite);
    }
}
