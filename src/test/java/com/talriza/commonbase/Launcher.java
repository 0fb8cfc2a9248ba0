package com.talriza.commonbase;

import android.app.Application;
import android.app.Service;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;

import standin.Hosts;
import standin.calendar.CalendarProvider;
import standin.contacts.ContactsProvider;
import standin.icons.IconServerStandIn;
import standin.push.PushServerStandIn;

/**
 * Boots the app from its manifest under Robolectric, sets up the outside hosts' stand-ins as the
 * host would, and starts each declared service (receivers are registered by the manifest). Run
 * with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started application " + app.getClass().getName());
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        System.out.println("registered stand-in providers " + CalendarProvider.AUTHORITY + ", " + ContactsProvider.AUTHORITY);
        new Hosts(app);
        System.out.println("registered stand-in services com.talriza.watchservice, com.talriza.mobiledataservice, com.talriza.alipay");
        PushServerStandIn push = (PushServerStandIn) new PushServerStandIn().start("push.example", 8081);
        IconServerStandIn icons = (IconServerStandIn) new IconServerStandIn(Files.createTempDirectory("icons").toFile())
                .start("icons.example", 8081);
        System.out.println("started stand-in servers push.example:8081, icons.example:8081");

        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        for (ServiceInfo service : info.services) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.name);
            Robolectric.buildService(cls).create().startCommand(0, 1);
            System.out.println("started service " + service.name);
        }
        for (ActivityInfo receiver : info.receivers) {
            System.out.println("registered receiver " + receiver.name);
        }
        ShadowLooper.idleMainLooper();
        push.stop();
        icons.stop();
    }
}
