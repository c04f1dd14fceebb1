package com.m7.wide;

/**
 * A task that reports its progress.
 */
public interface RunnableWithProgress {

    void run(ITaskProgress progress);
}
