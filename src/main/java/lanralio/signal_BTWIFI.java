/*
 * Reports radio and network status as plain integers: a carrier type from the SIM operator code,
 * the Bluetooth adapter state, the Wi-Fi state and the Wi-Fi signal strength. getsimserver and
 * getWiFiState keep their last result in a static field, which is returned again when a lookup
 * cannot run.
 */
package lanralio;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class signal_BTWIFI {
	
	
	/**
	 * Cached results shared by every caller. wifiState starts at -1, so a failed first lookup
	 * returns -1.
	 */
	private static int wifiState = -1; 
	private static int m_BT=0;
	private static int m_yunyingshang_type=0;

	
	// maps the SIM operator code to a carrier type: 1, 2, 3, 0 for no SIM, 4 for others
	public static int getsimserver(Context t_context){
		 TelephonyManager telManager =(TelephonyManager) t_context.getSystemService(Context.TELEPHONY_SERVICE);
		  String operator = telManager.getSimOperator();
		  // If getSimOperator returns null, no branch runs. The call then returns the type stored
		  // by the previous call, or 0 on the first call.
		  if(operator!=null){                     
		   if(operator.equals("46000")||operator.equals("46002")||operator.equals("46007")){   		 
			   m_yunyingshang_type = 1;
		   }else if(operator.equals("46001")){
			   m_yunyingshang_type = 2;
		   }else if(operator.equals("46003")){
			   m_yunyingshang_type = 3;
		   }else if(operator.equals("")){
			   m_yunyingshang_type = 0;
		   }else{				   
			   m_yunyingshang_type = 4;
		   }
		  }			 
		return   m_yunyingshang_type;         
	 }

	
	
	/**
	 * Returns 1 when the default adapter is enabled, 0 when it is off, and 2 when the device has
	 * no adapter.
	 */
	public static int getBTstate(){       
		BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
		if (blueadapter != null) {
			if (blueadapter.isEnabled()) {
				m_BT=1;
			}else{
				m_BT=0;
			}			
		} else{
			m_BT=2;
		}

		return m_BT;
	}
	
	
	
	/**
	 * Returns a WifiManager WIFI_STATE value. If the service is unavailable, it returns the cached
	 * value instead.
	 */
	public static int getWiFiState(Context t_context){
	    WifiManager wifi_service = (WifiManager) t_context.getSystemService(Context.WIFI_SERVICE);  
	    if(wifi_service!=null){
	    	wifiState = wifi_service.getWifiState();
	    }
	    
		return wifiState;
	}
	
	
	
	
    /**
     * Returns the connection RSSI in dBm, which is normally negative, or 1 when the Wi-Fi service
     * is unavailable.
     */
    public static int getWiFistrength(Context t_context) {      
        int strength; 
        WifiManager wifi_service = (WifiManager) t_context.getSystemService(Context.WIFI_SERVICE);         
        if(wifi_service!=null){         
            WifiInfo wifiinfo = wifi_service.getConnectionInfo(); 
            strength = wifiinfo.getRssi();         
            return strength;
        }else{
        return 1;
        }
        
        

    }
}
