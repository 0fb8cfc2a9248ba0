package com.talriza.commonbase.communication.message.transmite;

/**
 * 手机定位 (wire type only; no member is read on this side)
 */
public class LocationMessage {
}
