/*
 * Reads and sets the mobile data switch by calling TelephonyManager methods looked up by
 * reflection on the service's runtime class. Both methods swallow any Exception, so a failed
 * lookup or call is silent: the setter does nothing and the getter reports false.
 */
package lanralio;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class MobileData {
	
	public void setMobileDataState(Context cxt, boolean mobileDataEnabled) {
	       TelephonyManager telephonyService = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
	       try {
	          // getDeclaredMethod only finds methods declared on that exact class, not inherited
	          // ones. If the method is not there, it throws and control lands in the catch.
	          Method setMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
	          if (null != setMobileDataEnabledMethod) {
	              setMobileDataEnabledMethod.invoke(telephonyService, mobileDataEnabled);
	          }
	      } catch (Exception ex) {
	      }
	    }
	
	
	public boolean getMobileDataState(Context cxt) {
	       TelephonyManager telephonyService = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
	       try {
	          Method getMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("getDataEnabled");
	          if (null != getMobileDataEnabledMethod) {
	              return (Boolean) getMobileDataEnabledMethod.invoke(telephonyService);
	          }
	      } catch (Exception ex) {
	      }
	      // Also reached when the reflective lookup or call throws.
	      return false;
	    }
	
	

}
