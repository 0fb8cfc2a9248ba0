/*
 * Three distinct int message-kind codes: 0, 1 and 2.
 */
package com.talriza.commonbase.communication.message;

public interface MessageType {

    int REQUEST = 0;
    int RESPONSE = 1;
    int TRANSMISSION = 2;

}
