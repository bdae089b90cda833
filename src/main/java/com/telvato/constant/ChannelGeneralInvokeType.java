/*
 * Integer codes for special channel functions, such as opening the user center, Facebook sharing,
 * real-name checks and Lebian update steps. They are numbered 1 to 17 in declaration order.
 */
package com.telvato.constant;

/**
 * 渠道部分特殊功能枚举类
 *
 */
public class ChannelGeneralInvokeType {

    /**
     * Codes start at 1, and each later constant is one higher than the one before it, so 0 is not
     * a valid function code.
     */
    public static final int OpenUserCenter = 1;
    public static final int OpenFacebook  = 2;
    public static final int ShareFacebook = 3;
    public static final int ShareFacebookSuccess = 4;
    public static final int DeviceActive = 5;
    public static final int LeadToComment = 6;
    public static final int ThirdGDPay = 7;
    public static int RealName = 8;
    public static int AmberCustomized = 9;
    public static int AmberVIPGrade = 10;
    public static int StartOppoGameCenter = 11;
    public static int AccountType = 12;                     //账号类型
    public static int ShowBindAccount = 13;
    public static int ShowCustomService = 14;
    public static int LebianUpdate = 15;
    public static int LebianUpdateFinish = 16;
    public static int LebianDownloadFullRes = 17;


}
