/*
 * Runs once per process start, before any component, and sets up three singletons in a fixed
 * order.
 */
package com.talriza.commonbase.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talriza.commonbase.communication.ITransmitter;
import com.talriza.commonbase.communication.IntelligentPush;
import com.talriza.commonbase.database.DatabaseWizard;

/**
 * The program's start: opens the database that the notification hub, the Bluetooth advertiser and
 * the settings store through, sets up the image loader the gallery pages use, and starts the push
 * channel that the notification wizards register on.
 */
public class CommonBaseApplication extends Application {
    @Override
    public void onCreate() {
        // The framework requires super.onCreate to run before the app's own setup.
        super.onCreate();
        DatabaseWizard.getInstance().init(this);
        // Universal Image Loader throws IllegalStateException on use before init, so this must run
        // before any image is shown.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // setRole runs before initIntelligentPush; keep that order if these calls move.
        IntelligentPush.getInstance().setRole(ITransmitter.PHONE);
        IntelligentPush.getInstance().initIntelligentPush(this);
    }
}
