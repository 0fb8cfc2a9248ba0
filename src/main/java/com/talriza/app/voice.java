/*
 * Reads the largest and the current volume of the system stream, keeping each result in a public
 * field. It also writes one index to six audio streams. Each method takes a Context to reach the
 * AudioManager service.
 */
package com.talriza.app;

import android.content.Context;
import android.media.AudioManager;

/**
 * 调整语音.
 */

public class voice {
	/**
	 * Holds the value from the last getMaxVolume call, and stays 0 until then. current works the
	 * same way for getCurVolume.
	 */
	public int max = 0;
	public int current = 0;

	/**
	 * 获取最大音量.
	 */
	public int getMaxVolume(Context mcontext) {
		AudioManager am = (AudioManager) mcontext
				.getSystemService(Context.AUDIO_SERVICE);
		max = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		return max;
	}
	public int getCurVolume(Context mcontext) {
		AudioManager am = (AudioManager) mcontext
				.getSystemService(Context.AUDIO_SERVICE);
		current = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		return current;
	}
	/**
	 * 设置音量.
	 * @param index 0—max
	 */
	public void setVolume(int index, Context mcontext) {
		AudioManager am = (AudioManager) mcontext
				.getSystemService(Context.AUDIO_SERVICE);
		// Flags of 0 show no volume UI. The same index goes to every stream, although only the
		// system stream's maximum is read above.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, index, 0);
		am.setStreamVolume(AudioManager.STREAM_SYSTEM, index, 0);
		am.setStreamVolume(AudioManager.STREAM_RING, index, 0);
		am.setStreamVolume(AudioManager.STREAM_ALARM, index, 0);
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, index, 0);
	}
}
