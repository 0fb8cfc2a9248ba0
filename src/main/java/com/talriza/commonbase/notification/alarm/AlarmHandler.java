/*
 * Gives one shared AlarmHandler holding the DaoSession obtained from DatabaseWizard when the
 * instance is created.
 */
package com.talriza.commonbase.notification.alarm;

import com.talriza.commonbase.database.DatabaseWizard;
import com.talriza.commonbase.database.greendao.DaoSession;

public class AlarmHandler {
    private final DaoSession mDaoSession;

    private static class SingletonHolder {
        /**
         * The holder is initialized on the first getInstance call, so the session is fetched then.
         */
        private static final AlarmHandler INSTANCE = new AlarmHandler();
    }

    public static AlarmHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AlarmHandler() {
        mDaoSession = DatabaseWizard.getInstance().getDaoSession();
    }

}
