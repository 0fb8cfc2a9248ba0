/*
 * Drives the notification pipeline end to end. Vendor broadcasts, SMS and call-state events, the
 * notification listener service, push messages and direct callback calls all produce
 * NotificationBean objects, which the NotificationBroadcastWizard hub or NotificationWizard stores
 * and hands to a registered listener. setUp registers a contacts provider and installs a labelled
 * package before it initializes the hub and attaches the collecting listener, so sender names and
 * app names can be resolved. Broadcast-driven tests idle the main looper after sending, because
 * receivers only run when the looper drains. The assertions then read received, hub.getAll() or
 * the database directly.
 */
package com.talriza.commonbase.notification;

import android.app.Application;
import android.app.Dialog;
import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.talriza.commonbase.R;

import com.talriza.commonbase.application.watch.ThemeUtils;
import com.talriza.commonbase.communication.utils.GsonUtil;
import com.talriza.commonbase.database.DatabaseWizard;
import com.talriza.commonbase.database.bean.BitmapData;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.database.utils.Base64Utils;
import com.talriza.commonbase.notification.listener.OnDeleteNotificationListener;
import com.talriza.commonbase.notification.listener.OnReceiveNotificationListener;
import com.talriza.commonbase.notification.listener.OnUpdataNotificationListener;
import com.talriza.commonbase.notification.service.Call2Service;
import com.talriza.commonbase.notification.service.NotificationBroadcastService;
import com.talriza.commonbase.notification.service.NotificationMonitorService;
import com.talriza.commonbase.notification.wizard.NotificationBroadcastWizard;
import com.talriza.commonbase.notification.wizard.NotificationWizard;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.contacts.ContactsProvider;
import standin.icons.IconServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationHubTest {
    /**
     * This package is installed in setUp with the label "Chat" and is the source app in most
     * tests.
     */
    private static final String CHAT = "com.example.chat";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared singleton across tests: setUp re-initializes it with the current application and
     * re-attaches collect each time.
     */
    private final NotificationBroadcastWizard hub = NotificationBroadcastWizard.getInstance();
    /**
     * Every bean handed to collect, in arrival order; assertions index into it by delivery
     * position.
     */
    private final List<NotificationBean> received = new ArrayList<>();
    private final OnReceiveNotificationListener collect = new OnReceiveNotificationListener() {
        @Override
        public void onReceiveNotification(NotificationBean bean) {
            received.add(bean);
        }
    };

    @Before
    public void setUp() {
        // Registered before anything runs, because the SMS and call tests tell contacts from
        // strangers through this provider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        install(CHAT, "Chat");
        hub.initNotificationWizard(app);
        hub.setOnReceiveNotification(collect);
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // loadLabel returns nonLocalizedLabel when it is set, so the hub's app-name lookup gives
        // "Chat".
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static NotificationBean bean(String pkg, String title) {
        // The key joins package and title, so each title gives a distinct key, for example
        // com.example.chat_n0.
        return new NotificationBean(null, 1, 11, title, "content", "iconAddress", System.currentTimeMillis(),
                pkg + "_" + title, pkg, "App", false, true);
    }

    private void addContact(String name, String number) {
        // The returned raw-contact URI ends in the new row id, which both data rows below
        // reference.
        Uri raw = app.getContentResolver().insert(Uri.parse("content://com.android.contacts/raw_contacts"), new ContentValues());
        // One structured-name row and one phone row, each holding its value in data1, following
        // the ContactsContract data layout.
        for (String[] row : new String[][]{{"vnd.android.cursor.item/name", name}, {"vnd.android.cursor.item/phone_v2", number}}) {
            ContentValues values = new ContentValues();
            values.put("raw_contact_id", Long.parseLong(raw.getLastPathSegment()));
            values.put("mimetype", row[0]);
            values.put("data1", row[1]);
            app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), values);
        }
    }

    /** An SMS-DELIVER PDU from a number, with its text in UCS-2. */
    private static byte[] pdu(String from, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The third byte is the digit count, not the byte count: 11 for an 11-digit number, even
        // though the digits take 6 bytes.
        out.write(new byte[]{0, 4, (byte) from.length(), (byte) 0x81});
        // An odd-length number is padded with F so the digits pair up; "13800000000" becomes 12
        // nibbles.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written low digit first, so "13" is emitted as 0x31 and the padded tail
            // "0F" as 0xF0.
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(new byte[]{0, 8, 0x62, 0x11, 0x51, 0x21, 0x43, 0x65, 0});
        byte[] body = text.getBytes("UTF-16BE");
        // The length octet counts body bytes, two per character, so "see you" gives 14. write(int)
        // keeps only the low byte, so the text must stay under 128 characters.
        out.write(body.length);
        out.write(body);
        return out.toByteArray();
    }

    private void sms(String from, String text) throws Exception {
        // Each element of the pdus extra is one PDU byte array.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu(from, text)}));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void vendorNotifyBroadcastIsStoredAndItsCancelRemovesIt() {
        hub.initNotificationWizard(app);
        Bitmap large = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        large.eraseColor(Color.GREEN);
        Notification notification = new Notification.Builder(app).setContentTitle("Tom").setContentText("hello")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setLargeIcon(large).build();
        // Id, tag and package arrive as separate extras next to the Notification itself. The
        // stored key is built as id_package_tag, here 5_com.example.chat_t.
        app.sendBroadcast(new Intent(NotificationBroadcastService.EINT).putExtra("TALRIZA_NOTIFY_ID", 5)
                .putExtra("TALRIZA_NOTIFY_TAG", "t").putExtra("TALRIZA_NOTIFY_PKG", CHAT).putExtra("TALRIZA_NOTIFY", notification));
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        NotificationBean bean = received.get(0);
        assertEquals("Tom", bean.getTitle());
        assertEquals("hello", bean.getContent());
        assertEquals("Chat", bean.getAppName());
        assertEquals("5_com.example.chat_t", bean.getNotificationKey());
        // The large icon is re-encoded as Base64; decoding it and sampling the centre pixel checks
        // that the bitmap content survived.
        assertEquals(Color.GREEN, Base64Utils.string2Bitmap(bean.getBitmap64()).getPixel(4, 4));
        assertEquals(1, hub.getAll().size());

        // The cancel uses differently named extras, but the same id, tag and package must be given
        // for the matching stored entry to be removed.
        app.sendBroadcast(new Intent(NotificationBroadcastService.CANCEL).putExtra("TALRIZA_NOTIFY_ID_CAN", 5)
                .putExtra("TALRIZA_NOTIFY_TAG_CAN", "t").putExtra("TALRIZA_NOTIFY_ID_CAN_NAME", CHAT));
        ShadowLooper.idleMainLooper();
        assertEquals(0, hub.getAll().size());
    }

    @Test
    public void blacklistedPackageIsDroppedAndTheStoreKeepsThirty() {
        // "first" is delivered because the package is not yet blacklisted; only beans after
        // add2BlackList are filtered.
        hub.callback(bean("com.example.noisy", "first"));
        hub.add2BlackList("com.example.noisy");
        hub.callback(bean("com.example.noisy", "second"));
        assertEquals(1, received.size());

        // 36 beans reach the store: "first" plus n0 to n34. Keeping 30 drops the six oldest
        // ("first" and n0 to n4), so the list runs from n5 to n34, oldest first.
        for (int i = 0; i < 35; i++) hub.callback(bean(CHAT, "n" + i));
        List<NotificationBean> all = hub.getAll();
        assertEquals(30, all.size());
        assertEquals("n34", all.get(29).getTitle());
        assertEquals("n5", all.get(0).getTitle());
    }

    @Test
    public void smsFromAContactBecomesAnUnreadSmsAndAStrangersIsDropped() throws Exception {
        // Only this number is a contact; 13911112222 is not.
        addContact("Wang", "13800000000");
        hub.initNotificationWizard(app);
        // A message from a number missing from the contacts never reaches the listener.
        sms("13911112222", "spam text");
        assertTrue(received.isEmpty());
        sms("13800000000", "see you");
        assertEquals(1, received.size());
        NotificationBean bean = received.get(0);
        // The title and the package com.talriza.wearablemms are the same for every SMS bean, while
        // the content carries labelled name and text lines.
        assertEquals("未读短信", bean.getTitle());
        assertEquals("com.talriza.wearablemms", bean.getPkgName());
        assertTrue(bean.getContent(), bean.getContent().contains("姓名:Wang"));
        assertTrue(bean.getContent(), bean.getContent().contains("内容:see you\n"));
        assertFalse(bean.getContent(), bean.getContent().contains("spam"));
    }

    @Test
    public void missedCallBecomesANotification() {
        addContact("Li", "13700000000");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        Call2Service service = Robolectric.buildService(Call2Service.class).create().startCommand(0, 1).get();
        // A non-zero id shows the service moved itself to the foreground when it started.
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Going from ringing straight to idle, with no off-hook state between, is the sequence
        // expected to count as a missed call from the contact Li.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13700000000");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "13700000000");
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        assertEquals("未接来电", received.get(0).getTitle());
        assertEquals("com.talriza.wearablephone", received.get(0).getPkgName());
        // The missed call is stored in the hub as well as delivered.
        assertEquals(1, hub.getAll().size());
    }

    @Test
    public void postedNotificationReachesTheWizardThroughTheListenerService() {
        final List<NotificationBean> got = new ArrayList<>();
        // NotificationWizard is a separate singleton from the hub with its own listener, so got
        // collects only its deliveries.
        NotificationWizard wizard = NotificationWizard.getInstance();
        wizard.initNotificationWizard(app);
        wizard.setOnReceiveNotification(new OnReceiveNotificationListener() {
            @Override
            public void onReceiveNotification(NotificationBean bean) {
                got.add(bean);
            }
        });
        Notification notification = new Notification.Builder(app).setContentTitle("Ann").setContentText("ping")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent("com.example.chat.OPEN"), 0)).build();
        // The arguments are package, op package, id, tag, uid, pid, notification, user, override
        // group key and post time. The key derived from them is what the wizard must store as the
        // notification key.
        StatusBarNotification sbn = new StatusBarNotification(CHAT, CHAT, 9, "tag", 1000, 1, notification,
                Process.myUserHandle(), null, 42L);
        // The service is created and its callback called directly, so no binding to the system
        // listener is needed.
        Robolectric.buildService(NotificationMonitorService.class).create().get().onNotificationPosted(sbn);
        assertEquals(1, got.size());
        assertEquals("Ann", got.get(0).getTitle());
        assertEquals(sbn.getKey(), got.get(0).getNotificationKey());
        // This path also persists the bean through the shared DaoSession.
        assertEquals(1, DatabaseWizard.getInstance().getDaoSession().getNotificationBeanDao().loadAll().size());
    }

    @Test
    public void ordinaryNotificationsWithoutContentIntentOrWithALargeIconReachTheStore() {
        NotificationWizard wizard = NotificationWizard.getInstance();
        wizard.initNotificationWizard(app);
        // collect is also the hub's listener from setUp, but only the wizard delivers here, so
        // received holds its three beans in posting order.
        wizard.setOnReceiveNotification(collect);
        Bitmap large = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        large.eraseColor(Color.BLUE);
        // Three shapes follow: no content intent, a large icon given as an Icon, and a title
        // carrying a bold span.
        Notification plain = new Notification.Builder(app).setContentTitle("Bob").setContentText("no intent")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        Notification withIcon = new Notification.Builder(app).setContentTitle("Cat").setContentText("photo")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setLargeIcon(Icon.createWithBitmap(large)).build();
        SpannableString bold = new SpannableString("Dan");
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        Notification styled = new Notification.Builder(app).setContentTitle(bold).setContentText("styled")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        service.onNotificationPosted(new StatusBarNotification(CHAT, CHAT, 10, "tag", 1000, 1, plain, Process.myUserHandle(), null, 43L));
        service.onNotificationPosted(new StatusBarNotification(CHAT, CHAT, 11, "tag", 1000, 1, withIcon, Process.myUserHandle(), null, 44L));
        service.onNotificationPosted(new StatusBarNotification(CHAT, CHAT, 12, "tag", 1000, 1, styled, Process.myUserHandle(), null, 45L));
        assertEquals(3, DatabaseWizard.getInstance().getDaoSession().getNotificationBeanDao().loadAll().size());
        assertEquals(Color.BLUE, Base64Utils.string2Bitmap(received.get(1).getBitmap64()).getPixel(4, 4));
        // A spanned title is stored as plain text, without the span.
        assertEquals("Dan", received.get(2).getTitle());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pushedMissedCallIconCarriesTheThemeTint() {
        NotificationBean missed = bean("com.example.phone", "missed call");
        missed.setType(12);
        // The intent carries the bean's JSON as the message and a small JSON object in
        // EXTRA_EXTRA, and its category is this app's package.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, GsonUtil.toJson(missed))
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"usermessageid\":\"1\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        Bitmap icon = Base64Utils.string2Bitmap(received.get(0).getBitmap64());
        // The centre pixel of the delivered icon must equal the current theme's primary colour, so
        // the icon is drawn with that tint.
        assertEquals(ThemeUtils.getCurrentPrimaryColor(), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    @Test
    public void missingIconIsFetchedFromTheIconServerAndCached() throws Exception {
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        // The PNG is named after the package, the name under which the server is expected to serve
        // it.
        icon.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(folder.getRoot(), CHAT + ".png")));
        IconServerStandIn server = new IconServerStandIn(folder.getRoot());
        server.start("icons.example", 8081);
        try {
            // No icon is cached yet, so this bean triggers a fetch whose result arrives later; the
            // loop below waits for it.
            hub.callback(bean(CHAT, "first"));
            List<BitmapData> cached = DatabaseWizard.getInstance().getDaoSession().getBitmapDataDao().loadAll();
            // Polls up to 100 times at 50 ms each, about 5 seconds. It idles the main looper each
            // round so work posted back from the fetch can finish.
            for (int i = 0; i < 100 && cached.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                cached = DatabaseWizard.getInstance().getDaoSession().getBitmapDataDao().loadAll();
            }
            assertEquals(1, cached.size());
            assertEquals(CHAT, cached.get(0).getAppPkg());
            hub.callback(bean(CHAT, "second"));
            // The second bean takes its icon from the cache row, so its Base64 matches the stored
            // data exactly.
            assertEquals(cached.get(0).getData(), received.get(1).getBitmap64());
        } finally {
            // Stopping in finally frees port 8081 even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void storedNotificationsAreUpdatedMarkedReadAndRemovedThroughTheHub() throws Exception {
        final List<String> events = new ArrayList<>();
        hub.setOnUpdataNotificationListener(new OnUpdataNotificationListener() {
            @Override
            public void onUpdataNotification(NotificationBean bean) {
                events.add("updated " + bean.getTitle());
            }
        });
        hub.setOnDeleteNotificationListener(new OnDeleteNotificationListener() {
            @Override
            public void OnDeleteOneNotification(long id) {
                events.add("deleted");
            }

            // Key-based deletes are not recorded, so they add nothing to events.
            @Override
            public void OnDeleteOneByNotificationKey(String key) {
            }

            @Override
            public void OnDeleteAllNotification() {
                events.add("deleted all");
            }
        });
        hub.callback(bean(CHAT, "a"));
        hub.callback(bean(CHAT, "b"));
        // getAll lists oldest first, so index 0 is "a".
        long id = hub.getAll().get(0).getId();
        // A null content leaves the stored content unchanged, as the "content" assertion below
        // shows.
        hub.update(id, "a2", null);
        hub.setRead(id);
        NotificationBean first = hub.getAll().get(0);
        assertEquals("a2", first.getTitle());
        assertEquals("content", first.getContent());
        assertTrue(first.getIsRead());
        hub.remove(id);
        assertEquals(1, hub.getAll().size());
        hub.removeAll();
        assertEquals(0, hub.getAll().size());
        // setRead fires no update event; only update, remove and removeAll report, in call order.
        assertEquals("[updated a2, deleted, deleted all]", events.toString());

        // Closing the database makes later hub operations fail, so the steps below check how the
        // hub behaves after that failure.
        DatabaseWizard.getInstance().getDaoSession().getDatabase().close();
        // The update may throw once the database is closed; the test only requires that the hub is
        // not left blocked afterwards.
        try {
            hub.update(99, "lost", null);
        } catch (IllegalStateException closed) {
            // the closed database's error reaches the caller
        }
        // getAll on another thread must return within 2 seconds, showing that the failed update
        // left nothing held that blocks other callers.
        Thread other = new Thread(new Runnable() {
            @Override
            public void run() {
                hub.getAll();
            }
        });
        other.start();
        other.join(2000);
        assertFalse(other.isAlive());
    }

    @Test
    public void smsWhileTheWatchIsNotBoundIsShownInTheDialog() throws Exception {
        addContact("Wang", "13800000000");
        // An "unbound" watch_bind_status sends a contact's SMS to an on-screen dialog.
        Settings.System.putString(app.getContentResolver(), "watch_bind_status", "unbound");
        sms("13800000000", "see you");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // tv_sms_content is the dialog's view that holds the formatted message text.
        String shown = ((TextView) dialog.findViewById(R.id.tv_sms_content)).getText().toString();
        assertTrue(shown, shown.contains("内容:see you"));
    }
}
