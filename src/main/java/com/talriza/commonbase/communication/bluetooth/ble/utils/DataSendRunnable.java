/*
 * Turns outgoing objects into framed BLE packets and sends them one at a time; it also rebuilds
 * incoming packets into messages. The put methods convert an object into bytes: JSON with optional
 * file contents, or raw ByteMessage data. Large payloads are gzipped. The bytes are split into
 * packets whose leading byte marks a start (a negative code) or an end (1). The packet list goes
 * into msgQueue, and its type goes into the parallel msgTypes. run() writes the first packet of
 * each queued message, then blocks in wait() until next(), a timeout or another resume() wakes it,
 * using the link chosen by asBleServer or asAdvertiser. analyze() is the receiving side: it
 * buffers packets by their header byte and passes each complete message to disposeMessage.
 */
package com.talriza.commonbase.communication.bluetooth.ble.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import com.talriza.commonbase.communication.ITransmitter;
import com.talriza.commonbase.communication.bluetooth.ble.central.BleServer;
import com.talriza.commonbase.communication.bluetooth.ble.central.core.BluetoothLEController;
import com.talriza.commonbase.communication.bluetooth.ble.listener.OnMessageAddedListener;
import com.talriza.commonbase.communication.bluetooth.ble.listener.OnMessageReceivedListener;
import com.talriza.commonbase.communication.bluetooth.ble.periphery.Advertiser;
import com.talriza.commonbase.communication.bluetooth.utils.BtUtils;
import com.talriza.commonbase.communication.bluetooth.utils.ByteUtils;
import com.talriza.commonbase.communication.bluetooth.utils.ByteZipUtils;
import com.talriza.commonbase.communication.bluetooth.utils.FileUtils;
import com.talriza.commonbase.communication.listener.OnPhoneBleBrokenDownListener;
import com.talriza.commonbase.communication.message.Compatable;
import com.talriza.commonbase.communication.message.Compatable.TypeAndCounter;
import com.talriza.commonbase.communication.message.transmite.bytemessage.ByteMessage;
import com.talriza.commonbase.communication.utils.GsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * run() blocks on this object's monitor, so next(), the put methods and slim must be called from
 * threads other than the one running run(), or that thread would never wake.
 */
public class DataSendRunnable implements Runnable {

    private final String TAG = "DataSendRunnable";

    private static final String UTF_8 = "UTF-8";
    private int mRole; //0: 中心设备 1: 外围设备
    private BluetoothLEController mLEController;
    private BluetoothGattServer mGattServer;
    private BluetoothDevice mRemoteDevice;
    private BluetoothGattCharacteristic mCharacteristic;
    private Context mContext;

    /**
     * Parallel to msgTypes: entry i here is one message's packet list and entry i there is its
     * type, so every add or remove must touch both lists together. Copy-on-write lets run()
     * iterate a fixed snapshot while the put methods add entries.
     */
    @NonNull
    private List<List<byte[]>> msgQueue = new CopyOnWriteArrayList<>();
    @NonNull
    private List<Short> msgTypes = new CopyOnWriteArrayList<>();
    /**
     * Packet list currently being sent. It is the same list object that was queued, so clearing it
     * in slim or stopWrite makes next() treat the message as finished.
     */
    private List<byte[]> mSubpackage;
    /**
     * Position in mSubpackage of the last packet written: run() writes 0, next() advances it, and
     * resume() resets it.
     */
    private int index;

    public DataSendRunnable(Context context) {
        this.mContext = context;
    }

    /**
     * 准备需要被发送的数据
     *
     * @param object       用来传送的实体类数据
     * @param typeAndCount 辅助数据
     * @param filepaths    文件路径,可以多个文件
     * @throws Exception
     */
    private List<byte[]> readyData(Object object, TypeAndCounter typeAndCount, @NonNull String... filepaths) throws Exception {
        if (msgQueue == null) msgQueue = new CopyOnWriteArrayList<>();
        if (msgTypes == null) msgTypes = new CopyOnWriteArrayList<>();
        // The type takes two bytes right after the counter byte; disposeMessage reads it back from
        // offsets 1 and 2.
        byte[] TYPE_BYTES = ByteUtils.shortToByte(typeAndCount.getType());
        //把struct的类视为bytes数组进行发送
        if (object instanceof ByteMessage) {
            ByteMessage byteMessage = (ByteMessage) object;
            if (byteMessage.getDatas() == null || byteMessage.getDatas().length < 0) {
                return null;
            } else {
                byte[] BYTE_MSG = byteMessage.getDatas();

                // Raw layout: counter byte, two type bytes, then the data unchanged. This path
                // does not call increase(), unlike the JSON path below.
                byte[] totalBytes = BtUtils.combineBytes(new byte[]{typeAndCount.getCounter()}, TYPE_BYTES, BYTE_MSG);
                return handleByteMsg(totalBytes);
            }
        }
        //把struct的类转换为json字符串进行发送
        List<byte[]> subpackage = new ArrayList<>();
        String json = GsonUtil.toJson(object);
        byte[] jsonBytes = json.getBytes(UTF_8);
        int jsonLength = jsonBytes.length;
        byte[] LEN_BYTES = ByteUtils.intToByte(jsonLength);
        // JSON layout: counter (1 byte), type (2), JSON length (4), the JSON bytes, then any file
        // contents. The length field lets the receiver find where the file bytes begin; for
        // example, a 30-byte JSON body ends at offset 37.
        byte[] totalBytes = BtUtils.combineBytes(new byte[]{typeAndCount.getCounter()}, TYPE_BYTES, LEN_BYTES, jsonBytes);
        // Called after the counter byte has already been copied into totalBytes, so whatever it
        // changes affects only later messages.
        typeAndCount.increase();
        Log.d(TAG, "putData --> \nObject: " + object.toString() + "\n数据类型: " + typeAndCount.getType() + "\njson: " + json +
                "\njsonLength: " + jsonLength);
        // hasFile reflects the last path checked. The loop stops at the first null or empty path,
        // keeping the previous result, or at the first missing file, which leaves it false.
        boolean hasFile = false;
        for (String filepath : filepaths) {
            if (filepath == null || filepath.equals("")) break;
            File file = new File(filepath);
            hasFile = file.exists();
            if (!hasFile) break;
        }
        //有文件的情况,把文件内容拼接在json数据后面
        if (filepaths.length > 0 && hasFile) {
            for (String filepath : filepaths) {
                try {
                    byte[] fileBytes = FileUtils.toByteArray3(filepath);
                    totalBytes = BtUtils.combine2Bytes(totalBytes, fileBytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (totalBytes != null) {
                //通过subpackage方法分包
                subpackage = subpackage(totalBytes, (byte) -1);
                Log.i(TAG, "run: has file data, subpackage finished");
            }
        } else {  //没有发送文件的情况,进行gzip压缩和分包
            if (totalBytes != null) {
                // Payloads of 500 bytes or more are gzipped and headed -2 so the receiver knows to
                // unzip them; smaller ones are headed -1 and sent unchanged.
                if (totalBytes.length >= 500) {
                    totalBytes = ByteZipUtils.gZip(totalBytes);
                    //通过subpackage方法分包
                    subpackage = subpackage(totalBytes, (byte) -2);
                    Log.i(TAG, "run: no file, gzip and subpackage finished");
                } else {
                    //通过subpackage方法分包
                    subpackage = subpackage(totalBytes, (byte) -1);
                    Log.i(TAG, "run: no file, no gzip and subpackage finished");
                }
            }

        }
        return subpackage;
    }

    /**
     * Frames a raw ByteMessage payload. At 500 bytes or more it is gzipped and headed -4; smaller
     * payloads are headed -3. The receiver maps both codes to isBytesMsg, and -4 also to isGzip.
     * An empty input gives an empty list, which the put methods log and do not enqueue.
     */
    private List<byte[]> handleByteMsg(byte[] totalBytes) throws Exception {
        List<byte[]> subpackage = new ArrayList<>();
        if (totalBytes == null || totalBytes.length == 0) return subpackage;
        Log.d(TAG, "handleByteMsg: " + Arrays.toString(totalBytes));
        if (totalBytes.length >= 500) {
            totalBytes = ByteZipUtils.gZip(totalBytes);
            //通过subpackage方法分包
            subpackage = subpackage(totalBytes, (byte) -4);
            Log.d(TAG, "handleByteMsg: gzip and subpackage");
        } else {
            Log.d(TAG, "handleByteMsg: no gzip and subpackage");
            subpackage = subpackage(totalBytes, (byte) -3);
        }
        return subpackage;
    }

    /**
     * 将要发送的数据放入发送队列
     *
     * @param object    用来传送的实体类数据
     * @param filepaths 文件路径,可以多个文件
     */
    public void putData(Object object, @NonNull String... filepaths) {
        // A null object returns before the try, so the added-listener is not called. Every later
        // exit, including a null type or an exception, reaches finally and calls it.
        if (object == null) return;
        try {
            // When getDataType returns null, the object is dropped without being queued.
            TypeAndCounter typeAndCount = Compatable.getDataType(object.getClass());
            Log.d(TAG, "putData -- TypeAndCounter --> " + typeAndCount);
            if (typeAndCount == null) {
                return;
            }
            List<byte[]> subpackage = readyData(object, typeAndCount, filepaths);
            // The type is added right after the packets so that the two parallel lists stay
            // index-aligned.
            if (subpackage != null && subpackage.size() > 0) {
                msgQueue.add(subpackage);
                msgTypes.add(typeAndCount.getType());
            } else {
                Log.w(TAG, "putData: subpackage is null or empty");
            }
        } catch (Exception e) {
            Log.e(TAG, "putData: " + Log.getStackTraceString(e));
        } finally {
            if (mOnMessageAddedListener != null)
                mOnMessageAddedListener.onMessageAdded();
        }
    }

    /**
     * 将要发送的数据放入发送队列,并且去掉msgQueue中相同类型的发送数据
     *
     * @param object    用来传送的实体类数据
     * @param filepaths 文件路径,可以多个文件
     */
    public void putDataSlim(Object object, @NonNull String... filepaths) {
        if (object == null) return;
        try {
            TypeAndCounter typeAndCount = Compatable.getDataType(object.getClass());
            Log.d(TAG, "putDataSlim -- TypeAndCounter --> " + typeAndCount);
            if (typeAndCount == null) {
                return;
            }
            // Queued messages of the same type are removed before the new one is added, so older
            // copies of that type are replaced. A failure here is only logged, and the new message
            // is queued anyway.
            try {
                slimming(typeAndCount);
            } catch (Exception e) {
                Log.e(TAG, "putDataSlim: ", e);
            }
            List<byte[]> subpackage = readyData(object, typeAndCount, filepaths);
            if (subpackage != null && subpackage.size() > 0) {
                msgQueue.add(subpackage);
                msgTypes.add(typeAndCount.getType());
            } else {
                Log.w(TAG, "putDataSlim: subpackage is null or empty");
            }
        } catch (Exception e) {
            Log.e(TAG, "putDataSlim: " + Log.getStackTraceString(e));
        } finally {
            if (mOnMessageAddedListener != null)
                mOnMessageAddedListener.onMessageAdded();
        }
    }

    /**
     * 将要发送的数据放入发送队列的最前方,并且去掉msgQueue中相同类型的发送数据 (SO 当前发送于发送类型不同则打断当前发送)
     *
     * @param object    用来传送的实体类数据
     * @param filepaths 文件路径,可以多个文件
     */
    public void putDataTop(Object object, @NonNull String... filepaths) {
        if (object == null) return;
        try {
            TypeAndCounter typeAndCount = Compatable.getDataType(object.getClass());
            Log.d(TAG, "putDataTop -- TypeAndCounter --> " + typeAndCount);
            if (typeAndCount == null) {
                return;
            }
            try {
                slimming(typeAndCount);
            } catch (Exception e) {
                Log.e(TAG, "putDataTop: ", e);
            }
            List<byte[]> subpackage = readyData(object, typeAndCount, filepaths);
            if (subpackage != null && subpackage.size() > 0) {
                // Inserted at index 0 of both lists. run() iterates a snapshot taken when it
                // started, so this entry is picked up by a later run() call rather than by the
                // loop already running.
                msgQueue.add(0, subpackage);
                msgTypes.add(0, typeAndCount.getType());
                // When a message of a different non-zero type is mid-send, resume() wakes run(),
                // which then clears that message's remaining packets. The current send is cut
                // short, while a message of the same type keeps sending.
                if (currentType != null && currentType != 0 && currentType != typeAndCount.getType()) resume();
            } else {
                Log.w(TAG, "putDataTop: subpackage is null or empty");
            }
        } catch (Exception e) {
            Log.e(TAG, "putDataTop: " + Log.getStackTraceString(e));
        } finally {
            if (mOnMessageAddedListener != null)
                mOnMessageAddedListener.onMessageAdded();
        }
    }

    /**
     * Removes queued messages whose type equals the given one, scanning a snapshot and stopping at
     * the first empty packet list. msgTypes.remove receives a boxed Short, so it removes the first
     * equal value rather than an index.
     */
    private void slimming(TypeAndCounter typeAndCount) throws Exception {
        // Type 0 is never removed as a duplicate.
        if (typeAndCount.getType() == 0) return;
        for (List<byte[]> list : msgQueue) {
            if (list == null || list.size() == 0) {
                Log.d(TAG, "slimming: list no data  " + list);
                break;
            }
            int index = msgQueue.indexOf(list);
            if (index == -1) continue;
            Short type = msgTypes.get(index);
            Log.v(TAG, "slimming: type = " + type);
            if (type == typeAndCount.getType()) {
                msgQueue.remove(list);
                msgTypes.remove(type);
                Log.d(TAG, "slimming: msgQueue remove");
            }
        }
    }


    /**
     * 删除发送队列的消息,如果是正在发送,则停止,并且清除缓冲区
     * @param type 数据类型
     */
    public void slim(short type) throws Exception{
        Log.d(TAG, "slim: type = " + type);
        if (type == 0) {
            Log.d(TAG, "slim: type = 0, return");
            return;
        }
        // Clearing the in-progress list stops that send: the next call to next() finds it empty
        // and wakes run(). run() already removed that message from msgQueue when it started, so
        // the scan below finds only waiting copies.
        if (currentType != null && currentType == type && mSubpackage != null) {
            mSubpackage.clear();
            Log.d(TAG, "slim: " + type + ", mSubpackage = " + mSubpackage);
        }
        if (msgQueue == null || msgQueue.size() == 0) {
            Log.d(TAG, "slim: msgQueue no data, return" + msgQueue);
            return;
        }
        for (List<byte[]> list : msgQueue) {
            // Unlike slimming, this skips an empty entry and keeps scanning.
            if (list == null || list.size() == 0) {
                Log.d(TAG, "slim: list no data  " + list);
                continue;
            }
            int index = msgQueue.indexOf(list);
            if (index == -1) continue;
            Short type_ = msgTypes.get(index);
            Log.d(TAG, "slim: type_ = " + type_ + ", msgQueue size = " + msgQueue.size());
            if (type == type_) {
                msgQueue.remove(list);
                msgTypes.remove(type_);
                Log.d(TAG, "slim: msgQueue remove, msgQueue size = " + msgQueue.size());
            }
        }
    }

    /**
     * Central role: every later write() reads mRole and sends through the controller, provided
     * BleServer reports a connection.
     */
    public void asBleServer(BluetoothLEController LEController) {
        mRole = 0;
        this.mLEController = LEController;
    }

    /**
     * Peripheral role: packets are sent as value changes of the given characteristic to the given
     * remote device, provided Advertiser reports a connection.
     */
    public void asAdvertiser(BluetoothGattServer gattServer, BluetoothDevice remoteDevice, BluetoothGattCharacteristic characteristic) {
        mRole = 1;
        this.mGattServer = gattServer;
        this.mRemoteDevice = remoteDevice;
        this.mCharacteristic = characteristic;
    }

    /**
     * Sends the messages of a snapshot of msgQueue in order. For each message it writes packet 0
     * and removes the message from both lists. If that write succeeded, it blocks in pause() until
     * resume() is called: by next() after the last packet, by a timeout or by putDataTop. It
     * returns at the first null or empty entry, leaving later entries for the next run().
     */
    @Override
    public void run() {
        if (msgQueue == null) {
            Log.d(TAG, "run: msgQueue == null");
            return;
        }
        for (List<byte[]> list : msgQueue) {
            mSubpackage = list;
            if (mSubpackage == null || mSubpackage.size() == 0) {
                Log.i(TAG, "run: mSubpackage == null or size is 0, return;");
                return;
            }
            Log.i(TAG, "run: before -->\nmsgQueue size: " + msgQueue.size());
            index = 0;
            Log.i(TAG, "run: bfore write bytes");
            int msgIndex = msgQueue.indexOf(list);
            // Entries removed by slim, slimming or stopWrite after the snapshot was taken are
            // skipped. After a failed write clears the queue, this skips every remaining entry.
            if (msgIndex == -1) continue;
            Short type = msgTypes.get(msgIndex);
            currentType = type;
            Log.d(TAG, "run: currentType = " + currentType);
            boolean writeOk = write(mSubpackage.get(index));
            // The message leaves the queue as soon as its first packet is out, so
            // getRemainDataSize, getQueueSize and slim see only messages not yet started.
            msgQueue.remove(list);
            msgTypes.remove(type);
            //上面仅仅是第一次write
            if (writeOk) {
                Log.w(TAG, "write OK");
            } else {
                Log.w(TAG, "write failed");
                // A failed first write drops every queued message and reports the link as broken;
                // run() does not wait in that case.
                stopWrite();
                if (mOnPhoneBleBrokenDownListener != null) {
                    mOnPhoneBleBrokenDownListener.onPhoneBleBrokenDown();
                }
            }

            //等待next()写完剩余的包
            if (writeOk) pause();
            //清除
            mSubpackage.clear();
            // Cleared and reset so that a late next() call finds nothing to send and only calls
            // resume().
            index = 0;

        }
    }


    /**
     * Writes the packet after index. Past the last packet, or when the current list is null or
     * empty, it calls resume() so run() moves on, and returns true. Example with three packets:
     * run() wrote packet 0, two calls write packets 1 and 2, and a third call sees index 3 and
     * resumes.
     */
    public boolean next() {
        if (mSubpackage == null || mSubpackage.size() == 0) {
            Log.d(TAG, "next: mSubpackage is null or mSubpackage size is 0");
            return resume();
        }
        index++;
        if (index >= mSubpackage.size()) return resume();
        boolean writeOk = write(mSubpackage.get(index));
        if (writeOk) {
            Log.w(TAG, "write OK");
        } else {
            Log.w(TAG, "write failed");
            // On failure everything queued is dropped, run() is woken so it does not stay blocked,
            // and the broken-link listener is notified.
            stopWrite();
            resume();
            if (mOnPhoneBleBrokenDownListener != null) {
                mOnPhoneBleBrokenDownListener.onPhoneBleBrokenDown();
            }
        }
        return writeOk;
    }

    /**
     * Blocks the run() thread on this object's monitor until resume() calls notify(); an interrupt
     * is logged and treated like a wake-up.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void pause() {
        synchronized (this) {
            try {
                Log.w(TAG, "pause");
                wait();
            } catch (InterruptedException e) {
                Log.w(TAG, "pause: " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Wakes the waiting run() thread. Setting sendTime to the current time makes any pending
     * TimeoutRunnable see a different stamp and do nothing, so finishing a message is not counted
     * as a timeout. Returns false only if an exception is caught.
     */
    private boolean resume() {
        synchronized (this) {
            try {
                sendTime = System.nanoTime();
                index = 0;
                notify();
                Log.w(TAG, "resume");
                return true;
            } catch (Exception e) {
                Log.w(TAG, "resume false -- exception: " + Log.getStackTraceString(e));
            }
            return false;
        }
    }

    /**
     * Splits totalBytes into chunks of at most 19 bytes, each placed after
     * ITransmitter.PACKET_DEFAULT. Byte 0 of the first packet is then set to start_type and byte 0
     * of the last to 1. Example: 45 bytes give two full chunks and a 7-byte rest, so three packets
     * marked start_type, unchanged and 1. With a single chunk, PACKET_END is appended and marked
     * 1, so the first packet keeps the start code.
     */
    private List<byte[]> subpackage(byte[] totalBytes, byte start_type) throws Exception {
        List<byte[]> list = new ArrayList<>();
        if (totalBytes == null || totalBytes.length == 0) return list;
        int maxLength = 19;  //一包数据最长
        int length = totalBytes.length;
        int rest = length % maxLength;
        int time = length / maxLength; //纯数据循环次数
        byte[] msgData;
        for (int i = 0; i < time; i++) {
            msgData = Arrays.copyOfRange(totalBytes, i * maxLength, (i + 1) * maxLength);
            msgData = BtUtils.combine2Bytes(ITransmitter.PACKET_DEFAULT, msgData);
            list.add(msgData);
        }
        if (rest > 0) { //纯数据剩一包不满maxLength
            msgData = Arrays.copyOfRange(totalBytes, length - rest, length);
            msgData = BtUtils.combine2Bytes(ITransmitter.PACKET_DEFAULT, msgData);
            list.add(msgData);
        }
        msgData = list.get(0);
        msgData[0] = start_type;
        if (list.size() == 1) list.add(ITransmitter.PACKET_END);//若只有一包数据,在List最后一位加入结束标志byte[]
        msgData = list.get(list.size() - 1);
        msgData[0] = 1;
        return list;
    }

    /**
     * Stamp of the latest write or resume; a TimeoutRunnable compares its own stamp with this to
     * tell whether anything has happened since.
     */
    private long sendTime;

    /**
     * Sends one packet on the link chosen by mRole and schedules a 2-second timeout stamped with
     * this write's time. Returns false without sending when the link objects are missing or not
     * connected, and on any exception.
     */
    private boolean write(byte[] bytes) {
        try {
            Log.v(TAG, "write: " + bytes.length);
            if (mRole == 0) {
                if (mLEController != null && BleServer.getInstance().isConnected()) {
                    sendTime = System.nanoTime();
                    timeoutThread.schedule(new TimeoutRunnable(sendTime), 2L, TimeUnit.SECONDS);
                    return mLEController.write(bytes, false);
                } else {
                    Log.i(TAG, "write: " + mLEController);
                    return false;
                }
            } else {
                if (mRemoteDevice != null && mCharacteristic != null && mGattServer != null && Advertiser.getInstance().isConnected()) {
                    mCharacteristic.setValue(bytes);
                    sendTime = System.nanoTime();
                    timeoutThread.schedule(new TimeoutRunnable(sendTime), 2L, TimeUnit.SECONDS);
                    // Passing true asks for confirmation, so Android sends the packet as a GATT
                    // indication rather than a plain notification.
                    return mGattServer.notifyCharacteristicChanged(mRemoteDevice, mCharacteristic, true);
                } else {
                    Log.i(TAG, "write: " + mRemoteDevice + "\n" + mCharacteristic + "\n" + mGattServer);
                    return false;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "write: " + Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Drops all queued messages and empties the in-progress list. It does not wake run(), so
     * callers that need run() to continue also call resume().
     */
    private void stopWrite() {
        if (msgQueue != null) msgQueue.clear();
        if (mSubpackage != null) mSubpackage.clear();
        if (msgTypes != null) msgTypes.clear();
    }

    /**
     * Counts whole messages waiting, not packets or bytes; the message being sent is not included.
     */
    public int getRemainDataSize() {
        return msgQueue.size();
    }

    /**
     * Detaches from both links and stops the timeout executor, discarding pending timeout tasks.
     * Afterwards write() returns false because its link references are null.
     */
    public void clear() {
        mLEController = null;
        mGattServer = null;
        mRemoteDevice = null;
        mCharacteristic = null;
        stopWrite();
        if (timeoutThread != null) {
            timeoutThread.shutdownNow();
            timeoutThread = null;
        }
    }

    private OnPhoneBleBrokenDownListener mOnPhoneBleBrokenDownListener;
    /**
     * One timeout task is scheduled per written packet; a task that finds the stamp changed exits
     * without effect.
     */
    private ScheduledExecutorService timeoutThread = Executors.newScheduledThreadPool(128);
    //写入后2秒内没有再次写入则视为超时,清空发送队列
    private class TimeoutRunnable implements Runnable {
        private long writeTime;
        private int brokenTime;

        TimeoutRunnable(long sendTime) {
            this.writeTime = sendTime;
        }

        /**
         * Runs 2 seconds after its write. An unchanged sendTime means no packet and no resume
         * happened since. In that case the queue is dropped, run() is woken so it is not left
         * blocked, and the broken-link listener is called.
         */
        @Override
        public void run() {
            Log.d(TAG, "TimeoutRunnable: \n" + writeTime + "\n" + sendTime);
            if (writeTime == sendTime) {
                Log.e(TAG, "TimeoutRunnable: no write bytes in 2 SECOND");
                stopWrite();
                resume();
                if (mOnPhoneBleBrokenDownListener != null) {
                    mOnPhoneBleBrokenDownListener.onPhoneBleBrokenDown();
                }
                if (mRole == 1) {
                }
            }

        }
    }

    public void setOnPhoneBleBrokenDownListener(OnPhoneBleBrokenDownListener l) {
        mOnPhoneBleBrokenDownListener = l;
    }

    /**
     * Type of the message run() last started. It is not reset when that message finishes, so
     * getSendingMessageType also checks mSubpackage.
     */
    private Short currentType = null;
    private int brokenTime;

    /**
     * Returns null once the current packet list is cleared: after a message finishes, is removed
     * by slim, or the queue is dropped.
     */
    public Short getSendingMessageType() {
        return mSubpackage == null || mSubpackage.size() == 0 ? null : currentType;
    }

    /**
     * Returns a copy, so callers can hold it while the queue changes.
     */
    public List<Short> getQueueType() {
        return new ArrayList<>(msgTypes);
    }

    /**
     * Total bytes of all queued packets, header bytes included. The in-progress message is not
     * counted because run() removes it when it starts.
     */
    public long getQueueSize() {
        long size = 0;
        if (msgQueue == null || msgQueue.size() == 0) return size;
        for (List<byte[]> msg : msgQueue) {
            if (msg != null) {
                for (byte[] bytes : msg) {
                    if (bytes != null) size += bytes.length;
                }
            }
        }
        return size;
    }


    //以下是接收的内容
    private final  File mPath = new File(Environment.getExternalStorageDirectory(), "/Android/data/bleFile");
    /**
     * Collects the payload bytes of the message being received, with each packet's header byte
     * stripped.
     */
    private byte[] buffer = new byte[0];
    /**
     * Set from the start packet's header and used when the end packet arrives.
     */
    private boolean isGzip;
    private boolean isBytesMsg;
    private OnMessageAddedListener mOnMessageAddedListener;

    /**
     * Rebuilds messages from the first byte of each packet. -1 to -4 start a new message and set
     * the flags: -2 and -4 mean gzip, -3 and -4 mean raw bytes. 0 appends a packet, and 1 appends,
     * dispatches and resets. -5 is a complete message in one packet. Any other first byte is
     * ignored. A start code always discards what was buffered, so an unfinished message is lost
     * when a new one begins.
     */
    public void analyze(byte[] value) {
        Log.d("Tracer", "analyze: " + Arrays.toString(value));
        if (value == null || value.length == 0) return;
        Log.i(TAG, "receive: " + value.length);
        // Once more than 10 MiB (10,485,760 bytes) has built up, both the buffer and the packet
        // that just arrived are discarded.
        if (buffer.length > 1024 * 1024 * 10) {
            //超过缓冲区,全部清空重新写
            buffer = new byte[0];
            return;
        }
        if (value[0] == -1) {
            buffer = new byte[0];
            isGzip = false;
            isBytesMsg = false;
            buffer = BtUtils.combine2Bytes(buffer, Arrays.copyOfRange(value, 1, value.length));
        } else if (value[0] == -2) {
            buffer = new byte[0];
            isGzip = false;
            isBytesMsg = false;
            buffer = BtUtils.combine2Bytes(buffer, Arrays.copyOfRange(value, 1, value.length));
            isGzip = true;
        }
        else if (value[0] == -3) {
            buffer = new byte[0];
            isGzip = false;
            isBytesMsg = false;
            buffer = BtUtils.combine2Bytes(buffer, Arrays.copyOfRange(value, 1, value.length));
            isBytesMsg = true;
        } else if (value[0] == -4) {
            buffer = new byte[0];
            isGzip = false;
            isBytesMsg = false;
            buffer = BtUtils.combine2Bytes(buffer, Arrays.copyOfRange(value, 1, value.length));
            isBytesMsg = true;
            isGzip = true;
        }
        else if (value[0] == -5) {
            // -5 is dispatched at once with both flags false, so its body is read as uncompressed
            // JSON.
            buffer = new byte[0];
            isGzip = false;
            isBytesMsg = false;
            buffer = BtUtils.combine2Bytes(buffer, Arrays.copyOfRange(value, 1, value.length));
            try {
                disposeMessage(buffer, isGzip, isBytesMsg, true);
            } catch (Exception e) {
                Log.e(TAG, "analyze: ", e);
            }
        } else if (value[0] == 1) {
            buffer = BtUtils.combine2Bytes(buffer, Arrays.copyOfRange(value, 1, value.length));
            try {
                disposeMessage(buffer, isGzip, isBytesMsg, false);
            } catch (Exception e) {
                Log.e(TAG, "analyze: ", e);
            }
            // disposeMessage errors are only logged; the buffer and flags are reset either way, so
            // the next message starts clean.
            buffer = new byte[0];
            isGzip = false;
            isBytesMsg = false;
        } else if (value[0] == 0) {
            buffer = BtUtils.combine2Bytes(buffer, Arrays.copyOfRange(value, 1, value.length));
        }
    }

    /**
     * 将byte[]数组转成实体类,或是文件byte[]
     * @param isOnePackageMsg 是否为直接的一包消息
     */
    private void disposeMessage(byte[] message, boolean isGzip, boolean isBytesMsg, boolean isOnePackageMsg) throws Exception{
        Log.d(TAG, "gzip, bytesMsg, onePackageMsg: " + isGzip + ", " + isBytesMsg + ", " + isOnePackageMsg);
        // Decompression comes first because the counter, type and length fields were gzipped
        // together with the body on the sending side.
        if (isGzip) message = ByteZipUtils.unGZip(message);
        byte number_byte = message[0];
        short type_short = ByteUtils.byteToShort(Arrays.copyOfRange(message, 1, 3));
        String json = "";
        String name = "";
        byte[] byteMessage = null;
        if (isBytesMsg) {
            // For raw messages, everything after the 3-byte header is the payload and json stays
            // empty.
            byteMessage = Arrays.copyOfRange(message, 3, message.length);
            Log.v(TAG, "disposeMessage --> " + message.length +
                    "\n计数器: " + number_byte +
                    "\n数据类型: " + type_short +
                    "\nbyteMessage: " + Arrays.toString(message) +
                    "\njson: " + json);
        } else {
            int jsonLength = ByteUtils.byteToInt(Arrays.copyOfRange(message, 3, 7));
            // The length must fit in what follows the 7-byte header; otherwise an IOException is
            // thrown, which analyze logs before dropping the message. Example: a 50-byte message
            // allows a length of at most 43.
            if (jsonLength < 0 || jsonLength > message.length - 7) {
                throw new IOException("invalid json length: " + jsonLength + ", message length: " + message.length);
            }
            byte[] jsonBytes = Arrays.copyOfRange(message, 7, 7 + jsonLength);
            try {
                json = new String(jsonBytes, UTF_8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.v(TAG, "disposeMessage --> " + message.length +
                    "\n计数器: " + number_byte +
                    "\n数据类型: " + type_short +
                    "\njsonLength: " + jsonLength +
                    "\njson: " + json);


            if (message.length > 7 + jsonLength) {  //说明包含文件传输的二进制流
                // Bytes after the JSON are written to mPath as one file, named by the local time
                // to the second.
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                name = dateFormat.format(new Date(System.currentTimeMillis()));
                FileUtils.createFile(
                        Arrays.copyOfRange(message, 7 + jsonLength, message.length),
                        mPath.getAbsolutePath(), name);
            }
        }
        // The path argument is mPath, a slash and name, so it ends in a slash when no file was
        // written. byteMessage is null for JSON messages.
        if (mOnMessageReceivedListener != null) {
            mOnMessageReceivedListener.onMessageReceived(number_byte, type_short, json, mPath.getAbsolutePath() + "/" + name, byteMessage);
        }
    }

    public void setOnMessageAddedListener(OnMessageAddedListener l) {
        mOnMessageAddedListener = l;
    }

    private OnMessageReceivedListener mOnMessageReceivedListener;

    public void setOnMessageReceivedListener(OnMessageReceivedListener l) {
        mOnMessageReceivedListener = l;
    }
}
