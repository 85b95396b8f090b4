package com.solnevio.sdk.task;

/**
 * Implemented by LoginTask, which sends its request when start is called.
 */
public interface BaseTask {

    void start();
}
