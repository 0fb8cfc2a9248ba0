package com.talriza.commonbase;

import android.app.Application;
import android.app.Service;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Hosts;
import standin.calendar.CalendarProvider;

/**
 * Boots the app from its manifest under Robolectric, registers the outside hosts' stand-ins as the
 * host would, and starts each declared service. Run with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started application " + app.getClass().getName());
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
        System.out.println("registered stand-in provider " + CalendarProvider.AUTHORITY);
        new Hosts(app);
        System.out.println("registered stand-in services com.talriza.watchservice, com.talriza.mobiledataservice, com.talriza.alipay");

        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo service : info.services) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.name);
            Robolectric.buildService(cls).create().startCommand(0, 1);
            System.out.println("started service " + service.name);
        }
    }
}
