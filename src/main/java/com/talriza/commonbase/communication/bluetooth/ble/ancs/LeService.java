/*
 * Runs the ANCS exchange one notification at a time. GATT callbacks queue notification UIDs,
 * requestNext asks for one notification's attributes, onData gathers the reply across packets and
 * then asks for the app's display name, and finishApp hands out the Notification and moves to the
 * next UID. mCurrent marks a notification in progress and mAppHandler a display-name reply in
 * progress; only GATT callbacks change them. A client binds, then calls setDevice before
 * connectToGattServer.
 */
package com.talriza.commonbase.communication.bluetooth.ble.ancs;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.talriza.commonbase.communication.bluetooth.ble.ancs.dataprocess.AppAttributeHandler;
import com.talriza.commonbase.communication.bluetooth.ble.ancs.dataprocess.Notification;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * ANCS 客户端: a GATT client to the iPhone's Apple Notification Center Service. It subscribes to
 * the Data Source and the Notification Source; for each added notification it asks the Control
 * Point for the app identifier, title and message, then for the app's display name, and hands a
 * Notification to its listener. Its state goes out as broadcast "state".
 */
public class LeService extends Service {
    private static final String TAG = "LeService";
    static final UUID ANCS_SERVICE = UUID.fromString("7905f431-b5ce-4e99-a40f-4b1e122d00d0");
    static final UUID NOTIFICATION_SOURCE = UUID.fromString("9fbf120d-6301-42d9-8c58-25e699a21dbd");
    static final UUID CONTROL_POINT = UUID.fromString("69d1d8f3-45e1-49a8-9821-9bbdfdaad9d9");
    static final UUID DATA_SOURCE = UUID.fromString("22eac6e9-24d6-4bb5-be44-b36ace7c7bfb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Passed to AppAttributeHandler as its cut length.
     */
    private static final int PACKET = 20;
    /**
     * Maximum bytes asked for title and message; it is sent little-endian as 0xFF then 0x00.
     */
    private static final int MAX_TEXT = 255;

    private final LocalBinder mBinder = new LocalBinder();
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private OnReceiveNotificationListener mListener;
    /**
     * UIDs of added notifications waiting their turn, 4 bytes each as received.
     */
    private final LinkedList<byte[]> mPendingUids = new LinkedList<>();
    /**
     * Gathers one Get Notification Attributes reply across Data Source packets until all three
     * attributes are complete.
     */
    private final ByteArrayOutputStream mAttributes = new ByteArrayOutputStream();
    /**
     * Non-null only while a Get App Attributes reply is being collected; onData sends every packet
     * to it during that time.
     */
    private AppAttributeHandler mAppHandler;
    /**
     * Null when idle; a non-null array means a request is in flight, and new UIDs just wait in the
     * queue.
     */
    private String[] mCurrent;

    public interface OnReceiveNotificationListener {
        void OnReceiveNotification(Notification notification);
    }

    public class LocalBinder extends Binder {
        public void setOnReceiveNotificationListener(OnReceiveNotificationListener listener) {
            mListener = listener;
        }

        public void setDevice(BluetoothDevice device) {
            mDevice = device;
            // Only records the device; connectToGattServer must follow, or it hits a null mDevice.
            sendState("ANCS DEVICE_FIND");
        }

        public void connectToGattServer() {
            // Closes any earlier client so callbacks come from one connection only.
            if (mGatt != null) mGatt.close();
            // autoConnect false makes a direct connection attempt rather than waiting for the
            // device to appear.
            mGatt = mDevice.connectGatt(LeService.this, false, mGattCallback);
        }

        public void stopLeService() {
            if (mGatt != null) {
                mGatt.close();
                mGatt = null;
            }
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void sendState(String state) {
        // Receivers filter on the action "state" and read the extra of the same name.
        sendBroadcast(new Intent("state").putExtra("state", state));
    }

    private static void subscribe(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Enables local callbacks; writing the CCCD then asks the iPhone to send notifications.
        // When the descriptor is absent no write happens, so no onDescriptorWrite follows.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Characteristics can be reached only after discovery, which finishes in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sendState("ANCS DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService ancs = gatt.getService(ANCS_SERVICE);
            if (ancs == null) {
                Log.w(TAG, "onServicesDiscovered: no ANCS");
                return;
            }
            // The Notification Source is subscribed once the Data Source descriptor is written.
            subscribe(gatt, ancs.getCharacteristic(DATA_SOURCE));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getCharacteristic().getUuid().equals(DATA_SOURCE)) {
                // Android runs one GATT operation at a time, so the second subscription waits for
                // this callback.
                subscribe(gatt, gatt.getService(ANCS_SERVICE).getCharacteristic(NOTIFICATION_SOURCE));
            } else {
                // Reached after the Notification Source descriptor write, which ends the
                // subscription chain.
                sendState("ANCS CONNECT_SUCCESS");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (characteristic.getUuid().equals(NOTIFICATION_SOURCE)) {
                // EventID 0 is "added"; the last four bytes are the NotificationUID.
                if (value.length == 8 && value[0] == 0) {
                    mPendingUids.add(Arrays.copyOfRange(value, 4, 8));
                    // Starts a request only when idle; otherwise finishApp picks the UID up later.
                    if (mCurrent == null) requestNext();
                }
            } else if (characteristic.getUuid().equals(DATA_SOURCE)) {
                onData(value);
            }
        }
    };

    private void writeControlPoint(byte[] command) {
        // Expects a connected mGatt with ANCS present; only callbacks that run after discovery
        // lead here.
        BluetoothGattCharacteristic controlPoint = mGatt.getService(ANCS_SERVICE).getCharacteristic(CONTROL_POINT);
        controlPoint.setValue(command);
        mGatt.writeCharacteristic(controlPoint);
    }

    /**
     * Get Notification Attributes: app identifier, title and message, each text up to 255 bytes.
     */
    private void requestNext() {
        byte[] uid = mPendingUids.poll();
        if (uid == null) {
            // Queue empty: marks idle so the next added notification starts a request by itself.
            mCurrent = null;
            return;
        }
        mCurrent = new String[3];
        // Drops leftovers from an earlier reply so parsing starts at this reply's first byte.
        mAttributes.reset();
        // Command 0 and the UID, then attribute 0 (app identifier, no length), then 1 (title) and
        // 3 (message), each followed by its maximum length as two little-endian bytes.
        writeControlPoint(new byte[]{0, uid[0], uid[1], uid[2], uid[3], 0, 1, (byte) MAX_TEXT, 0, 3, (byte) MAX_TEXT, 0});
    }

    private void onData(byte[] value) {
        if (mAppHandler != null) {
            mAppHandler.appendData(value);
            finishApp();
            return;
        }
        // A first packet starting with 1 is a Get App Attributes reply, since notification replies
        // start with command 0; the empty buffer rules out a continuation packet.
        if (mAttributes.size() == 0 && value.length > 0 && value[0] == 1) {
            // Get App Attributes response: command, app identifier, NUL, then the display name.
            mAppHandler = new AppAttributeHandler();
            // Index of the NUL after the app identifier: command at 0, identifier at 1..n, NUL at
            // n+1, so "com.x" gives 6.
            int nul = mCurrent[0].getBytes(UTF_8).length + 1;
            mAppHandler.setHigh(nul);
            mAppHandler.setLow(nul);
            mAppHandler.setCutLength(PACKET);
            mAppHandler.init(value);
            finishApp();
            return;
        }
        // Packets pile up here, and each arrival parses the whole buffer again from the start.
        mAttributes.write(value, 0, value.length);
        byte[] data = mAttributes.toByteArray();
        // Skips the command id (1 byte) and the UID (4 bytes).
        int pos = 5;
        String[] texts = new String[3];
        for (int i = 0; i < 3; i++) {
            // The header has not fully arrived; return and keep the bytes for the next packet.
            if (pos + 3 > data.length) return;
            // The attribute id sits at pos, followed by the length in little-endian; & 0xff undoes
            // sign extension, so 0x2C 0x01 gives 44 + 256 = 300.
            int length = (data[pos + 1] & 0xff) | (data[pos + 2] & 0xff) << 8;
            if (pos + 3 + length > data.length) return;
            // Texts land in request order: app identifier, title, message.
            texts[i] = new String(data, pos + 3, length, UTF_8);
            // With pos 5 and a 5-byte text, the next attribute starts at 13.
            pos += 3 + length;
        }
        mCurrent = texts;
        mAttributes.reset();
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        // Get App Attributes: command 1, the app identifier, a NUL terminator, then attribute 0,
        // the display name.
        command.write(1);
        byte[] appId = texts[0].getBytes(UTF_8);
        command.write(appId, 0, appId.length);
        command.write(0);
        command.write(0);
        writeControlPoint(command.toByteArray());
    }

    private void finishApp() {
        // Reply still incomplete; later packets call this again.
        if (!mAppHandler.isFinished()) return;
        mAppHandler.parseData();
        Notification notification = new Notification(mCurrent[1], mCurrent[2], mCurrent[0], mAppHandler.getAttributeName());
        // Cleared before the listener and requestNext run, so onData stops routing packets to the
        // finished handler.
        mAppHandler = null;
        if (mListener != null) mListener.OnReceiveNotification(notification);
        // Goes on to the next queued UID, or goes idle.
        requestNext();
    }
}
