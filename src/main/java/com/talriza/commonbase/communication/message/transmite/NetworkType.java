package com.talriza.commonbase.communication.message.transmite;

/**
 * 网络类型 (wire type only; no member is read on this side)
 */
public class NetworkType {
}
