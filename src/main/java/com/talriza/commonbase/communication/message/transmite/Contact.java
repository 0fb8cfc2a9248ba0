package com.talriza.commonbase.communication.message.transmite;

/**
 * 联系人同步 (wire type only; no member is read on this side)
 */
public class Contact {
}
