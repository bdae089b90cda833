/*
 * Declares the SDK's numeric request codes and a set of string names for device-code operations.
 * It extends DHConst, so the constants inherited from DHConst can also be reached through this
 * class.
 */
package com.dh;

import com.dh.framework.constant.DHConst;

public class DHSDKConst extends DHConst {
    //request-code
    public static final int REQ_LOGIN = 0X01;
    public static final int REQ_PAY = 0X02;
    public static final int REQ_LOGIN_OUT = 0X04;
    public static final int REQ_AD = 0X05;
    public static final int REQ_SHARE = 0X06;
    public static final int REQ_PUSH = 0x07;
    public static final int REQ_ROOM_TEAM = 0X08;
    public static final int REQ_ROOM_NATIONAL = 0X09;
    public static final int REQ_ROOM_QUIT = 0X0a;
    public static final int REQ_ROOM_UPDATE = 0X0b;
    public static final int REQ_ROOM_MEMBER = 0X0c;
    public static final int REQ_MESSAGE = 0X0d;
    public static final int REQ_TRANSLATION = 0X0e;
    public static final int REQ_VOICE_UPLOAD = 0X0f;
    public static final int REQ_VOICE_DOWNLOAD = 0X10;
    public static final int REQ_VOICE_PLAY = 0X11;
    public static final int REQ_VOICE_STT = 0X12;
    public static final int REQ_LIKE = 0X13;
    public static final int REQ_SKUS = 0X14;
    public static final int REQ_INVITE = 0X15;
    public static final int REQ_ADDICT = 0X16;
    public static final int REQ_LINK = 0X17;
    public static final int REQ_LINK_INFO = 0X18;
    public static final int REQ_AD_READY = 0X19;
    public static final int REQ_JAPAN_CHECK_DEVICE = 0X1a;
    public static final int REQ_JAPAN_BIND_DEVICE = 0X1b;
    public static final int REQ_JAPAN_SETTING_CODE = 0X1c;
    public static final int REQ_JAPAN_REQUEST_CODE = 0X1E;
    public static final int REQ_JAPAN_QUICK_LOGIN = 0X1D;
    public static final int REQ_ADDICT_CHEK_REAL = 0X1F;
    public static final int REQ_ADDICTED = 0X20;

    /**
     * String identifiers for the device-code operations (checking a binding, reading the current
     * code, setting a password, quick login and binding), kept next to the numeric request codes.
     */
    public static final String CheckDeviceCodeBind = "checkDeviceCodeBind";
    public static final String CurrentDeviceCode = "currentDeviceCode";
    public static final String DeviceCodeSetPwdWithDeviceCode = "deviceCodeSetPwdWithDeviceCode";
    public static final String DeviceCodeQuickLoginWithTarget = "deviceCodeQuickLoginWithTarget";
    public static final String BindDeviceCode = "bindDeviceCode";
}
