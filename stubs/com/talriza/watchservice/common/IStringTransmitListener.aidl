// Contract of the outside watch service app: a received message, its 6-character type header and JSON.
package com.talriza.watchservice.common;

interface IStringTransmitListener {
    void onReadData(String message);
}
