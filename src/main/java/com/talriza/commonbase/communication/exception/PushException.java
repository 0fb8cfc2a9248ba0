/*
 * Checked exception that carries only a message string.
 */
package com.talriza.commonbase.communication.exception;

public class PushException extends Exception{
    public PushException(String exceptionContent) {
        super(exceptionContent);
    }
}
