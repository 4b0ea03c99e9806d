/*
 * Application subclass that keeps itself in a static field and builds one DaoSession over a
 * writable database named by Constants.DB_NAME, so getInstance and getDaoSession return null until
 * onCreate has run.
 */
package com.lanvaro.tool.app;

import android.app.Application;

import com.lanvaro.tool.greendao.DaoMaster;
import com.lanvaro.tool.greendao.DaoSession;

/**
 * Opens the database and registers the activity lifecycle callbacks for the whole app.
 */
public class PxnApp extends Application {
    private static PxnApp instance;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, Constants.DB_NAME).getWritableDb()).newSession();
        registerActivityLifecycleCallbacks(new ActivityLifecycleImpl());
    }

    public static PxnApp getInstance() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
