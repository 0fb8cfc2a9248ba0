/*
 * Holds the one greenDAO session for the process: init opens the database file for writing and
 * creates a session, and getDaoSession hands that session out.
 */
package com.talriza.commonbase.database;

import android.content.Context;

import com.talriza.commonbase.database.greendao.DaoMaster;
import com.talriza.commonbase.database.greendao.DaoSession;

/**
 * 数据库入口: one DaoSession for the process, opened by init(Context) at the program's start.
 */
public class DatabaseWizard {
    private static final String DB_NAME = "commonbase.db";
    private static final DatabaseWizard INSTANCE = new DatabaseWizard();
    private DaoSession mDaoSession;

    private DatabaseWizard() {
    }

    public static DatabaseWizard getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // getWritableDb opens or creates the file on the calling thread. Calling init again
        // replaces the session, while earlier holders keep the old one.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Returns null until init has run.
     */
    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
