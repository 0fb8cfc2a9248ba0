/*
 * Runs the phone side of a BLE link as a process-wide singleton: it scans for a peer whose
 * advertised manufacturer data matches a value stored under the key "MAC", connects, checks the
 * GATT service, and routes typed messages both ways. The flow is initBleServer, then
 * startScanByService, then OnSearchBleDevice cancels the scan and connects, then mBleCalledAdapter
 * reacts to service discovery and state changes. Reaching state 6 runs reboot, which creates the
 * sender objects that every send method needs. State 4 runs shutDown and queues a retry loop on
 * mConnectThread. The fields isConnected and scanFlag are read and written from all these paths.
 */
package com.talriza.commonbase.communication.bluetooth.ble.central;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.talriza.commonbase.application.Logger;
import com.talriza.commonbase.communication.ITransmitter;
import com.talriza.commonbase.communication.bluetooth.ble.central.core.BLEScanRecord;
import com.talriza.commonbase.communication.bluetooth.ble.central.core.BleCalledAdapter;
import com.talriza.commonbase.communication.bluetooth.ble.central.core.BluetoothLEController;
import com.talriza.commonbase.communication.bluetooth.ble.central.core.OnSearchedBleDeviceListener;
import com.talriza.commonbase.communication.bluetooth.ble.listener.OnMessageAddedListener;
import com.talriza.commonbase.communication.bluetooth.ble.listener.OnMessageReceivedListener;
import com.talriza.commonbase.communication.bluetooth.ble.periphery.Advertiser;
import com.talriza.commonbase.communication.bluetooth.ble.utils.DataSendRunnable;
import com.talriza.commonbase.communication.bluetooth.utils.BtUtils;
import com.talriza.commonbase.communication.bluetooth.utils.ByteUtils;
import com.talriza.commonbase.communication.bluetooth.utils.ClsUtils;
import com.talriza.commonbase.communication.bluetooth.utils.TypeConversion;
import com.talriza.commonbase.communication.listener.CommonTransmitListener;
import com.talriza.commonbase.communication.listener.ConnectionStateListener;
import com.talriza.commonbase.communication.listener.OnPhoneBleBrokenDownListener;
import com.talriza.commonbase.communication.listener.OnWatchAdvertiserBrokenDownListener;
import com.talriza.commonbase.communication.message.Compatable;
import com.talriza.commonbase.communication.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.vidageek.mirror.dsl.Mirror;

/**
 * 手机和手表通信工作类。
 */


public class BleServer<T> implements ITransmitter<T> {

	/**
	 * Created lazily by getInstance and kept for the life of the process. It is raw-typed, so
	 * callers choose T.
	 */
	private static BleServer sBleServer;

	private final String TAG = "BleServer";

	private Context mContext;
	private BluetoothLEController mBLEController;

	/**
	 * A single-thread executor for mDataSendRunnable. reboot replaces it on each full connection
	 * and shutDown sets it to null, so it is non-null only while a connection is up.
	 */
	private ExecutorService mSendMessageThread;

	/**
	 * Runs the retry loop after a disconnect. shutdownReconnect sets it to null, which stops new
	 * loops from being scheduled until creatReconnectThread runs.
	 */
	private ExecutorService mConnectThread = Executors.newSingleThreadExecutor();

	/**
	 * Maps each listener to the one class it accepts. A second registration of the same listener
	 * replaces its class, and ConcurrentHashMap rejects null keys and values.
	 */
	private Map<CommonTransmitListener<T>, Class<T>> mListenerClassMap = new ConcurrentHashMap<>();
	/**
	 * A copy-on-write list, so the state callbacks can iterate it while other threads add or
	 * remove listeners.
	 */
	private List<ConnectionStateListener> mConnectionStateListener = new CopyOnWriteArrayList<>();
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Synchronized, so racing first calls still create only one instance.
	 */
	public static synchronized BleServer getInstance() {
		if (null == sBleServer) {
			sBleServer = new BleServer();
		}
		return sBleServer;
	}

	/**
	 * Returns quietly on a null context. It keeps the application context so the singleton does
	 * not hold an Activity. The old controller is released first and the thread pauses 1 s before
	 * a fresh one is built and wired, because reconnect calls this method again on a live
	 * controller.
	 */
	public void initBleServer(Context context) {
		if (context == null) {
			return;
		}
		mContext = context.getApplicationContext();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		release();
		SystemClock.sleep(1000);
		mBLEController = BluetoothLEController.getInstance().build(mContext);
		mBLEController.setOnSearchedBleDeviceListener(onSearchedBleDeviceListener);
		mBLEController.setBluetoothListener(mBleCalledAdapter);
		// The read characteristic is the notify UUID, which is the only UUID onDataChanged passes
		// to the parser.
		mBLEController.setReadCharacteristic(Advertiser.CHAR_NOTIFY_UUID);
		mBLEController.setWriteCharacteristic(Advertiser.CHAR_WRITE_UUID);
		Log.d(TAG, "initBleServer: ");
	}

	/**
	 * Does nothing unless the adapter is fully on, so a radio that is off or changing state is
	 * left alone.
	 */
	public void resetBT() {
		if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
			factoryReset();
	}

	/**
	 * Blocks the caller while it polls every 100 ms, first until the adapter reports STATE_OFF and
	 * then until it reports STATE_ON. There is no timeout. Both flags are cleared first, so a new
	 * scan can start after the power cycle.
	 */
	private void factoryReset() {
		mBluetoothAdapter.disable();
		scanFlag = false;
		isConnected = false;
		while (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF) {
			SystemClock.sleep(100);
			if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) break;
		}
		mBluetoothAdapter.enable();
		while (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON)
			SystemClock.sleep(100);


	}

	public boolean isAvailable() {
		return mBLEController.isAvailable();
	}

	public boolean openBluetooth() {
		return mBLEController.openBluetooth();
	}

	public void closeBluetooth() {
		mBLEController.closeBluetooth();
		isConnected = false;
		scanFlag = false;
	}

	public boolean isEnabaled() {
		return mBLEController.isEnabled();
	}

	public boolean isSupportBle() {
		return mBLEController.isSupportBLE();
	}

	public boolean pair(String mac) {
		return ClsUtils.pair(mac);
	}

	private boolean scanFlag = false;
	private OnWatchAdvertiserBrokenDownListener mOnWatchAdvertiserBrokenDownListener;
	private OnPhoneBleBrokenDownListener mOnPhoneBleBrokenDownListener;
	private OnMessageAddedListener mOnMessageAddedListener;

	/**
	 * Synchronized, so only one caller can pass the scanFlag check and start a scan. It returns
	 * true without scanning when already connected or when a scan is in flight. It returns false
	 * when the value stored under "MAC" equals the string "MAC" that is also passed as the
	 * default, or when Bluetooth cannot be switched on.
	 */
	public synchronized boolean startScanByService() {
		if (null == mContext) return false;
		Log.v(TAG, "startScanByService: isConnected = " + isConnected + ", " +
			"scanFlag = " + scanFlag);
		if (isConnected()) {
			Log.v(TAG, "startScanByService: already connected, not need scan");
			return true;
		}

		if (scanFlag) {
			Log.v(TAG, "startScanByService: already starting scan");
			return true;
		}
		if (BtUtils.getString(mContext, "MAC", "MAC").equals("MAC")) {
			scanFlag = false;
			return false;
		}
		// The flag is set before the 1 s pause and the scan start, so it stays set until release,
		// shutDown, reboot, resetFlag or closeBluetooth clears it.
		scanFlag = true;
		SystemClock.sleep(1000);

		if (!isEnabaled()) {
			if (!mBLEController.openBluetooth()) {
				scanFlag = false;
				return false;
			}
			while (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) SystemClock.sleep(100);
			return mBLEController.startScan();
		} else {
			return mBLEController.startScan();
		}
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public Set<BluetoothDevice> getBondedDevices() {
		return mBLEController.getBondedDevices();
	}

	/**
	 * Clears the flag at once, without waiting for the state-4 callback.
	 */
	public void disconnect() {
		mBLEController.disconnect();
		isConnected = false;
	}

	private boolean isConnected;


	@Override
	public void setRole(int role) {

	}

	/**
	 * Each incoming message reaches only the listeners whose registered class is the very same
	 * Class object that its data type resolves to.
	 */
	@Override
	public void setOnReceiveMessageListener(CommonTransmitListener<T> commonTransmitListener,
	                                        Class<T> clazzType) {
		if (mListenerClassMap == null) {
			mListenerClassMap = new HashMap<CommonTransmitListener<T>, Class<T>>();
		}
		mListenerClassMap.put(commonTransmitListener, clazzType);
	}

	@Override
	public void sendMessage(Object obj) {
		// Sends with an empty transfer ID.
		sendMsg(obj, "");
	}

	@Override
	public void onConnectionStateChanged(ConnectionStateListener connectionStateListener) {
		mConnectionStateListener.add(connectionStateListener);
		Log.d(TAG, "onConnectionStateChanged: size = " + mConnectionStateListener.size());
	}

	/**
	 * Resolves the message class from dataType and stops if that fails. A non-empty payload builds
	 * a fresh instance for each matching listener through a constructor that takes byte[]; an
	 * empty or null payload parses json with Gson instead. If building or parsing throws, the
	 * listener still receives null.
	 */
	private OnMessageReceivedListener onMessageReceivedListener = new OnMessageReceivedListener() {
		@Override
		public void onMessageReceived(byte counter, short dataType, String json, String
			transferID,
		                              final byte[] msg) {
			Class<T> typeT = null;
			try {
				typeT = (Class<T>) Compatable.getDataType(dataType);
			} catch (Exception e) {
				Log.e(TAG, "onMessageReceived: ", e);
			}
			Log.v(TAG, "json: " + json);
			Log.v(TAG, "class: " + typeT);
			Log.v(TAG, "mListenerClassMap: " + mListenerClassMap.size());
			if (null != typeT) {
				T t = null;
				if (null != msg && msg.length > 0)
					for (Map.Entry<CommonTransmitListener<T>, Class<T>> listenerClassEntry :
						mListenerClassMap.entrySet()) {
						if (listenerClassEntry.getValue() == typeT) {
							try {
								t = new Mirror().on(typeT).reflect().constructor().withArgs
									(byte[].class).newInstance(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
							listenerClassEntry.getKey().onReadData(t, transferID);
						}
					}
				else
					for (Map.Entry<CommonTransmitListener<T>, Class<T>> listenerClassEntry :
						mListenerClassMap.entrySet()) {
						if (listenerClassEntry.getValue() == typeT) {
							try {
								t = GsonUtil.<T>parseJson(json,
									listenerClassEntry.getValue());
								// When parsing returns null, this toString throws inside the try
								// block, so the listener gets null and the error is only logged.
								Log.v(TAG, "T: " + t.toString());
							} catch (Exception e) {
								Log.e(TAG, "onMessageReceived: " + android.util.Log
									.getStackTraceString(e));
							}
							listenerClassEntry.getKey().onReadData(t, transferID);
						}

					}
			}
		}

	};


	/**
	 * 注册作为为BLE服务端，搜索到BLE设备时的回调监听器。
	 */
	private OnSearchedBleDeviceListener onSearchedBleDeviceListener = new
		OnSearchedBleDeviceListener() {
			/**
			 * 搜索到BLE设备时的回调。Android 5.0及以上通过scanResult的广播数据匹配，
			 * 低于Android 5.0时通过scanRecord匹配，再用bluetoothDevice进行连接。
			 * @param scanResult scanResult
			 * @param bluetoothDevice bluetoothDevice
			 * @param scanRecord  是BLE设备的广播数据
			 */
			@Override
			public void OnSearchBleDevice(ScanResult scanResult, BluetoothDevice
				bluetoothDevice,
			                              byte[] scanRecord) {
				// Ignores results until a peer value has been stored with setWatchBluetoothMac.
				if (null == mContext) return;
				if (BtUtils.getString(mContext, "MAC", "MAC")
					.equals("MAC")) return;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					ScanRecord record = scanResult.getScanRecord();
					Log.v(TAG, "OnSearchBleDevice: " + record);
					if (record != null) {
						// Reads manufacturer data for ID 0 and accepts only exactly 8 bytes. These
						// are turned into a long, and its decimal string must equal the stored
						// value.
						byte[] macBytes = record.getManufacturerSpecificData
							(0);
						if (macBytes != null) {
							if (macBytes.length != 8) {
								return;
							}
							long bytes2long = ByteUtils.bytes2long(macBytes);
							String timestamp = String.valueOf(bytes2long);
							if (timestamp.equals(BtUtils.getString(mContext, "MAC",
								"MAC"))) {
								// Scanning is cancelled before connecting, so the same device seen
								// again does not start a second connect.
								if (isEnabaled()) {
									mBLEController.cancelScan();
									mBLEController.connect(scanResult.getDevice().getAddress());
								}
							}
						}
					}
				} else {
					// Before API 21 the string stored under key -1 is split into two-character
					// groups and their order reversed. For example, "AABBCC" becomes "AA,BB,CC"
					// and then "CCBBAA". The result must contain the hex of the stored value's
					// bytes.
					Map<Integer, String> arseRecord = BLEScanRecord.parseRecord(scanRecord);
					Log.v(TAG, "OnSearchBleDevice: " + arseRecord);
					StringBuilder sb = new StringBuilder(arseRecord.get
						(Integer.valueOf(-1)));
					Log.v(TAG, "api < 21 - Manufacturer: " + sb);
					for (int i = 2; i < sb.length(); i += 3) sb.insert(i, ',');
					String[] array = sb.toString().split(",");
					sb.setLength(0);
					for (int i = array.length - 1; i > -1; i--) sb.append(array[i]);
					// Cannot parse the string "MAC", because that case has already returned above.
					Long aLong = Long.valueOf(BtUtils.getString(mContext, "MAC",
						"MAC"));
					if (sb.toString().contains(TypeConversion.bytes2HexString(ByteUtils
						.long2bytes(aLong)))) {
						if (isEnabaled()) {
							mBLEController.cancelScan();
							mBLEController.connect(bluetoothDevice.getAddress());
						}
					}
				}
			}
		};

	/**
	 * 作用等同于蓝牙回调。可以监听到连接成功或断开，还可以监听到搜索到服务和发现新的特征值
	 */
	private BleCalledAdapter mBleCalledAdapter = new BleCalledAdapter() {


		/**
		 * 发现新服务
		 *
		 * @param gattServices 返回发现的新服务
		 */
		@Override
		public void onDiscoveringServices(List<BluetoothGattService> gattServices) {
			// Any missing piece counts as a faulty peer: the service UUID, or any one of the read,
			// write and notify characteristics. Each case reconnects and notifies the broken-down
			// listener.
			super.onDiscoveringServices(gattServices);
			List<String> uuids;
			BluetoothGattService gattService = null;
			for (BluetoothGattService service : gattServices) {
				String uuid = service.getUuid().toString();
				if (uuid.equals(Advertiser.SERVICE_UUID)) {
					gattService = service;
					break;
				}
			}
			if (gattService == null) {
				reconnect();
				if (null != mOnWatchAdvertiserBrokenDownListener)
					mOnWatchAdvertiserBrokenDownListener.onWatchAdvertiserBrokenDown();
			} else {
				uuids = new ArrayList<>();
				for (BluetoothGattCharacteristic characteristic :
					gattService.getCharacteristics()) {
					uuids.add(characteristic.getUuid().toString());
				}
				if (!(uuids.contains(Advertiser.CHAR_READ_UUID) && uuids
					.contains(Advertiser.CHAR_WRITE_UUID) && uuids.contains(
					Advertiser.CHAR_NOTIFY_UUID))) {
					reconnect();
					if (null != mOnWatchAdvertiserBrokenDownListener)
						mOnWatchAdvertiserBrokenDownListener.onWatchAdvertiserBrokenDown();
				}
			}

		}

		int brokenTime, brokenTime2;

		/**
		 * 连接状态
		 *
		 * @param newState newState
		 */
		@Override
		public void onBluetoothServiceStateChanged(int newState) {
			// 4: 已断开，6: 已连接并获取到全部特征值
			if (newState == 4) {
				// Clears both flags and tears down the sender before listeners are told, so any
				// sends they make at this point are dropped with a warning.
				Log.i(TAG, "DISCONNECTED");
				isConnected = false;
				scanFlag = false;
				shutDown();
				for (ConnectionStateListener connectionStateListener : mConnectionStateListener)
					connectionStateListener.onDisconnected();
				// The loop is scheduled only while Bluetooth is on and the executor is alive. It
				// calls reconnect every 30 s until isConnected turns true.
				if (mBLEController.isEnabled() && null != mConnectThread &&
					!mConnectThread.isTerminated() && !mConnectThread.isShutdown()) {
					mConnectThread.execute(new Runnable() {
						@Override
						public void run() {
							while (!isConnected()) if (mBLEController.isEnabled()) {
								reconnect();
								Log.w(TAG, "run: reconnect");
								SystemClock.sleep(30000);
							}
						}
					});
				}
			} else if (newState == 6) {
				Log.i(TAG, "CONNECTED_GOTALL_CHARACTERISTICS");
				// reboot must run before the listeners are notified, because the send methods
				// reject calls until mDataSendRunnable and its executor exist.
				isConnected = true;
				reboot();
				for (ConnectionStateListener connectionStateListener : mConnectionStateListener) {
					connectionStateListener.onConnected("BLE_SERVER_CONNECTED");
				}
			}
		}

		@Override
		public void onDataChanged(BluetoothGattCharacteristic characteristic) {
			try {
				// Only notify-characteristic changes are passed to the chunk parser. Exceptions,
				// including one thrown when no sender exists, are logged and not rethrown.
				if (characteristic.getUuid().toString().equals(Advertiser.CHAR_NOTIFY_UUID)) {
					mDataSendRunnable.analyze(characteristic.getValue());
				}
			} catch (Exception e) {
				Log.e(TAG, "onDataChanged: " + e.toString());
			}

		}

		@Override
		public void onWriteData(BluetoothGattCharacteristic characteristic, int errorStatus) {
			super.onWriteData(characteristic, errorStatus);
			// a confirmation after a disconnect finds no sender
			if (mDataSendRunnable == null) return;
			// A status of 0 is GATT success. next() then moves to the next chunk, and a false
			// return is treated as a failed write. Any other status rebuilds the whole connection
			// through reconnect.
			if (errorStatus == 0) {
				if (mDataSendRunnable.next()) Log.w(TAG, "BleServer Response OK, Status 0");
				else {
					Log.e(TAG, "BleServer write failed");
					reconnect();
				}
			} else {
				Log.e(TAG, "BleServer status: " + errorStatus);
				reconnect();
			}


		}
	};


	public void setOnWatchAdvertiserBrokenDownListener
		(OnWatchAdvertiserBrokenDownListener onWatchAdvertiserBrokenDownListener) {
		mOnWatchAdvertiserBrokenDownListener = onWatchAdvertiserBrokenDownListener;
	}

	public void setOnPhoneBleBrokenDownListener(OnPhoneBleBrokenDownListener
		                                            phoneBleBrokenDownListener) {
		mOnPhoneBleBrokenDownListener = phoneBleBrokenDownListener;
	}

	/**
	 * Takes effect on the next reboot. A sender that already exists keeps its previous listener.
	 */
	public void setOnMessageAddedListener(OnMessageAddedListener
		                                      onMessageAddedListener) throws Exception {
		mOnMessageAddedListener = onMessageAddedListener;
	}

	/**
	 * This getter and the four methods below call mDataSendRunnable directly. That field is
	 * non-null only between a full connection and the next shutDown, so at other times they throw.
	 */
	public int getSendMessageRemain() throws Exception {

		return mDataSendRunnable.getRemainDataSize();
	}

	public void slim(Compatable.TypeAndCounter typeAndCounter) throws Exception {
		mDataSendRunnable.slim(typeAndCounter.getType());
	}

	public Short getSendingMessageType() throws Exception {
		return mDataSendRunnable.getSendingMessageType();
	}

	public List<Short> getQueueType() throws Exception {
		return mDataSendRunnable.getQueueType();
	}

	public long getQueueSize() throws Exception {
		return mDataSendRunnable.getQueueSize();
	}

	/**
	 * Listeners that are not registered are skipped. Passing a null element makes the
	 * ConcurrentHashMap lookup throw.
	 */
	public void removeReceiveMessageListener(CommonTransmitListener... listeners) {
		for (CommonTransmitListener listener : listeners) {
			if (!mListenerClassMap.containsKey(listener)) {
				continue;
			}
			mListenerClassMap.remove(listener);
		}
	}

	public void removeConnectionStateChanged(ConnectionStateListener... listeners) {
		for (ConnectionStateListener listener : listeners) {
			if (!mConnectionStateListener.contains(listener)) continue;
			mConnectionStateListener.remove(listener);
		}
	}

	public void removeAllListener() {
		mConnectionStateListener.clear();
		mListenerClassMap.clear();
	}


	/**
	 * Every guard must pass, including a live connection; otherwise the message is dropped with
	 * only a warning. Each accepted call queues the data and submits the same runnable to the
	 * single-thread executor again, so runs happen one after another.
	 */
	public void sendMsg(Object object, @NonNull String... transferID) {
		if (null != object && null != mBLEController && mBLEController.isEnabled() && null !=
			mDataSendRunnable && null != mSendMessageThread && isConnected) {
			mDataSendRunnable.putData(object, transferID);
			mSendMessageThread.execute(mDataSendRunnable);
		} else Log.w(TAG, "sendMsg: " + object + "\n" + mBLEController + "\n" +
			mDataSendRunnable + "\n" + mSendMessageThread + "\nisConnected = " +
			isConnected);
	}

	/**
	 * Same guards as sendMsg; only the DataSendRunnable enqueue method differs.
	 */
	public void sendMsgSlim(Object object, @NonNull String... transferID) {
		if (null != object && null != mBLEController && mBLEController.isEnabled() && null !=
			mDataSendRunnable && null != mSendMessageThread && isConnected) {
			mDataSendRunnable.putDataSlim(object, transferID);
			mSendMessageThread.execute(mDataSendRunnable);
		} else Log.w(TAG, "sendMsgSlim: " + object + "\n" + mBLEController +
			"\n" + mDataSendRunnable + "\n" + mSendMessageThread + "\nisConnected" +
			" = " + isConnected);
	}

	/**
	 * Same guards as sendMsg; the data is enqueued through putDataTop.
	 */
	public void sendMsgImmediately(Object object, @NonNull String... transferID) {
		if (null != object && null != mBLEController && mBLEController.isEnabled() && null !=
			mDataSendRunnable && null != mSendMessageThread && isConnected) {
			mDataSendRunnable.putDataTop(object, transferID);
			mSendMessageThread.execute(mDataSendRunnable);
		} else Log.w(TAG, "sendMsgImmediately: " + object + "\n" + mBLEController +
			"\n" + mDataSendRunnable + "\n" + mSendMessageThread + "\nisConnected" +
			" = " + isConnected);
	}

	/**
	 * Lets a caller unblock startScanByService after a scan ends without connecting.
	 */
	public void resetFlag() {
		scanFlag = false;
	}

	public boolean getFlag() { return scanFlag;}

	/**
	 * Created by reboot and nulled by shutDown. onWriteData and the send methods check it for
	 * null.
	 */
	private DataSendRunnable mDataSendRunnable;


	private BleServer() {
	}

	/**
	 * Teardown steps run only when a controller exists and Bluetooth is enabled, and failures are
	 * logged. Both flags are cleared in every case, so a later scan is not blocked.
	 */
	private void release() {
		try {
			if (null != mBLEController && isEnabaled()) {
				mBLEController.cancelScan();
				mBLEController.disconnect();
				mBLEController.release();
			}
		} catch (Exception e) {
			Logger.e(TAG, "release: ", e);
		}
		isConnected = false;
		scanFlag = false;
	}

	/**
	 * shutdownNow interrupts a retry loop that is running. Setting the field to null makes the
	 * state-4 handler skip scheduling a new one.
	 */
	public void shutdownReconnect() {
		try {
			if (null != mConnectThread) {
				mConnectThread.shutdownNow();
				mConnectThread = null;
			}
		} catch (Exception e) {
			Logger.e(TAG, "shutdownReconnect: ", e);
		}

	}

	public void creatReconnectThread() {
		mConnectThread = Executors.newSingleThreadExecutor();
	}

	/**
	 * Creates a new executor and sender for each connection and hands it the controller and the
	 * current listeners. Any listener set after this is ignored until the next connection.
	 */
	private void reboot() {
		if (null == mContext) return;
		Log.d(TAG, "reboot:\n" + onMessageReceivedListener + "\n" +
			mOnPhoneBleBrokenDownListener);
		scanFlag = false;
		mSendMessageThread = Executors.newSingleThreadExecutor();
		mDataSendRunnable = new DataSendRunnable(mContext);
		mDataSendRunnable.asBleServer(mBLEController);
		mDataSendRunnable.setOnMessageReceivedListener(onMessageReceivedListener);
		mDataSendRunnable.setOnPhoneBleBrokenDownListener(mOnPhoneBleBrokenDownListener);
		mDataSendRunnable.setOnMessageAddedListener(mOnMessageAddedListener);
	}

	/**
	 * shutdownNow drops sends that have not started, and clear empties the sender's queue. Both
	 * are set to null so stale write confirmations are ignored.
	 */
	private void shutDown() {
		scanFlag = false;
		if (null != mSendMessageThread) {
			mSendMessageThread.shutdownNow();
			mSendMessageThread = null;
		}
		if (null != mDataSendRunnable) {
			mDataSendRunnable.clear();
			mDataSendRunnable = null;
		}
	}

	/**
	 * Tears down the sender, then rebuilds the controller through initBleServer (about a 1 s
	 * pause), then starts a new scan (another 1 s pause). It blocks its caller, which may be a BLE
	 * callback thread.
	 */
	private void reconnect() {
		if (null == mContext) return;
		shutDown();
		initBleServer(mContext);
		startScanByService();
	}

	/**
	 * Stores the value that scan matching compares against. startScanByService refuses to scan
	 * until this has been set to something other than "MAC".
	 */
	public static void setWatchBluetoothMac(Context context, String mac) {
		BtUtils.putString(context, "MAC", mac);
	}
}
