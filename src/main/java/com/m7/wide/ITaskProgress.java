package com.m7.wide;

/**
 * Progress of a long task, shown to the user while the task runs.
 */
public interface ITaskProgress {

    /**
     * Starts the task; total is the number of steps, or -1 when it is not known.
     */
    void start(String name, int total);

    void setMessage(String message);

    void finish();
}
