package com.talriza.commonbase.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talriza.commonbase.database.DatabaseWizard;

/**
 * The program's start: opens the database that the notification hub, the Bluetooth advertiser and
 * the settings store through, and sets up the image loader the gallery pages use.
 */
public class CommonBaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseWizard.getInstance().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
