/*
 * All state lives in this one object: a switch getter answers false until its setter has stored a
 * value, each send call appends its method name, message and file path to sent, and the
 * notification methods share one list under the object lock. sendNotification gives a notification
 * without an id the counter value, then moves the counter past whatever id it stored, so a sent id
 * of 7 makes the next assigned id 8. remove, update and setRead do nothing for an unknown id, and
 * each listener is called only once it has been set.
 */
package standin.watchservice;

import android.os.RemoteException;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talriza.watchservice.ICommunicateAidl;
import com.talriza.watchservice.common.IConnectStateListener;
import com.talriza.watchservice.common.IStringTransmitListener;
import com.talriza.watchservice.notification.OnDeleteNotificationListener;
import com.talriza.watchservice.notification.OnReceiveNotification;
import com.talriza.watchservice.notification.OnUpdataNotificationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the outside watch service app (com.talriza.watchservice, action
 * com.talriza.aidl.ble.watchservice): holds the switches it is given, keeps the listeners it is
 * handed, records the messages it is sent, keeps the notifications it is sent (as JSON, with ids it
 * assigns) and tells its notification listeners of their changes. The BLE link and the advertise
 * data are its own state.
 */
public class WatchServiceStandIn extends ICommunicateAidl.Stub {
    public boolean bleConnected;
    public boolean advertising;
    public String advertiseData;
    public final List<String[]> sent = new ArrayList<>();
    public final Set<String> blacklist = new HashSet<>();
    public IConnectStateListener connectStateListener;
    public IStringTransmitListener transmitListener;
    private OnReceiveNotification receiveNotification;
    private OnDeleteNotificationListener deleteListener;
    private OnUpdataNotificationListener updateListener;
    private final Map<String, Boolean> switches = new HashMap<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private long nextId = 1;

    private boolean get(String name) {
        Boolean value = switches.get(name);
        return value != null && value;
    }

    @Override public boolean isBleConnect() { return bleConnected; }
    @Override public void startAdvertiser() { advertising = true; }
    @Override public void stopAdvertiser() { advertising = false; }
    @Override public void setOnReceiveMessageListener(IStringTransmitListener listener) { transmitListener = listener; }
    @Override public void setBleConnectStateListener(IConnectStateListener listener) { connectStateListener = listener; }
    @Override public void sendMessage(String message, String filePath) { sent.add(new String[]{"sendMessage", message, filePath}); }
    @Override public void sendMessageSliming(String message, String filePath) { sent.add(new String[]{"sendMessageSliming", message, filePath}); }
    @Override public void sendMessageImmediately(String message, String filePath) { sent.add(new String[]{"sendMessageImmediately", message, filePath}); }
    @Override public void setPowerReminder(boolean b) { switches.put("power", b); }
    @Override public boolean getPowerReminder() { return get("power"); }
    @Override public void setScheduleReminder(boolean b) { switches.put("schedule", b); }
    @Override public boolean getScheduleReminder() { return get("schedule"); }
    @Override public void setSweetWordsReminder(boolean b) { switches.put("sweetWords", b); }
    @Override public boolean getSweetWordsReminder() { return get("sweetWords"); }
    @Override public void setSedentarinessReminder(boolean b) { switches.put("sedentariness", b); }
    @Override public boolean getSedentarinessReminder() { return get("sedentariness"); }
    @Override public void setMobileAwayBodyRemind(boolean b) { switches.put("awayBody", b); }
    @Override public boolean getMobileAwayBodyRemind() { return get("awayBody"); }
    @Override public void setConstantLight(boolean b) { switches.put("constantLight", b); }
    @Override public boolean isConstantLight() { return get("constantLight"); }
    @Override public void setClickScreenLight(boolean b) { switches.put("clickScreenLight", b); }
    @Override public boolean isClickScreenLight() { return get("clickScreenLight"); }
    @Override public String getAdvertiseData() { return advertiseData; }
    @Override public void add2Black(String pkgName) { blacklist.add(pkgName); }
    @Override public void setOnReceiveNotification(OnReceiveNotification listener) { receiveNotification = listener; }
    @Override public void setOnDeleteNotificationListener(OnDeleteNotificationListener listener) { deleteListener = listener; }
    @Override public void setOnUpdataNotificationListener(OnUpdataNotificationListener listener) { updateListener = listener; }

    @Override
    public synchronized void sendNotification(String json) throws RemoteException {
        JsonObject notification = JsonParser.parseString(json).getAsJsonObject();
        if (!notification.has("id") || notification.get("id").isJsonNull()) {
            notification.addProperty("id", nextId);
        }
        nextId = Math.max(nextId, notification.get("id").getAsLong()) + 1;
        notifications.add(notification);
        if (receiveNotification != null) receiveNotification.onReceiveNotification(notification.toString());
    }

    @Override
    public synchronized String getAll() {
        JsonArray all = new JsonArray();
        for (JsonObject notification : notifications) all.add(notification);
        return all.toString();
    }

    private JsonObject find(long id) {
        for (JsonObject notification : notifications) {
            if (notification.get("id").getAsLong() == id) return notification;
        }
        return null;
    }

    @Override
    public synchronized void remove(long id) throws RemoteException {
        JsonObject notification = find(id);
        if (notification != null && notifications.remove(notification) && deleteListener != null) {
            deleteListener.OnDeleteOneNotification(id);
        }
    }

    @Override
    public synchronized void removeAll() throws RemoteException {
        notifications.clear();
        if (deleteListener != null) deleteListener.OnDeleteAllNotification();
    }

    @Override
    public synchronized void update(long id, String title, String content) throws RemoteException {
        JsonObject notification = find(id);
        if (notification == null) return;
        notification.addProperty("title", title);
        notification.addProperty("content", content);
        if (updateListener != null) updateListener.onUpdataNotification(notification.toString());
    }

    @Override
    public synchronized void setRead(long id) throws RemoteException {
        JsonObject notification = find(id);
        if (notification == null) return;
        notification.addProperty("isRead", true);
        if (updateListener != null) updateListener.onUpdataNotification(notification.toString());
    }
}
