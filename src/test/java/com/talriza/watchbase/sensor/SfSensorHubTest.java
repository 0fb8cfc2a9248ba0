/*
 * Checks that SfSensorHub turns tagged lines from its log file into accelerometer and gyro
 * callbacks, that writefile with null empties the file, and that the one alarm present after
 * construction is cancelled by unbindService. An anonymous subclass records each callback as text,
 * so one string comparison checks both the parsed values and their order.
 */
package com.talriza.watchbase.sensor;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lanralio.lanralio_msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SfSensorHubTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void accelerometerAndGyroLinesAreParsed() throws Exception {
        final List<String> values = new ArrayList<>();
        SfSensorHub hub = new SfSensorHub(RuntimeEnvironment.getApplication(),
                new lanralio_msg(RuntimeEnvironment.getApplication()), 1000) {
            @Override
            public void ChangeXl(int x, int y, int z) {
                values.add("acc " + x + " " + y + " " + z);
            }

            @Override
            public void ChangeJb(int x, int y, int z) {
                values.add("gyro " + x + " " + y + " " + z);
            }
        };
        hub.filename = folder.newFile("slog.dat").getPath();
        // writefile appends: both writes are read. Tag [4] maps to the accelerometer and [5] to
        // the gyro, while [9] and "xy" are skipped. Fields may be split by space or tab, and the
        // space after the colon is optional.
        SfSensorHub.writefile(hub.filename, "[4]: 12 -5\t7\n");
        SfSensorHub.writefile(hub.filename, "[9]: 1 2 3\n[5]:3 0 -40\nxy\n");
        hub.JxGetData();
        assertEquals("[acc 12 -5 7, gyro 3 0 -40]", values.toString());

        SfSensorHub.writefile(hub.filename, null);
        assertEquals(0, new File(hub.filename).length());

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // One alarm is scheduled once the hub exists, and unbindService removes it.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        hub.unbindService();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
