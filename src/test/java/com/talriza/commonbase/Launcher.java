/*
 * Everything the services may reach at start-up is set up first: the three content providers, then
 * Hosts, then the servers, and only after that the services start. The servers are stopped only
 * after the main looper has been idled, so the work the services posted during start-up still
 * finds them running.
 */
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
import standin.http.StandInServer;
import standin.media.MediaProvider;
import standin.ota.OtaServerStandIn;
import standin.push.PushServerStandIn;
import standin.sweetwords.SweetWordsServerStandIn;
import standin.weather.WeatherServerStandIn;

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
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        System.out.println("registered stand-in providers " + CalendarProvider.AUTHORITY + ", " + ContactsProvider.AUTHORITY
                + ", " + MediaProvider.AUTHORITY);
        // Hosts is built only for its side effects. The printed line names the services it
        // registers.
        new Hosts(app);
        System.out.println("registered stand-in services com.talriza.watchservice, com.talriza.mobiledataservice, com.talriza.alipay");
        // Four servers listen on port 8081 and one on port 80. The icon server serves from a new
        // temporary directory, and the last one gets two empty byte arrays.
        StandInServer[] servers = {new PushServerStandIn().start("push.example", 8081),
                new IconServerStandIn(Files.createTempDirectory("icons").toFile()).start("icons.example", 8081),
                new WeatherServerStandIn().start("api.example", 8081), new OtaServerStandIn().start("ota.example", 8081),
                new SweetWordsServerStandIn(new byte[0], new byte[0]).start("sweetwords.example", 80)};
        System.out.println("started stand-in servers push.example, icons.example, api.example, ota.example, sweetwords.example");

        // Both flags are needed; without them the services and receivers arrays are not filled.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        for (ServiceInfo service : info.services) {
            // The manifest gives class names only, so each service is loaded by name. The
            // unchecked cast is why the method suppresses the warning.
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.name);
            // create and then startCommand with flags 0 and start id 1 run onCreate and
            // onStartCommand, as a real start would.
            Robolectric.buildService(cls).create().startCommand(0, 1);
            System.out.println("started service " + service.name);
        }
        for (ActivityInfo receiver : info.receivers) {
            System.out.println("registered receiver " + receiver.name);
        }
        // Runs whatever the services posted to the main looper before the servers go away.
        ShadowLooper.idleMainLooper();
        for (StandInServer server : servers) server.stop();
    }
}
