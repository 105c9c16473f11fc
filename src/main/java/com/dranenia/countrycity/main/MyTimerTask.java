package com.dranenia.countrycity.main;

import java.util.TimerTask;

/**
 * A timer task that hands each tick to its callback.
 */
public class MyTimerTask extends TimerTask {

    private MyCallbackInterface m_callback;

    public void SetCallBack(MyCallbackInterface callback) {
        m_callback = callback;
    }

    @Override
    public void run() {
        if (m_callback != null) {
            m_callback.start();
        }
    }
}
