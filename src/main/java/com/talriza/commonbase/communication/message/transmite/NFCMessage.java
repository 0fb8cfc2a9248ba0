package com.talriza.commonbase.communication.message.transmite;

/**
 * NFC (wire type only; no member is read on this side)
 */
public class NFCMessage {
}
