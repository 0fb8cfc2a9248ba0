package com.talriza.commonbase.application;

import android.app.Application;

import com.talriza.commonbase.database.DatabaseWizard;

/**
 * The program's start: opens the database that the notification hub, the Bluetooth advertiser and
 * the settings store through.
 */
public class CommonBaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseWizard.getInstance().init(this);
    }
}
