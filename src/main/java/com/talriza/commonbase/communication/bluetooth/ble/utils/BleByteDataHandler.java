/*
 * Splits an object plus optional files into 20-byte BLE chunks for sending, and rebuilds them from
 * incoming chunks. To send, pick a role with asBleServer or asAdvertiser, then call write.
 * sendService then emits, in order, a 15-byte head with the JSON body, a 2-byte file count, one
 * 50-byte name/length record per file and the raw file bytes. sendBytes slices each part into
 * chunks that writeService delivers one at a time. To receive, read appends each chunk to buffer
 * and steps analyzeDataLength/analyzeFile through the header, record and data stages. File bytes
 * go to one temp file, whose byte ranges are handed to Split with the listener.
 */
package com.talriza.commonbase.communication.bluetooth.ble.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.talriza.commonbase.communication.bluetooth.ble.central.core.BluetoothLEController;
import com.talriza.commonbase.communication.bluetooth.ble.listener.OnAnalyzeCompleteListener;
import com.talriza.commonbase.communication.bluetooth.utils.BtUtils;
import com.talriza.commonbase.communication.bluetooth.utils.ByteUtils;
import com.talriza.commonbase.communication.message.Compatable;
import com.talriza.commonbase.communication.utils.GsonUtil;
import com.talriza.commonbase.communication.utils.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/*
协议格式如下:
1.首先发送数据
2.然后发送文件



****************************************************************************************
* -------------------------------------Head--------------------------------------------*
* timestamp       消息类型         消息标志            消息长度                             *
*   long            code(1b)       code(2h)          data(4)                            *
* --------------------------------------Body-------------------------------------------*
*        N                                                                             *
* --------------------------------------file-------------------------------------------*
* 文件数量 m         filteName        文件长度                                          *
*   2高        m*50（fileName 46）     (4)int                                           *
**************************************************************************************
 */
public class BleByteDataHandler {

    private final String TAG = BleByteDataHandler.class.getSimpleName();
    private static final String UTF_8 = "UTF-8";
    /**
     * Both executors are single-threaded. On sendService one message's parts cannot interleave
     * with another's, and mHead/mHasFile are touched only there. writeService keeps chunks in the
     * order they were queued.
     */
    private ExecutorService writeService = Executors.newSingleThreadExecutor();
    private ExecutorService sendService = Executors.newSingleThreadExecutor();
    private BluetoothLEController mBluetoothLEController;
    private BluetoothGattServer mGattServer;
    private BluetoothDevice mRemoteDevice;
    private int mRequestId;
    private int mOffset;
    private BluetoothGattCharacteristic mCharacteristic;
    private static final ReentrantLock fairlock = new ReentrantLock(true);
    /**
     * 0 routes chunks through mBluetoothLEController and 1 through the GATT server. It stays 0
     * until a role method is called.
     */
    private int mRole;
    /**
     * Received files and the temp file are written here. The directory is created in the
     * constructor and again before each receive step.
     */
    private final File mPath = new File(Environment.getExternalStorageDirectory(), "/Android/data/bleFile");
    public BleByteDataHandler() {
        IOUtil.mkdirs(mPath);


    }

    public void asBleServer(BluetoothLEController writer) {

        mRole = 0;
        this.mBluetoothLEController = writer;
    }

    /**
     * Role 1: the device, request id, offset and characteristic stored here are reused for every
     * later chunk until this is called again.
     */
    public void asAdvertiser(BluetoothGattServer gattServer,
                             BluetoothDevice remoteDevice,
                             int requestId, int offset,
                             BluetoothGattCharacteristic characteristic) {

        mRole = 1;
        this.mGattServer = gattServer;
        this.mRemoteDevice = remoteDevice;
        this.mRequestId = requestId;
        this.mOffset = offset;
        this.mCharacteristic = characteristic;
    }

    /**
     * 发送字节+文件
     *
     * @param msgType
     * @param data
     * @param filePaths
     */
    public void write(int msgType, Object data, String... filePaths) {

        // If no path is given, or any path does not exist, it returns without sending anything,
        // not even the body.
        if (filePaths == null || filePaths.length == 0) return;
        for (String filePath : filePaths) {

            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }
        }

        sendService.execute(new Runnable() {

            @Override
            public void run() {

                // Head, body, file section and foot are queued in this order. Because sendService
                // has one thread, the next message starts only after all of these chunks are
                // queued.
                writeHead();
                writeBody(msgType, data);

                // writeFoot still runs after a failure. If the failure came before mHasFile was
                // set, the foot sends a zero file count.
                try {
                    writeFile(filePaths);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                writeFoot();
            }
        });

    }

    /**
     * 发送字节
     *
     * @param data
     */
    public void write(int msgType, Object data) {
        sendService.execute(new Runnable() {
            @Override
            public void run() {
                // The same framing without files: writeFoot closes the message with the 2-byte
                // zero count.
                writeHead();
                writeBody(msgType, data);
                writeFoot();
            }
        });
    }

    private byte[] mHead;
    private boolean mHasFile;

    /**
     * A message without files ends with a file count of 0, which tells the reader it is complete.
     */
    private void writeFoot() {
        if (!mHasFile) {
            sendBytes(new byte[]{0, 0});
        }
        // Cleared so the next message again assumes it has no files.
        mHasFile = false;
    }

    /**
     * Sends the head (timestamp, message type, data type, data length) and the data as JSON.
     */
    private void writeBody(int msgType, Object data) {
        byte[] json;
        try {
            json = GsonUtil.toJson(data).getBytes(UTF_8);
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is unavailable, the body is empty and its length field is 0.
            json = new byte[0];
        }
        Compatable.TypeAndCounter type = Compatable.getDataType(data.getClass());
        // The data type is 0 when Compatable has no entry for the data's class.
        short dataType = type == null ? 0 : type.getType();
        // Layout: 8-byte timestamp, 1-byte type, 2-byte data type, 4-byte length, then the JSON.
        // For example, JSON "{}" gives 15+2 = 17 bytes, sent as one 17-byte chunk.
        sendBytes(BtUtils.combineBytes(mHead, new byte[]{(byte) msgType}, ByteUtils.shortToByte(dataType),
                ByteUtils.intToByte(json.length), json));
    }

    private void writeHead() {
        // Stored in a field so that writeBody, run next on the same thread, can put it in front of
        // the body.
        mHead = ByteUtils.long2bytes(System.currentTimeMillis());
    }

    /**
     * 发送文件
     *
     * @param filePaths
     * @throws IOException
     */
    private void writeFile(String... filePaths) throws IOException {

        writeFileHead(filePaths);
        // Marks that a real file count was sent, so writeFoot skips the zero count.
        mHasFile = true;
        for (String filePath : filePaths) {
            RandomAccessFile file = new RandomAccessFile(filePath, "r");
            // Reading 20 bytes at a time matches the chunk size, so each sendBytes call emits
            // exactly one chunk; the last piece may be shorter.
            byte[] bytes = new byte[20];

            int length;
            while (-1 != (length = file.read(bytes, 0, bytes.length))) {
                sendBytes(Arrays.copyOfRange(bytes, 0, length));
            }
            file.close();
        }
    }

    private void writeFileHead(String... filePaths) throws IOException {
        //发文件数量
        byte[] fileNumber = ByteUtils.intToByte(filePaths.length);
        byte[] sendData = new byte[0];

        // Only the first two bytes of the 4-byte encoding are sent. The reader rebuilds the count
        // from them with byteToShort.
        sendData = BtUtils.combine2Bytes(sendData, new byte[]{fileNumber[0], fileNumber[1]});

        //发文件信息
        for (String filePath : filePaths) {
            byte[] fileName = new File(filePath).getName().getBytes(UTF_8);
            // The name field holds 46 bytes; a longer name keeps its last 46, with the extension.
            if (fileName.length > 46) fileName = Arrays.copyOfRange(fileName, fileName.length - 46, fileName.length);
            // The padding goes in front of the name. For example, "a.txt" (5 bytes) becomes 41
            // zero bytes followed by the name, and the reader trims those zeros off.
            byte[] namePadding = new byte[46 - fileName.length];
            byte[] nameField = BtUtils.combine2Bytes(namePadding, fileName);
            sendData = BtUtils.combine2Bytes(sendData, nameField);

            // Sent in the 4-byte field that the reader decodes with byteToInt and sums into
            // totalFileLength.
            int length = (int) new File(filePath).length();
            byte[] fileLength = ByteUtils.intToByte(length);
            sendData = BtUtils.combine2Bytes(sendData, fileLength);
        }

        // With two files this is 2 + 2×50 = 102 bytes, sent as five 20-byte chunks and one 2-byte
        // chunk.
        sendBytes(sendData);
    }

    private void write2Advertiser(byte[] data) {
        writeService.execute(new Runnable() {
            @Override
            public void run() {
                mBluetoothLEController.write(data);
                // The 10 ms sleep on the single writeService thread spaces out consecutive chunks.
                SystemClock.sleep(10);
            }
        });
    }

    private void write2BleServer(byte[] data) {
        writeService.execute(new Runnable() {
            @Override
            public void run() {
                // Role 1: the chunk becomes the characteristic value, is returned as the response
                // to the stored request, and is then notified with confirm false, so no
                // acknowledgement is requested.
                mCharacteristic.setValue(data);
                mGattServer.sendResponse(mRemoteDevice, mRequestId,
                        BluetoothGatt.GATT_SUCCESS, mOffset, mCharacteristic.getValue());
                mGattServer.notifyCharacteristicChanged(mRemoteDevice, mCharacteristic, false);
                SystemClock.sleep(10);
            }
        });
    }

    /**
     * For example, 45 bytes give time 2 and remain 5, sent as [0,20), [20,40) and [40,45). An
     * empty array sends nothing.
     */
    private void sendBytes(byte[] sendBytes) {
        int size = 20;
        int length = sendBytes.length;
        int remain = length % size;
        int time = length / size;
        byte[] bytes;
        for (int i = 0; i < time; i++) {
            bytes = Arrays.copyOfRange(sendBytes, i * size, (i + 1) * size);
            if (mRole == 0) {
                write2Advertiser(bytes);
            } else {
                write2BleServer(bytes);
            }
        }
        if (remain > 0) {
            bytes = Arrays.copyOfRange(sendBytes, length - remain, length);
            if (mRole == 0) {
                write2Advertiser(bytes);
            } else {
                write2BleServer(bytes);
            }
        }
    }

    /**
     * Parser state kept between read calls. buffer holds the bytes received but not yet consumed.
     */
    private byte[] buffer = new byte[0];
    private int mDataLength;
    private long totalFileLength;
    /**
     * The stages run in order: header+body+count, then the 50-byte records, then raw file bytes.
     * isFileMsg marks a message whose header has been consumed.
     */
    private boolean isInfoPart = true;
    private boolean isFileInfoPart = false;
    private boolean isFileDataPart = false;
    private boolean isFileMsg;
    /**
     * init is true until the current header is consumed, and analyzeDataLength only inspects the
     * buffer while it is set.
     */
    private boolean init = true;
    private short fileNumber;
    /**
     * Insertion order matches the sender's record order, so the running offsets into the temp file
     * match the concatenated file bytes.
     */
    private Map<String, Integer> map = new LinkedHashMap<>();
    private RandomAccessFile mRandomAccessFile;
    private String tempName;

    private OnAnalyzeCompleteListener mOnAnalyzeCompleteListener;

    public void setOnAnalyzeCompleteListener(OnAnalyzeCompleteListener onAnalyzeCompleteListener) {
        this.mOnAnalyzeCompleteListener = onAnalyzeCompleteListener;
    }

    /**
     * 接收数据
     * @param value
     */
    public void read(byte[] value) {
        // Every chunk is appended before parsing. An exception is logged and the parser state is
        // kept as it was.
        buffer = BtUtils.combine2Bytes(buffer, value);
        try {
            if (isFileMsg) {
                analyzeFile();
            } else {
                analyzeDataLength();
            }
        } catch (Exception e) {
            Log.e(TAG, "read: " + Log.getStackTraceString(e));
        }
        // A message is finished when the header was consumed and neither records nor data are
        // pending. With zero files: the record stage passes on 0 bytes, the data stage matches
        // length 0 to total 0, and the empty temp file is deleted here.
        if (isFileMsg && !isFileInfoPart && !isFileDataPart) {
            // The message is complete: the reader starts over for the next one.
            if (map.isEmpty()) {
                new File(mPath, tempName).delete();
            }
            isFileMsg = false;
            isInfoPart = true;
            init = true;
            map.clear();
            totalFileLength = 0;
            buffer = new byte[0];
        }
    }

    /**
     * 开始分析数据
     */
    private void analyze() throws Exception {

        // Offsets: 0–7 timestamp, 8 type, 9–10 data type, 11–14 body length. The body runs from 15
        // to 15+length.
        long timestamp = ByteUtils.bytes2long(Arrays.copyOfRange(buffer, 0, 8));
        byte msgType = buffer[8];
        short dataType = ByteUtils.byteToShort(Arrays.copyOfRange(buffer, 9, 11));
        mDataLength = ByteUtils.byteToInt(Arrays.copyOfRange(buffer, 11, 15));

        //解析信息头
        //timeStamp ->long  byte msgType ->message msgType short dataType ->message dataType int dataLength ->data part length
        String data = "";
        try {
            Log.i("BleByteDataHandler", buffer.length + "--->" + mDataLength);
            // analyzeFile only calls this once the buffer holds 15+length+2 bytes, so the
            // condition holds there.
            if (buffer.length > mDataLength) {
                data = new String(Arrays.copyOfRange(buffer, 15, mDataLength + 15), UTF_8);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (mOnAnalyzeCompleteListener != null) {
            // The listener receives the JSON body as a string, with no decoding here.
            mOnAnalyzeCompleteListener.onAnalyzeComplete(timestamp, mDataLength, msgType, dataType, data);
        }
    }

    /**
     * 获取整包长度
     *
     * @throws Exception
     */
    private void analyzeDataLength() throws Exception {

        //除去包头的长度
        if (init && buffer.length >= 15) {
            //dataLength
            mDataLength = ByteUtils.byteToInt(Arrays.copyOfRange(buffer, 11, 15));
            // This waits until the header, the whole body and the 2-byte count are buffered. For
            // example, a 2-byte body needs at least 19 bytes.
            if (buffer.length - 15 - mDataLength >= 2) {
                analyzeFile();
            }
        }
    }

    private void analyzeFile() throws Exception {

        // Once this is set, later read calls go straight here, skipping the length check.
        isFileMsg = true;
        if (isInfoPart) { //解析信息段

            IOUtil.mkdirs(mPath);
            // The temp file is named from the current time and receives all files' bytes back to
            // back.
            tempName = System.currentTimeMillis() + ".temp";
            // "rws" writes both content and metadata to storage synchronously on every write.
            mRandomAccessFile = new RandomAccessFile(new File(mPath, tempName), "rws");
            //清空文件长度
            mRandomAccessFile.setLength(0);
            analyze();
            fileNumber = ByteUtils.byteToShort(Arrays.copyOfRange(buffer, 15 + mDataLength, 15 + mDataLength + 2));
            // Only the bytes after the count are kept, so the records start at index 0.
            buffer = Arrays.copyOfRange(buffer, 15 + mDataLength + 2, buffer.length);
            isInfoPart = false;
            isFileInfoPart = true;
            init = false;
        }

        if (isFileInfoPart) {//解析 文件名 文件长度
            // This waits until every record is buffered. For example, 3 files need 150 bytes.
            if (buffer.length >= fileNumber * 50) {
                for (int i = 0; i < fileNumber; i++) {
                    byte[] fileInformation = Arrays.copyOfRange(buffer, i * 50, (i + 1) * 50);
                    byte[] fileNameBytes = Arrays.copyOfRange(fileInformation, 0, 46);
                    byte[] fileLengthBytes = Arrays.copyOfRange(fileInformation, 46, 50);
                    try {
                        // trim removes the leading zero padding added by the sender.
                        String fileName = new String(fileNameBytes, UTF_8).trim();
                        // A name that resolves outside mPath throws an IOException, which is not
                        // caught below and reaches read's catch.
                        checkInPath(fileName);
                        int fileLength = ByteUtils.byteToInt(fileLengthBytes);
                        totalFileLength += fileLength;
                        map.put(fileName, fileLength);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                //文件部分
                buffer = Arrays.copyOfRange(buffer, fileNumber * 50, buffer.length);
                isFileInfoPart = false;
                isFileDataPart = true;
            }
        }

        //第三部分
        if (isFileDataPart) {
            //储存到Temp中
            IOUtil.mkdirs(mPath);
            // Everything buffered is appended. The message is complete when the temp length equals
            // the summed lengths, e.g. files of 30 and 12 bytes need 42.
            mRandomAccessFile.write(buffer);
            System.out.println(mRandomAccessFile.length());
            buffer = new byte[0];
            if (mRandomAccessFile.length() == totalFileLength) {
                mRandomAccessFile.close();
                // currPos walks the offsets. In that example, the first file takes 0–30 and the
                // second 30–42 of the temp file.
                int currPos = 0;
                Split split = new Split();
                for (Map.Entry<String, Integer> entry : map.entrySet()) {
                    IOUtil.mkdirs(mPath);
                    Split.SplitRunnable splitRunnable = split.init(currPos, entry.getValue(),
                            new File(mPath, entry.getKey()), new File(mPath, tempName),
                            map.size(), mOnAnalyzeCompleteListener, map.keySet());
                    // Each entry gets its own pool sized from map.size(). shutdown right after
                    // submitting still lets the queued runnable finish.
                    ThreadPoolExecutor threadPool = new ThreadPoolExecutor(map.size(),
                            map.size() * 3,
                            1,
                            TimeUnit.SECONDS,
                            new ArrayBlockingQueue<>(map.size() * 2));
                    threadPool.execute(splitRunnable);
                    threadPool.shutdown();

                    currPos += entry.getValue();
                }
                // Clearing this stage lets read see the message as complete and reset.
                isFileDataPart = false;
            }
        }
    }

    private void checkInPath(String fileName) throws IOException {
        // Canonical paths resolve ".." and links, so "../x" lands in mPath's parent and fails the
        // check. The trailing separator stops a sibling such as "bleFile2" from passing the prefix
        // test.
        String base = mPath.getCanonicalPath() + File.separator;
        String target = new File(mPath, fileName).getCanonicalPath();
        if (!target.startsWith(base)) {
            throw new IOException("Invalid file name: " + fileName);
        }
    }


}
