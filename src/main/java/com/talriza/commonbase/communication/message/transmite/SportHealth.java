/*
 * A plain holder for a sport-health file message: an int file type, a name and a success flag,
 * with getters, setters and a toString for logging.
 */
package com.talriza.commonbase.communication.message.transmite;

/**
 * 运动健康文件: the file type (FileType), its name (the sport id) and the phone's acknowledgement
 */
public class SportHealth {
    private int fileType;
    private String name;
    /**
     * Defaults to false until set.
     */
    private boolean success;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "SportHealth{" + "fileType=" + fileType + ", name='" + name + '\'' + ", success=" + success + '}';
    }
}
