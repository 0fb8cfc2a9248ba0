/*
 * Tests power-mode switching in mode_change and two MstarSetting switches. The power-mode test
 * walks watch, normal and flight in turn, checking after each the stored mode, the value m_api_msg
 * reports and the airplane-mode setting. It then counts the mode-change broadcasts sent and shows
 * that a fresh mode_change reads the last mode back. The second test sets and reads the
 * screen-always-on and touch-wake switches.
 */
package lanralio;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.talriza.watchbase.setting.MstarSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModeChangeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachPowerModeIsBroadcastStoredAndSwitchesAirplaneAndWg() throws Exception {
        mode_change mode = new mode_change();
        mode.init(app);
        // Without a stored mode, init leaves the device in normal mode.
        assertEquals(mode_change.POWERMODE_NORMAL, mode.getPowerMode(app));

        mode.setPowerMode(app, mode_change.POWERMODE_WATCH, 0, 0);
        assertEquals(mode_change.POWERMODE_WATCH, mode.getPowerMode(app));
        // Watch mode makes m_api_msg report 1 and turns airplane mode on, checked through
        // mode_change and the global setting.
        assertEquals(1, mode.m_api_msg.talriza_api_getlcmwgevent_modem(app));
        assertTrue(mode.isAirplaneModeOn(app));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));

        mode.setPowerMode(app, mode_change.POWERMODE_NORMAL, 0, 0);
        // Back in normal mode both the m_api_msg value and airplane mode are cleared.
        assertEquals(0, mode.m_api_msg.talriza_api_getlcmwgevent_modem(app));
        assertFalse(mode.isAirplaneModeOn(app));

        mode.setPowerMode(app, mode_change.POWERMODE_FLIGHT, 0, 0);
        assertEquals(mode_change.POWERMODE_FLIGHT, mode.getPowerMode(app));
        // Flight mode differs from watch mode: airplane mode is on, but m_api_msg reports 0.
        assertEquals(0, mode.m_api_msg.talriza_api_getlcmwgevent_modem(app));
        assertTrue(mode.isAirplaneModeOn(app));
        assertEquals(mode_change.POWERMODE_FLIGHT,
                Settings.System.getInt(app.getContentResolver(), mode_change.LAUNCHER_SETTING_POWERMODE));

        List<Intent> sent = new ArrayList<>();
        // Only the mode-change broadcasts count: three in all, the last carrying FLIGHT in its
        // "powermode" extra.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.talriza.modechanged".equals(intent.getAction())) sent.add(intent);
        }
        assertEquals(3, sent.size());
        assertEquals(mode_change.POWERMODE_FLIGHT, sent.get(2).getIntExtra("powermode", 0));

        mode_change again = new mode_change();
        again.init(app);
        // A second instance reads FLIGHT back, since the mode sits in the system setting checked
        // above, not in the first object.
        assertEquals(mode_change.POWERMODE_FLIGHT, again.getPowerMode(app));
    }

    @Test
    public void screenAlwaysOnAndTouchWakeAreSetAndRead() {
        MstarSetting setting = MstarSetting.getInstance();
        setting.init(app);
        // Both switches start off, and each setter returned true here.
        assertFalse(setting.getScreenAlwaysOn());
        assertTrue(setting.setScreenAlwaysOn(true));
        assertTrue(setting.getScreenAlwaysOn());
        assertTrue(setting.setTpWakeUp(true));
        assertTrue(setting.getTpWakeUp());
        setting.setTpWakeUp(false);
        assertFalse(setting.getTpWakeUp());
    }
}
