/*
 * Reads and sets the phone's ringer mode through AudioManager, mapping a small integer profile
 * code to a ringer mode.
 */
package lanralio;

import android.content.Context;
import android.media.AudioManager;

public class Profiles {
	
	
	/**
	 * Holds the last mode read by getProfiles. setProfiles does not update it.
	 */
	private static int RingerMode;
	
	public static int getProfiles(Context t_context){		
		
		AudioManager audio = (AudioManager) t_context
				.getSystemService(Context.AUDIO_SERVICE);
		RingerMode = audio.getRingerMode();
		return RingerMode;
	}
	
	
	public static void setProfiles(int i_mode,Context t_context){
		AudioManager audio = (AudioManager) t_context
				.getSystemService(Context.AUDIO_SERVICE);
		
		// 0 selects silent, 1 vibrate and 2 normal. Any other code leaves the ringer unchanged.
		switch (i_mode) {
		case 0:
			audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			break;
		case 1:
			audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			break;
		case 2:
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			
			break;

		default:
			break;
		}

	}
	
	
	

}
