/*
 * Robolectric tests for the galrotor utility classes: JSON-to-bean conversion, ContentValues
 * mapping, SQL table creation, pinyin, contacts, UDP messaging, time strings and several view
 * adapters. Each test builds its own inputs in the shared Application and drives one utility, then
 * checks the result. Content providers for contacts and media are registered inside the tests that
 * read them, so their authorities resolve only there.
 */
package com.galrotor;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotor.android.adapter.TextsOnePicAdaper;
import com.galrotor.android.gallary.GallaryFragment;
import com.galrotor.android.gallary.V4ImageUrlViewpagerAdapter;
import com.galrotor.android.gallary.V4ViewpageFragmentAdaptor;
import com.galrotor.android.util.ContactInfo;
import com.galrotor.android.util.ContactInfoProvider;
import com.galrotor.android.util.DateUtils;
import com.galrotor.android.util.LayoutRadioGroupButton;
import com.galrotor.android.util.PinyinComparator;
import com.galrotor.android.util.UDPMsg;
import com.galrotor.android.util.UDPReceive;
import com.galrotor.android.util.UDPSend;
import com.galrotor.json.Convertor;
import com.galrotor.json.TableCreateSqlMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.contacts.ContactsProvider;
import standin.media.MediaProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalrotorTest {
    /**
     * The one Application every test uses for resolvers, databases, views and adapters.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The target bean for JSON parsing. It has an int, a double and three different date types, so
     * each conversion path is reached. The fields are private, but the test reads them directly,
     * which Java allows because Person is nested in GalrotorTest.
     */
    public static class Person {
        private String name;
        private int age;
        private double height;
        private java.util.Date born;
        private java.sql.Date day;
        private Timestamp seen;

        public Person() {
        }
    }

    /**
     * A three-field bean used for JSON lists, ContentValues and table creation. Its field order of
     * name, age and score is the column order the table test expects.
     */
    public static class Row {
        private String name;
        private int age;
        private long score;

        public Row() {
        }
    }

    @Test
    public void jsonBecomesBeansWithDatesNestedObjectsAndLists() {
        // The key AGE is upper case and its value is a string, yet age reads back as 30, so the
        // test expects case-insensitive field matching and numeric strings turned into ints. day
        // is a java.sql.Date in date-only form, while born and seen also carry a time of day.
        String json = "{\"name\":\"Li\",\"AGE\":\"30\",\"height\":1.8,\"day\":\"2001-02-03\","
                + "\"born\":\"2000-01-31 08:05:09\",\"seen\":\"2010-05-06 07:08:09\"}";
        Person p = (Person) Convertor.Json2Object(json, Person.class);
        assertEquals("Li", p.name);
        assertEquals(30, p.age);
        assertEquals(1.8, p.height, 0);
        assertEquals("2001-02-03", p.day.toString());
        // born is a java.util.Date, so its millis are wrapped in a Timestamp to get the same
        // string form as seen. Timestamp.toString adds ".0" for zero nanoseconds.
        assertEquals(new Timestamp(p.born.getTime()).toString(), "2000-01-31 08:05:09.0");
        assertEquals("2010-05-06 07:08:09.0", p.seen.toString());

        // The person is nested under owner and a two-element array under rows, to reach
        // getInnerObject and getInnerList on the same text.
        String outer = "{\"owner\":" + json + ",\"rows\":[{\"name\":\"a\",\"age\":1},{\"name\":\"b\",\"age\":2}]}";
        assertEquals("Li", ((Person) Convertor.getInnerObject(outer, "owner", Person.class)).name);
        List rows = Convertor.getInnerList(outer, "rows", Row.class);
        assertEquals(2, rows.size());
        assertEquals(2, ((Row) rows.get(1)).age);

        // Round trip: the first row is serialized and parsed again, and it keeps its name.
        String back = Convertor.object2Json(rows.get(0));
        assertEquals("a", ((Row) Convertor.Json2Object(back, Row.class)).name);
        // Truncated JSON is expected to give null, not an exception.
        assertNull(Convertor.Json2Object("{\"name\":", Row.class));
    }

    @Test
    public void beansBecomeContentValuesAndBack() {
        Row row = new Row();
        row.name = "n";
        row.age = 7;
        row.score = 99L;
        // bean2ContentValues keys each value by its field name. age comes back as Integer 7, and
        // contentValue2Bean restores name and score from the same values.
        ContentValues plain = Convertor.bean2ContentValues(row);
        assertEquals(Integer.valueOf(7), plain.getAsInteger("age"));
        Row back = (Row) Convertor.contentValue2Bean(plain, Row.class);
        assertEquals("n", back.name);
        assertEquals(99L, back.score);

        // anyBean2ContentValues must give exactly one entry per field, 3 in all, with score
        // readable as a Long.
        ContentValues any = Convertor.anyBean2ContentValues(row);
        assertEquals(3, any.size());
        assertEquals("n", any.getAsString("name"));
        assertEquals(Long.valueOf(99), any.getAsLong("score"));
    }

    @Test
    public void tableIsCreatedFromABean() {
        // genFromBean makes table people from the Row fields. The test then opens mydb.db, so the
        // maker is expected to write into that database.
        new TableCreateSqlMaker(app, "people").genFromBean(new Row());
        SQLiteDatabase db = app.openOrCreateDatabase("mydb.db", 0, null);
        Cursor cursor = db.rawQuery("select * from people", null);
        // The columns follow the field declaration order, not alphabetical order.
        assertEquals(Arrays.asList("name", "age", "score"), Arrays.asList(cursor.getColumnNames()));
        cursor.close();

        // A table built by hand. The two true flags on id add primary key and autoincrement. The
        // expected string is matched exactly, double space included, so any change to the spacing
        // in toString fails here.
        TableCreateSqlMaker maker = new TableCreateSqlMaker(app, "t");
        maker.addColunmn("id", TableCreateSqlMaker.INTEGER, true, true);
        maker.addColunmn("v", TableCreateSqlMaker.TEXT);
        assertEquals("create table t (id integer primary key  autoincrement ,v text)", maker.toString());
    }

    @Test
    public void pinyinAndIndexOrder() {
        // Syllables are joined with no tones. The second case shows that the space, the Latin
        // letter and the digit pass through unchanged.
        assertEquals("zhangsan", Convertor.Chinese2Pinyin("张三"));
        assertEquals("lv a1", Convertor.Chinese2Pinyin("吕 a1"));
        // PinyinComparator puts '@' before the letters and '#' after them, so ['#','B','@','A']
        // sorts to ['@','A','B','#'].
        List<Character> index = new ArrayList<>(Arrays.asList('#', 'B', '@', 'A'));
        Collections.sort(index, new PinyinComparator());
        assertEquals(Arrays.asList('@', 'A', 'B', '#'), index);
    }

    @Test
    public void contactsAreAddedReadBackAndUpdated() {
        // Registers the contacts provider under its authority, so the resolver calls made by
        // ContactInfoProvider reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        ContactInfo info = new ContactInfo("Wang", "13800000000");
        info.addEmail("wang@example.com");
        info.setNote("friend");
        ContactInfoProvider.addContacts(app, info);
        // A second phone row goes in directly for raw contact 1, the id the added contact is
        // expected to have. The read must then gather two numbers into one ContactInfo, and
        // getPhone returns the first.
        ContentValues office = new ContentValues();
        office.put("raw_contact_id", 1);
        office.put("mimetype", "vnd.android.cursor.item/phone_v2");
        office.put("data1", "01088888888");
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), office);

        List<ContactInfo> all = ContactInfoProvider.getContactInfos(app);
        assertEquals(1, all.size());
        ContactInfo read = all.get(0);
        assertEquals("Wang", read.getName());
        assertEquals("13800000000", read.getPhone());
        assertEquals("wang@example.com", read.getEmail());
        assertEquals("friend", read.getNote());

        read.setName("Wang Wu");
        // phone is a list exposed directly. Replacing index 0 changes only the first number, and
        // the update must leave the office number second, as the last assertion shows.
        read.phone.set(0, "13900000000");
        ContactInfoProvider.updateContacts(app, read);
        ContactInfo updated = ContactInfoProvider.getContactInfos(app).get(0);
        assertEquals("Wang Wu", updated.getName());
        assertEquals(Arrays.asList("13900000000", "01088888888"), updated.phone);
    }

    @Test
    public void udpMessageGoesToALoopbackReceiver() throws Exception {
        final UDPReceive receive = new UDPReceive();
        final List<Object> got = new ArrayList<>();
        // The handler runs on the main looper, so it sees nothing until the looper is idled below.
        // It records msg.obj when one is set, and otherwise the arg1 code.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.obj == null ? msg.arg1 : msg.obj);
            }
        };
        // startReceive blocks while it listens, so it runs on a daemon thread that cannot keep the
        // JVM alive. The 300 ms sleep gives its socket time to bind before anything is sent.
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive.startReceive(handler);
            }
        });
        receiver.setDaemon(true);
        receiver.start();
        Thread.sleep(300);

        // a stray datagram that is no UDPMsg, and a send that fails, leave both ports free
        byte[] stray = UDPSend.toByteArray("stray");
        // A raw socket sends the bytes straight to PORT_RECEIVE, skipping UDPSend.
        DatagramSocket socket = new DatagramSocket();
        socket.send(new DatagramPacket(stray, stray.length, InetAddress.getByName("127.0.0.1"), UDPReceive.PORT_RECEIVE));
        socket.close();
        Thread.sleep(50);
        // The host nowhere.invalid cannot resolve, so this send fails. The test expects that
        // failure to reach the handler as arg1 -1, ahead of everything else.
        UDPSend.sendMsg(new UDPSend().makeMsg("me", "nowhere.invalid", 3, "lost"), handler);
        UDPMsg msg = new UDPSend().makeMsg("me", "127.0.0.1", 3, "hello");
        assertEquals(3, msg.getMsgType());
        UDPSend.sendMsg(msg, handler);
        // Polls up to 50 times, 100 ms apart, idling the main looper so the handler runs. It stops
        // once three results are in: the failure code, the good send's answer and the received
        // message.
        for (int i = 0; i < 50 && got.size() < 3; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // stopReceive must make startReceive return. join waits up to 3 s, and the thread has to
        // be finished by then.
        receive.stopReceive();
        receiver.join(3000);
        assertFalse(receiver.isAlive());
        assertEquals(-1, got.remove(0));
        // the good send's answer and the message come on two threads, in either order
        assertTrue(got.toString(), got.remove((Object) 1));
        // After the two codes are removed, only the UDPMsg itself is left, with its body, its type
        // and a positive pack id.
        UDPMsg received = (UDPMsg) got.get(0);
        assertEquals("hello", received.getBody());
        assertEquals(3, received.getMsgType());
        assertTrue(received.getPackId() > 0);
        // An Object gives null where the String above gave bytes.
        assertNull(UDPSend.toByteArray(new Object()));
    }

    @Test
    public void imageUriGivesItsFilePathThroughTheMediaProvider() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        Uri uri = null;
        // Two images are inserted and uri keeps only the last. getRealPathFromURI must resolve
        // that row's DATA column, b.jpg, not the first row's.
        for (String path : new String[]{"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        assertEquals("/sdcard/DCIM/b.jpg", Convertor.getRealPathFromURI(app, uri));
        assertEquals(new File("/sdcard/DCIM/b.jpg"), Convertor.uri2File(app, uri));
    }

    @Test
    public void timeStrings() {
        long now = System.currentTimeMillis();
        // 90000 s is 25 hours, which getDateDuring rounds to whole days as 1天前. Two hours gives
        // 2小时前. A second time 5 s after the first, so not in the past, gives 刚刚.
        assertEquals("1天前", DateUtils.getDateDuring(new Timestamp(now), new Timestamp(now - 90000 * 1000L)));
        assertEquals("2小时前", DateUtils.getDateDuring(new Timestamp(now), new Timestamp(now - 2 * 3600 * 1000L)));
        assertEquals("刚刚", DateUtils.getDateDuring(new Timestamp(now), new Timestamp(now + 5000)));
        // getChangeTime is expected to give null for 59000 ms after the epoch. For the current
        // time it gives month, day, hour, minute and second in the pattern shown.
        assertNull(UDPReceive.getChangeTime(59 * 1000));
        assertEquals(new java.text.SimpleDateFormat("MM月dd日 HH点mm分ss秒").format(now), UDPReceive.getChangeTime(now));
    }

    @Test
    public void radioGroupMovesTheActiveStateToTheClickedView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The buttons get ids 1 and 2 and are placed in the activity, so the group can find them
        // by id.
        LinearLayout root = new LinearLayout(activity);
        Button first = new Button(activity);
        first.setId(1);
        Button second = new Button(activity);
        second.setId(2);
        root.addView(first);
        root.addView(second);
        activity.setContentView(root);

        LayoutRadioGroupButton group = new LayoutRadioGroupButton(activity);
        // With these colors, the text of the active button is white and the text of an inactive
        // one is grey. Both buttons get the same set.
        group.addButton(1, Color.GRAY, Color.WHITE, Color.WHITE, Color.BLUE);
        group.addButton(2, Color.GRAY, Color.WHITE, Color.WHITE, Color.BLUE);
        group.clickButton(1);
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        // The second click passes the View instead of the id, which covers both clickButton
        // overloads. The state then moves from first to second.
        group.clickButton(second);
        assertEquals(Color.GRAY, first.getCurrentTextColor());
        assertEquals(Color.WHITE, second.getCurrentTextColor());
    }

    @Test
    public void pagerAdapterPagesShowTheirLayouts() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment last = new Fragment();
        // Two layouts plus the last fragment give a count of 3, with last placed at index 2, after
        // the layout pages.
        V4ViewpageFragmentAdaptor pages = new V4ViewpageFragmentAdaptor(activity.getSupportFragmentManager(), last,
                android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_2);
        assertEquals(3, pages.getCount());
        assertSame(last, pages.getItem(2));
        Fragment page = pages.getItem(1);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // commitNow creates the view at once. The page built for simple_list_item_2 must have
        // inflated that layout, which holds text2.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), page).commitNow();
        assertNotNull(page.getView().findViewById(android.R.id.text2));
        assertTrue(page instanceof GallaryFragment);
    }

    @Test
    public void imagePagerServesPagesInAnyOrderAndTheyComeBackAfterRecreation() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // An image URL, a drawable resource and null make up the pager.
        V4ImageUrlViewpagerAdapter pages = new V4ImageUrlViewpagerAdapter(controller.get().getSupportFragmentManager(),
                "http://img.example/a.png", android.R.drawable.ic_menu_add, null);
        // getItem(2) is called before the second getItem(1), and the same instance still comes
        // back, so pages are kept once built, whatever the order.
        Fragment page = pages.getItem(1);
        assertNotNull(pages.getItem(2));
        assertSame(page, pages.getItem(1));
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // recreate destroys the activity, and the fragment manager restores the page. The restored
        // view still shows a bitmap made from ic_menu_add, so the drawable setting outlives the
        // recreation.
        controller.recreate();
        Fragment restored = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        Bitmap shown = ((BitmapDrawable) ((ImageView) restored.getView()).getDrawable()).getBitmap();
        assertEquals(android.R.drawable.ic_menu_add, shadowOf(shown).getCreatedFromResId());
    }

    @Test
    public void listAdapterFillsEachRow() {
        List<SparseArray<String>> rows = new ArrayList<>();
        // Each row maps view ids to strings. The icon entry holds a drawable resource id as text,
        // which the adapter sets as the image because android.R.id.icon is passed as the picture
        // view id.
        SparseArray<String> row = new SparseArray<>();
        row.put(android.R.id.text1, "first");
        row.put(android.R.id.icon, String.valueOf(android.R.drawable.ic_menu_add));
        rows.add(row);
        TextsOnePicAdaper adapter = new TextsOnePicAdaper(app, rows, android.R.layout.activity_list_item, android.R.id.icon);
        ListView list = new ListView(app);
        View view = adapter.getView(0, null, list);
        assertEquals("first", ((TextView) view.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(android.R.drawable.ic_menu_add, shadowOf(((ImageView) view.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
        // Passing the returned view back as convertView gives the same view, so rows are reused
        // instead of inflated again.
        assertSame(view, adapter.getView(0, view, list));
    }
}
