/*
 * Keeps one process-wide controller that owns the default adapter, a broadcast receiver and at
 * most one RFCOMM socket. build registers the receiver and must run before any adapter call.
 * connect or startAsServer then passes the socket to connected, which reports the link and blocks
 * in a read loop on a pooled worker thread until the stream ends. write and disconnect act on
 * whichever socket is current, and the reader's finally block clears that socket and reports the
 * disconnect. release undoes build.
 */
package com.talriza.commonbase.communication.bluetooth.traditional;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import co.lujun.lmbluetoothsdk.base.BluetoothListener;

/**
 * 经典蓝牙控制: one RFCOMM link on the app UUID, as client (connect) or server (startAsServer).
 * Adapter, discovery and scan-mode broadcasts and the link state go to the listener; each buffer
 * read from the link is handed on as it arrives. States: 1 listen, 2 connecting, 3 connected,
 * 4 disconnected.
 */
public class BluetoothController {
    private static final String TAG = "BluetoothController";
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_DISCONNECTED = 4;
    /**
     * Created lazily by getInstance. No constructor is declared, so the implicit public one still
     * lets other instances be made with new.
     */
    private static BluetoothController sInstance;
    private Context mContext;
    private BluetoothAdapter mAdapter;
    private UUID mAppUuid;
    private BluetoothListener mListener;
    private int mState;
    private BluetoothSocket mSocket;
    private BluetoothServerSocket mServerSocket;
    private BluetoothDevice mConnectedDevice;
    /**
     * Cached pool: each connect or accept gets its own worker, and that same worker then runs the
     * read loop for the whole life of the link.
     */
    private ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static synchronized BluetoothController getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothController();
        }
        return sInstance;
    }

    /**
     * Runs on the main thread for the actions registered in build, and maps each action to one
     * listener callback.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before setBluetoothListener are dropped, not queued.
            if (mListener == null) return;
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                mListener.onActionStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0),
                        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)
                    || BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mListener.onActionDiscoveryStateChanged(action);
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                mListener.onActionScanModeChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, 0),
                        intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, 0));
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If the broadcast has no RSSI extra, the listener receives Short.MIN_VALUE
                // (-32768).
                mListener.onActionDeviceFound(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
            }
        }
    };

    public BluetoothController build(Context context) {
        // release runs first, so calling build again unregisters the old receiver and closes the
        // old sockets instead of registering twice.
        release();
        // Keeping the application context means a passed-in Activity is not held past its life.
        mContext = context.getApplicationContext();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        mContext.registerReceiver(mReceiver, filter);
        return this;
    }

    public void setAppUuid(UUID uuid) {
        mAppUuid = uuid;
    }

    public UUID getAppUuid() {
        return mAppUuid;
    }

    public void setBluetoothListener(BluetoothListener listener) {
        mListener = listener;
    }

    public boolean isAvailable() {
        return mAdapter != null;
    }

    public boolean isEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public boolean openBluetooth() {
        // Returns true at once if the adapter is already on. Otherwise it returns enable(), which
        // only says the request to turn on was accepted.
        return mAdapter != null && (mAdapter.isEnabled() || mAdapter.enable());
    }

    public Set<BluetoothDevice> getBondedDevices() {
        // Needs build to have run on a device with an adapter; with mAdapter null this throws
        // NullPointerException, as do startScan and cancelScan.
        return mAdapter.getBondedDevices();
    }

    public boolean startScan() {
        return mAdapter.startDiscovery();
    }

    public boolean cancelScan() {
        return mAdapter.cancelDiscovery();
    }

    public BluetoothDevice getConnectedDevice() {
        return mConnectedDevice;
    }

    public int getConnectionState() {
        return mState;
    }

    private void setState(int state) {
        // Called from worker threads as well as the caller's thread, so listener state callbacks
        // can arrive off the main thread.
        mState = state;
        if (mListener != null) mListener.onBluetoothServiceStateChanged(state);
    }

    public void connect(final String mac) {
        // An invalid address returns silently, with no state change and no callback.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) return;
        final BluetoothDevice device = mAdapter.getRemoteDevice(mac);
        setState(STATE_CONNECTING);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(mAppUuid);
                    // Discovery is cancelled before connecting because an active scan slows the
                    // connection.
                    mAdapter.cancelDiscovery();
                    // Blocks this worker until the link is made or fails. On success the same
                    // worker stays inside connected() and reads.
                    socket.connect();
                    connected(socket, device);
                } catch (IOException e) {
                    Log.e(TAG, "connect: " + e);
                    // A failure in creating the socket or in connecting ends here and is reported
                    // as DISCONNECTED.
                    setState(STATE_DISCONNECTED);
                }
            }
        });
    }

    public void reConnect(String mac) {
        // disconnect closes the old socket. The identity check in connected() stops the old
        // reader's late cleanup from clearing the fields of the new link.
        disconnect();
        connect(mac);
    }

    public void startAsServer() {
        try {
            // The service record is named with TAG and the app UUID, so mAppUuid must be set
            // first, just as for connect.
            mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(TAG, mAppUuid);
        } catch (IOException e) {
            Log.e(TAG, "startAsServer: " + e);
            // If listening fails, the state stays as it was and no callback fires.
            return;
        }
        setState(STATE_LISTEN);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only one accept is made, so this serves a single client; the server socket
                    // stays open until disconnect.
                    BluetoothSocket socket = mServerSocket.accept();
                    connected(socket, socket.getRemoteDevice());
                } catch (IOException e) {
                    // Closing the server socket in disconnect makes a pending accept throw, and
                    // that ends here without a state change.
                    Log.e(TAG, "accept: " + e);
                }
            }
        });
    }

    /**
     * Runs on the worker thread that produced the socket and does not return until the link ends.
     */
    private void connected(BluetoothSocket socket, BluetoothDevice device) {
        mSocket = socket;
        mConnectedDevice = device;
        setState(STATE_CONNECTED);
        byte[] buffer = new byte[4096];
        try {
            InputStream in = socket.getInputStream();
            int n;
            // Stops when read returns -1 at end of stream, and a read of 0 would also stop it.
            // Each chunk is whatever one read returned, so one sent message may arrive split or
            // merged with another.
            while ((n = in.read(buffer)) > 0) {
                // buffer is reused by the next read, so copyOf gives the listener its own array of
                // exactly n bytes; a 10-byte read yields a 10-byte array.
                if (mListener != null) mListener.onReadData(device, Arrays.copyOf(buffer, n));
            }
        } catch (IOException e) {
            Log.e(TAG, "read: " + e);
        } finally {
            // Clears the state only if no newer link has replaced mSocket in the meantime.
            if (mSocket == socket) {
                mSocket = null;
                mConnectedDevice = null;
                setState(STATE_DISCONNECTED);
            }
        }
    }

    public void write(byte[] data) {
        try {
            // Writes on the caller's thread and blocks until the stream takes the bytes. With no
            // link, the data is discarded without any callback.
            if (mSocket != null) mSocket.getOutputStream().write(data);
        } catch (IOException e) {
            Log.e(TAG, "write: " + e);
        }
    }

    public void disconnect() {
        try {
            // mSocket is not nulled here. Closing it makes the reader's read throw, and the
            // reader's finally clears the fields and reports DISCONNECTED.
            if (mSocket != null) mSocket.close();
            if (mServerSocket != null) mServerSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "disconnect: " + e);
        }
        mServerSocket = null;
    }

    public void release() {
        // Sockets are closed before the receiver is unregistered. The mContext check stops a
        // second release from unregistering twice, which would throw IllegalArgumentException.
        disconnect();
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
        }
    }
}
