package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's database exception (xUtils 2 is not served).
 */
public class DbException extends Exception {
    /**
     * Only a cause; xUtils's DbException also takes a message.
     */
    public DbException(Throwable cause) {
        super(cause);
    }
}
