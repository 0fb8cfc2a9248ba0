/*
 * Switches the device between power modes and reports the current one. setPowerMode stores the
 * mode both through lanralio_msg and in a Settings.System key, then broadcasts the change. It then
 * drives the lcmwgevent flag and airplane mode to match the mode. getPowerMode reads the mode back
 * from the lanralio_msg store. init must run first with a non-null context, otherwise m_api_msg
 * stays null and both methods fail at their first use of it.
 */
package lanralio;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class mode_change {

	/**
	 * Assigned only by init. isAirplaneModeOn is the only method here that works without it.
	 */
	public lanralio_msg m_api_msg;
	/**
	 * Key for the mode in the lanralio_msg store. LAUNCHER_SETTING_POWERMODE names the copy kept
	 * in Settings.System.
	 */
	public static String STR_POWERMODE_TYPE = "powermode";
	public static final int POWERMODE_WATCH = 1;
	public static final int POWERMODE_NORMAL = 2;
	public static final int POWERMODE_FLIGHT = 3;
	public static final String LAUNCHER_SETTING_POWERMODE = "launcher_settings_powermode";

	public void init(Context context){
		if(context == null){
			return;
		}
		// The anonymous subclass only adds a log line once the service connects. Construction
		// itself returns before that.
		m_api_msg = new lanralio_msg(context){
			@Override
			public void onServiceConnected() {
				super.onServiceConnected();
				Log.d("MstarSetting","gln 初始化成功");
			}
		};
		Log.d("MstarSetting","gln 初始化完毕");
	}

	public void setPowerMode(Context mContext ,int imode,int iTitle,int iMsg){

		// Logs both stored copies before the change. A missing settings key is caught and logged
		// as null.
		try {
			Log.d("lwq","#### gln changepowermode before=" + m_api_msg.talriza_get_data(mContext, mode_change.STR_POWERMODE_TYPE, mode_change.POWERMODE_NORMAL)
					+ "---powermode2=" + android.provider.Settings.System.getInt(mContext.getContentResolver(), mode_change.LAUNCHER_SETTING_POWERMODE));
		} catch (Settings.SettingNotFoundException e) {
			Log.d("lwq","#### gln changepowermode before=" + m_api_msg.talriza_get_data(mContext, mode_change.STR_POWERMODE_TYPE, mode_change.POWERMODE_NORMAL)
					+ "---powermode2=null");
		}

		m_api_msg.talriza_put_data(mContext, mode_change.STR_POWERMODE_TYPE, imode);
		android.provider.Settings.System.putInt(mContext.getContentResolver(),
				mode_change.LAUNCHER_SETTING_POWERMODE, imode);
		// The broadcast goes out once the new mode is stored, so a receiver that reads the stored
		// values sees it.
		Intent intent =new Intent();
		intent.setAction("com.talriza.modechanged");
		intent.putExtra("powermode", imode);
		mContext.sendBroadcast(intent);
		// Watch mode turns the lcmwgevent flag on and airplane mode on. Each set call runs only
		// when the current state differs.
		if (imode == mode_change.POWERMODE_WATCH) {			
			if (m_api_msg.talriza_api_getlcmwgevent_modem(mContext) == 0) {
				m_api_msg.talriza_api_setlcmwgevent_modem(mContext,true);
			}
			if (!isAirplaneModeOn(mContext)) {
				m_api_msg.talriza_api_setairplane_modem(mContext, true, iTitle, iMsg);
			}
		} else if (imode == mode_change.POWERMODE_NORMAL) {
			if (m_api_msg.talriza_api_getlcmwgevent_modem(mContext) == 1) {
				m_api_msg.talriza_api_setlcmwgevent_modem(mContext,false);
			}
			if (isAirplaneModeOn(mContext)) {
				m_api_msg.talriza_api_setairplane_modem(mContext, false, iTitle, iMsg);
			}
		} else {
			if (m_api_msg.talriza_api_getlcmwgevent_modem(mContext) == 1) {
				m_api_msg.talriza_api_setlcmwgevent_modem(mContext,false);
			}
			if (!isAirplaneModeOn(mContext)) {
				m_api_msg.talriza_api_setairplane_modem(mContext, true, iTitle, iMsg);
			}
		}
		// Logs the stored copies again after the change, in the same way as before it.
		try {
			Log.d("lwq","#### gln changepowermode after=" + m_api_msg.talriza_get_data(mContext, mode_change.STR_POWERMODE_TYPE, mode_change.POWERMODE_NORMAL)
					+ "---powermode2=" + android.provider.Settings.System.getInt(mContext.getContentResolver(), mode_change.LAUNCHER_SETTING_POWERMODE));
		} catch (Settings.SettingNotFoundException e) {
			Log.d("lwq","#### gln changepowermode after=" + m_api_msg.talriza_get_data(mContext, mode_change.STR_POWERMODE_TYPE, mode_change.POWERMODE_NORMAL)
					+ "---powermode2=null");
		}

		Log.d("lwq","#### gln changepowermode wg="+ m_api_msg.talriza_api_getlcmwgevent_modem(mContext) + " --- airplane="+ isAirplaneModeOn(mContext));


	}

	/**
	 * Only the lanralio_msg copy is returned, defaulting to POWERMODE_NORMAL. The Settings.System
	 * copy is read just for the log.
	 */
	public int getPowerMode(Context mContext){
		int powermode = m_api_msg.talriza_get_data(mContext, mode_change.STR_POWERMODE_TYPE, mode_change.POWERMODE_NORMAL);

		int settingsPowermode = POWERMODE_NORMAL;
		try {					
			settingsPowermode = android.provider.Settings.System.getInt(mContext.getContentResolver(), LAUNCHER_SETTING_POWERMODE);		
			Log.d("lwq","#### gln getpowermode="+powermode+"---powermode2="+settingsPowermode);
		} catch (Settings.SettingNotFoundException e) {
			Log.d("lwq","#### gln getpowermode="+powermode+"---powermode2=null");			
		}

		return powermode;
	}

	public boolean isAirplaneModeOn(Context i_context) {
		// Reads AIRPLANE_MODE_ON with -1 as the default. Only a stored 1 counts as on, so a
		// missing key reads as off.
		int modeIdx = android.provider.Settings.System.getInt(
				i_context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, -1);
		boolean isOn = modeIdx == 1;

		Log.d("lwq","#### gln isAirplaneModeOn fxms="+isOn+" modeIdx="+modeIdx);

		return isOn;
	}

}
