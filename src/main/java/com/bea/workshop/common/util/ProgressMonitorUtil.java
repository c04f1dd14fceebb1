/*
 * Forwards begin, worked and done calls to an Eclipse progress monitor, skipping each call when
 * the monitor is null, so callers may pass null when no progress is watched.
 */
package com.bea.workshop.common.util;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Progress monitor calls that accept a null monitor.
 */
public class ProgressMonitorUtil
{
    public static void beginTask(IProgressMonitor monitor, int totalWork)
    {
        // The task is begun with an empty name.
        if (monitor != null)
            monitor.beginTask("", totalWork);
    }

    public static void worked(IProgressMonitor monitor, int work)
    {
        if (monitor != null)
            monitor.worked(work);
    }

    public static void done(IProgressMonitor monitor)
    {
        if (monitor != null)
            monitor.done();
    }
}
