/*
 * Reads and writes the system screen brightness setting, and turns automatic brightness off
 * through the brightness mode setting.
 */
package lanralio;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class ScreenBrightness {

	/**
	 * Falls back to 255, the top of the Settings brightness range, when the setting is missing or
	 * the read throws.
	 */
	public int getScreenBrightness(Context context) {

		int value = 255;
		try {
			value = android.provider.Settings.System.getInt(
					context.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			value = 255;
		}
		return value;
	}



	// switches automatic brightness off so a manual value takes effect
	public static void screenBrightness_check(Context mContext) {
		// flag is true for any mode other than automatic, so only the automatic case leads to a
		// write.
		boolean flag;
		try {
			if( android.provider.Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)
					== Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){

				flag = false;
			}else{
				flag = true;
			}
			if(!flag){
				Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
			
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}		
	}
	


	

	/**
	 * Writes i_value as given; this method does no clamping or range check.
	 */
	public static void saveScreenBrightness(int i_value,Context context) {
		 
		ContentResolver resolver = context.getContentResolver();
		android.provider.Settings.System.putInt(resolver,android.provider.Settings.System.SCREEN_BRIGHTNESS,
				i_value);
	}

}
