package com.m7.wide;

import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * The environment the plug-in runs in: its preferences, its scratch folder, dialogs and the host
 * IDE's project manager. The activator points it at the plug-in's state location and hands it
 * the host project manager; without a running platform it works the same, on the user's home
 * folder.
 */
public class WideEnv {

    private static final WideEnv sEnv = new WideEnv();

    private static final String PREFERENCES_FILE = "preferences.properties";

    private File mScratchFolder = new File(System.getProperty("user.home"), ".m7wide");
    private PreferenceManager mPreferenceManager;
    private Object mHostProjectMgr;
    private final DialogManager mDialogManager = new DialogManager();
    private final FormUIManager mFormUIManager = new FormUIManager();

    /**
     * The one environment.
     */
    public static WideEnv getEnv() {
        return sEnv;
    }

    /**
     * A folder for the plug-in's own files; created when missing.
     */
    public File getScratchFolder() {
        mScratchFolder.mkdirs();
        return mScratchFolder;
    }

    /**
     * Points the environment at another folder; the preferences are read again from there.
     */
    public synchronized void setScratchFolder(File folder) {
        mScratchFolder = folder;
        mPreferenceManager = null;
    }

    public synchronized PreferenceManager getPreferenceManager() {
        if (mPreferenceManager == null) {
            mPreferenceManager = new PreferenceManager(new File(getScratchFolder(), PREFERENCES_FILE));
        }
        return mPreferenceManager;
    }

    /**
     * Runs the runnable before returning, with a busy cursor when called on the SWT UI thread.
     */
    public void runBusy(Runnable runnable) {
        Display display = Display.getCurrent();
        if (display != null) {
            BusyIndicator.showWhile(display, runnable);
        } else {
            runnable.run();
        }
    }

    public DialogManager getDialogManager() {
        return mDialogManager;
    }

    public FormUIManager getFormUIManager() {
        return mFormUIManager;
    }

    public Object getHostProjectMgr() {
        return mHostProjectMgr;
    }

    public void setHostProjectMgr(Object hostProjectMgr) {
        mHostProjectMgr = hostProjectMgr;
    }

    /**
     * Refreshes the workspace resources at the path, when a workspace is running.
     */
    public void refreshPath(File path) {
        if (!Platform.isRunning()) {
            return;
        }
        try {
            IContainer[] containers =
                ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(path.toURI());
            for (int i = 0; i < containers.length; i++) {
                containers[i].refreshLocal(IResource.DEPTH_INFINITE, null);
            }
        } catch (Exception e) {
            LogMgr.getUnhandledExceptionLogger().error(e);
        }
    }

    /**
     * String preferences kept in a properties file, written on every change.
     */
    public static class PreferenceManager {

        private final File mFile;
        private final Properties mProperties = new Properties();

        PreferenceManager(File file) {
            mFile = file;
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    mProperties.load(in);
                } catch (Exception e) {
                    LogMgr.getUnhandledExceptionLogger().error(e);
                }
            }
        }

        /**
         * The value of the key, or null when the key is absent.
         */
        public synchronized String getString(String key) {
            return mProperties.getProperty(key);
        }

        public synchronized void setString(String key, String value) {
            mProperties.setProperty(key, value);
            save();
        }

        public synchronized void removeProperty(String key) {
            mProperties.remove(key);
            save();
        }

        private void save() {
            try (OutputStream out = new FileOutputStream(mFile)) {
                mProperties.store(out, null);
            } catch (Exception e) {
                LogMgr.getUnhandledExceptionLogger().error(e);
            }
        }
    }

    /**
     * Dialogs opened from Swing pages.
     */
    public static class DialogManager {

        /**
         * Asks for a file; filters are patterns such as "*.jar;*.zip". Returns null when cancelled.
         */
        public File openFileDialog(String initialName, final String[] filters) {
            JFileChooser chooser = new JFileChooser();
            if (initialName != null) {
                chooser.setSelectedFile(new File(initialName));
            }
            for (int i = 0; filters != null && i < filters.length; i++) {
                final String[] patterns = filters[i].split(";");
                final String description = filters[i];
                chooser.addChoosableFileFilter(new FileFilter() {
                    public boolean accept(File f) {
                        for (int j = 0; j < patterns.length; j++) {
                            String suffix = patterns[j].trim().replace("*", "");
                            if (f.isDirectory() || f.getName().toLowerCase().endsWith(suffix.toLowerCase())) {
                                return true;
                            }
                        }
                        return false;
                    }
                    public String getDescription() {
                        return description;
                    }
                });
            }
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                return chooser.getSelectedFile();
            }
            return null;
        }
    }

    /**
     * Gives Swing components the flat look of the forms they sit on.
     */
    public static class FormUIManager {

        public void adapt(JComponent component) {
            component.setOpaque(false);
            component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }
}
