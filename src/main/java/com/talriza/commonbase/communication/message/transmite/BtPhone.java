package com.talriza.commonbase.communication.message.transmite;

/**
 * 蓝牙电话 (wire type only; no member is read on this side)
 */
public class BtPhone {
}
