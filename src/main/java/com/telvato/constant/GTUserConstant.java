/*
 * Holds the result codes for account initialization, login, logout and exit, and the string keys
 * for player data sent to the game server.
 */
package com.telvato.constant;

/**
 * <pre>
 * 账号常量
 * </pre>
 */
public class GTUserConstant {



    public static final int INIT_SUCCESS = 0;
    public final static int INIT_FAIL = 1;
    public final static int INIT_NETWORK_ERROR = 2;
    public final static int INIT_GENERAL_CALLBACK = 3;

    /**
     * Login and logout share one number range: login uses 0 to 3 and 6, and logout uses 4 and 5,
     * so no code is used twice between them.
     */
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_TIMEOUT = 1;
    public static final int LOGIN_CANCEL = 2;
    public final static int LOGIN_FAIL = 3;
    public final static int LOGIN_CHECKSERVER = 6;

    public final static int LOGOUT_SUCCESS = 4;
    public final static int LOGOUT_FAIL = 5;

    /**
     * Exit codes start again at 0 and repeat the values of the init success and fail codes, so an
     * exit code only has meaning alongside the operation that returned it.
     */
    public final static int EXIT_SUCCESS = 0;
    public final static int EXIT_FAIL = 1;

    // gamtrees 服务器参数
    public final static String LOGIN_CHANNEL = "loginChannel";
    public final static String USERID = "userId";
    public final static String CHANNEL_TOKEN = "channelToken";
    public final static String ROLENAME = "roleName";
    public final static String ROLEID = "roleId";
    public final static String ROLELEVEL = "roleLevel";
    public final static String ZONEID = "zoneId";
    public final static String ZONENAME = "zoneName";
    public final static String DIAMOND = "diamond";

}
