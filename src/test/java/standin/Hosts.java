/*
 * Makes bind requests for three services resolve inside the Robolectric application. Each service
 * is registered under its package and action with a binder kept in a public field, so tests reach
 * the same object the code under test binds to. idle must run after a bind so the queued
 * connection callbacks are delivered.
 */
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.shadows.ShadowLooper;

import standin.alipay.AlipayStandIn;
import standin.mobiledata.MobileDataStandIn;
import standin.watchservice.WatchServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the outside apps' stand-in services for binding, as their host would.
 */
public class Hosts {
    /**
     * Public so a test can reach the binder that a bind for this service receives.
     */
    public final WatchServiceStandIn watch = new WatchServiceStandIn();
    public final MobileDataStandIn mobileData = new MobileDataStandIn();
    public final AlipayStandIn alipay = new AlipayStandIn();

    public Hosts(Application app) {
        // as on a device, unbinding calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        register(app, "com.talriza.watchservice", "com.talriza.aidl.ble.watchservice", watch);
        register(app, "com.talriza.mobiledataservice", "com.talriza.aidl.mobiledataservice", mobileData);
        register(app, "com.talriza.alipay", "com.liuqing.alipaycodeservice", alipay);
    }

    private static void register(Application app, String pkg, String action, IBinder binder) {
        // The lookup goes by the intent's action and package, so a bind intent must set both as
        // here to get this binder; the component name is only what the connection callback
        // reports.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(pkg),
                new ComponentName(pkg, pkg + ".Service"), binder);
    }

    /** Runs the connection callbacks the system posts. */
    public static void idle() {
        // Without this the posted onServiceConnected calls stay queued and no connection is made.
        ShadowLooper.idleMainLooper();
    }
}
