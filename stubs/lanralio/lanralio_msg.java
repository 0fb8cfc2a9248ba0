package lanralio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;

/**
 * Stand-in for the watch firmware's system API client (a device host that can't be had here).
 * onServiceConnected() comes on the main thread after the constructor returns. Switches with a
 * matching Android setting (airplane mode, location providers) are written there too; the screen,
 * touch and wg switches and the int store are kept in this app's preferences; shell commands run
 * for real with sh.
 */
public class lanralio_msg {
    private static final String PREFS = "lanralio_msg";
    private final SharedPreferences store;

    public lanralio_msg(Context context) {
        store = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onServiceConnected();
            }
        });
    }

    public void onServiceConnected() {
    }

    public void unbindService() {
    }

    public String talriza_api_get_sn() {
        return Build.SERIAL;
    }

    private talriza_os_retmsg putSwitch(String key, boolean on) {
        store.edit().putInt(key, on ? 1 : 0).apply();
        return new talriza_os_retmsg(0, null);
    }

    public talriza_os_retmsg talriza_api_setlcmevent_modem(Context context, boolean on) {
        return putSwitch("lcmevent", on);
    }

    public int talriza_api_getlcmevent_modem(Context context) {
        return store.getInt("lcmevent", 0);
    }

    public talriza_os_retmsg talriza_api_settpevent_modem(Context context, boolean on) {
        return putSwitch("tpevent", on);
    }

    public int talriza_api_gettpevent_modem(Context context) {
        return store.getInt("tpevent", 0);
    }

    public talriza_os_retmsg talriza_api_setlcmwgevent_modem(Context context, boolean on) {
        return putSwitch("lcmwgevent", on);
    }

    public int talriza_api_getlcmwgevent_modem(Context context) {
        return store.getInt("lcmwgevent", 0);
    }

    public talriza_os_retmsg talriza_api_setairplane_modem(Context context, boolean on, int iTitle, int iMsg) {
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
        Settings.System.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
        return new talriza_os_retmsg(0, null);
    }

    public talriza_os_retmsg talriza_api_setlocation_data(Context context, String providers) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, providers);
        return new talriza_os_retmsg(0, null);
    }

    public int talriza_get_data(Context context, String key, int def) {
        return store.getInt("data_" + key, def);
    }

    public talriza_os_retmsg talriza_put_data(Context context, String key, int value) {
        store.edit().putInt("data_" + key, value).apply();
        return new talriza_os_retmsg(0, null);
    }

    public talriza_os_retmsg talriza_api_adb(Context context, String cmd) {
        return writesh(context, new String[]{cmd});
    }

    /**
     * Runs each line with sh and waits for it.
     */
    public talriza_os_retmsg writesh(Context context, String[] cmds) {
        try {
            for (String cmd : cmds) {
                Runtime.getRuntime().exec(new String[]{"sh", "-c", cmd}).waitFor();
            }
            return new talriza_os_retmsg(0, null);
        } catch (IOException | InterruptedException e) {
            return new talriza_os_retmsg(-1, e.toString());
        }
    }
}
