/*
 * Tracks mobile signal strength in an Activity. initphonemanager registers a listener with
 * TelephonyManager, and each strength update is copied into the static asu field. onDestroy
 * unregisters the listener.
 */
package lanralio;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class signal_sim extends Activity{

	private MyPhoneStateListener MyListener;
   private TelephonyManager Tel;
   /**
    * Static so code outside this activity can read the latest value. It stays 0 until the first
    * update arrives.
    */
   public static int asu ;
	
	
	/**
	 * Must run after the activity has a context, since getSystemService depends on it.
	 */
	public void  initphonemanager() {
	
       MyListener   = new MyPhoneStateListener();
       Tel      = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
       Tel.listen(MyListener ,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an activity destroyed before initphonemanager ran.
		if (Tel != null) Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
	}

	    private class MyPhoneStateListener extends PhoneStateListener {
	 
	        @Override
	        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
	            super.onSignalStrengthsChanged(signalStrength);
	            // Stores the GSM strength without conversion, in the units getGsmSignalStrength
	            // reports.
	            asu = signalStrength.getGsmSignalStrength();


	        }
	    };

 
	
}
