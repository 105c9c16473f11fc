package com.dranenia.countrycity.main;

/**
 * Called on each tick of MyTimerTask.
 */
public interface MyCallbackInterface {
    void start();
}
