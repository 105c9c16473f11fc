/*
 * Sets up the app process. onCreate hands the application context to Utilities, UtilitiesGame and
 * CountryCityNetwork, which keep it statically. getDaoSession opens the greenDAO database
 * "countrycity-db" on its first call and then returns that same session to every later caller.
 */
package com.dranenia.countrycity;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.dranenia.countrycity.Utilities.Utilities;
import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.dranenia.countrycity.networking.CountryCityNetwork;

import greendao.DaoMaster;
import greendao.DaoSession;

public class CountryCityApplication extends Application {

    private DaoSession m_daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so the static helpers already
        // hold a context when the first screen uses them.
        Utilities.SetAppContext(this);
        UtilitiesGame.SetContext(this);
        CountryCityNetwork.SetContext(this);
    }

    /**
     * Opens the database on first use.
     */
    public DaoSession getDaoSession() {
        if (m_daoSession == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, "countrycity-db", null).getWritableDatabase();
            m_daoSession = new DaoMaster(db).newSession();
        }
        return m_daoSession;
    }
}
