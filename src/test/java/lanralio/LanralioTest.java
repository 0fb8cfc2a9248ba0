/*
 * Robolectric tests for the lanralio helpers that drive device settings: ringer profile, stream
 * volumes, screen brightness, carrier type from the SIM operator, Bluetooth and Wi-Fi state, GSM
 * signal strength and mobile data. Each test sets a value through a helper or a shadow and reads
 * it back through the helper or straight from the system service, so both the write and the read
 * path are covered.
 */
package lanralio;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.talriza.app.voice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanralioTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void ringerProfileIsSetAndReadBack() {
        // Profile 1 reads back as vibrate and 0 as silent.
        Profiles.setProfiles(1, context);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, Profiles.getProfiles(context));
        Profiles.setProfiles(0, context);
        assertEquals(AudioManager.RINGER_MODE_SILENT, Profiles.getProfiles(context));
        // A profile number outside those two, here 7, also reads back as silent.
        Profiles.setProfiles(7, context);
        assertEquals(AudioManager.RINGER_MODE_SILENT, Profiles.getProfiles(context));
    }

    @Test
    public void volumeIsWrittenToEveryStream() {
        voice v = new voice();
        int max = v.getMaxVolume(context);
        // 3 has to lie below the maximum for the later checks to prove that the value was set as
        // given.
        assertTrue(max > 3);
        v.setVolume(3, context);
        assertEquals(3, v.getCurVolume(context));
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Music and alarm are read straight from AudioManager to show that setVolume wrote more
        // than one stream.
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void brightnessIsSavedAndAutoModeSwitchedOff() {
        // Starts in automatic mode so the check has something to switch off.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ScreenBrightness.screenBrightness_check(context);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(
                context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        ScreenBrightness.saveScreenBrightness(120, context);
        // Read through a new instance, so the saved 120 must be found outside that object.
        assertEquals(120, new ScreenBrightness().getScreenBrightness(context));
    }

    @Test
    public void carrierTypeFollowsTheSimOperator() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46001");
        // 46001 gives 2 and 46007 gives 1; no operator gives 0, and 31026, outside the 460 codes,
        // gives 4.
        assertEquals(2, signal_BTWIFI.getsimserver(context));
        shadowOf(tm).setSimOperator("46007");
        assertEquals(1, signal_BTWIFI.getsimserver(context));
        shadowOf(tm).setSimOperator("");
        assertEquals(0, signal_BTWIFI.getsimserver(context));
        shadowOf(tm).setSimOperator("31026");
        assertEquals(4, signal_BTWIFI.getsimserver(context));
    }

    @Test
    public void bluetoothAndWifiStatesAreReported() {
        BluetoothAdapter.getDefaultAdapter().enable();
        // getBTstate reports 1 for an enabled adapter and 0 for a disabled one.
        assertEquals(1, signal_BTWIFI.getBTstate());
        BluetoothAdapter.getDefaultAdapter().disable();
        assertEquals(0, signal_BTWIFI.getBTstate());
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // getWiFiState hands back WifiManager's own state constants, not the 0/1 of the Bluetooth
        // check.
        assertEquals(WifiManager.WIFI_STATE_ENABLED, signal_BTWIFI.getWiFiState(context));
        wifi.setWifiEnabled(false);
        assertEquals(WifiManager.WIFI_STATE_DISABLED, signal_BTWIFI.getWiFiState(context));
    }

    @Test
    public void gsmSignalStrengthIsKeptWhenTheListenerHearsIt() {
        // The activity is created first so initphonemanager has a running context to get the
        // telephony service from.
        signal_sim activity = Robolectric.buildActivity(signal_sim.class).create().get();
        activity.initphonemanager();
        // GSM rssi of -79 dBm; asu is (dBm + 113) / 2, so (-79 + 113) / 2 = 17, the value asserted
        // below.
        CellSignalStrengthGsm gsm = new CellSignalStrengthGsm(-79, 0, 0);
        SignalStrength strength = new SignalStrength(new CellSignalStrengthCdma(), gsm, new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSignalStrength(strength);
        // Idling the main looper lets the listener callback posted by setSignalStrength run before
        // asu is read.
        ShadowLooper.idleMainLooper();
        assertEquals(17, signal_sim.asu);
    }

    @Test
    public void mobileDataIsSwitchedThroughTheTelephonyManager() {
        MobileData data = new MobileData();
        // Each state set is read back through the same helper, on and then off.
        data.setMobileDataState(context, true);
        assertTrue(data.getMobileDataState(context));
        data.setMobileDataState(context, false);
        assertFalse(data.getMobileDataState(context));
    }
}
