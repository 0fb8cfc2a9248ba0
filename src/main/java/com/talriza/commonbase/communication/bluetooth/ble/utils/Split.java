/*
 * Copies byte ranges of a source file into separate part files, one runnable per range, and after
 * the expected number of ranges have finished it hands the name set to a listener and deletes the
 * source. init stores the listener, source file and names on the shared Split and returns a
 * SplitRunnable for one range. Each runnable, after writing its range, calls increase, which
 * counts completions under the Split's lock. All runnables of one batch must come from the same
 * Split and carry the same total, since that total is compared with the shared counter.
 */
package com.talriza.commonbase.communication.bluetooth.ble.utils;

import com.talriza.commonbase.communication.bluetooth.ble.listener.OnAnalyzeCompleteListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

//将源文件按位置和长度切分成多个分割文件，全部切分完成后回调并删除源文件。
class Split {


    private int finishedCuts;

    private OnAnalyzeCompleteListener mAnalyzeCompleteListener;

    private File mTempFile;

    private Set<String> mFileNames;

    public SplitRunnable init(int currPos, Integer bytesSize, File splitFile, File tempFile, int num,
                              OnAnalyzeCompleteListener onAnalyzeCompleteListener, Set<String> fileNames) {
        mTempFile = tempFile;
        // Copied, so later changes to the caller's set do not alter what the listener receives;
        // each init call replaces these shared values.
        mFileNames = new HashSet<>(fileNames);
        mAnalyzeCompleteListener = onAnalyzeCompleteListener;
        return new SplitRunnable(currPos, bytesSize, splitFile, tempFile, num);
    }

    class SplitRunnable implements Runnable {

        private int startPos;    //开始位置
        private int byteSize;   //要读取的字节数

        private File partFile; //分割后文件
        private File originFile; //源文件
        private int fileNum;

        SplitRunnable(int startPos, int byteSize, File partFile, File originFile, int fileNum) {
            this.startPos = startPos;
            this.byteSize = byteSize;
            this.partFile = partFile;
            this.originFile = originFile;
            this.fileNum = fileNum;
        }


        @Override
        public void run() {


            try (RandomAccessFile rFile = new RandomAccessFile(originFile, "r");
                 RandomAccessFile wFile = new RandomAccessFile(partFile, "rws")) {
                //换算并申请相关单位的内存，任意时刻只会读写1M数据。
                byte[] buffer = new byte[1024 * 1024];
                //每次读 1M，读time次
                int time = byteSize / buffer.length;
                //最后一次读remain字节
                int remain = byteSize % buffer.length;
                rFile.seek(startPos);
                // Example: for a byteSize of 2,621,440, the loop copies two full 1,048,576-byte
                // blocks and the remain step copies the last 524,288.
                for (int i = 0; i < time; i++) {
                    int length = rFile.read(buffer, 0, buffer.length);
                    wFile.write(buffer, 0, length);
                }
                if (remain != 0) {
                    int length = rFile.read(buffer, 0, remain);
                    wFile.write(buffer, 0, length);
                }

                // Only reached when the whole range was written; a range that throws is never
                // counted, so its batch never reports.
                increase(fileNum);

            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    private synchronized void increase(int fileNum) {
        finishedCuts += 1;
        // Example: with fileNum 3, the third finished runnable fires the callback and the delete,
        // and the reset lets the Split count a new batch.
        if (finishedCuts == fileNum) {

            if (mAnalyzeCompleteListener != null) {
                mAnalyzeCompleteListener.onReceiveFile(mFileNames);
            }

            if (mTempFile.exists()) {
                mTempFile.delete();
            }
            finishedCuts = 0;

        }
    }

}
