/*
 * Extends DHSDKConst with integer result codes and message strings, so callers reach both sets of
 * constants through the PlatformConstants name. The codes run from -1 to 4, plus 99, and the
 * messages are plain text. Further strings name the login types.
 */
package com.dh.platform.constants;

import com.dh.DHSDKConst;

public class PlatformConstants extends DHSDKConst {

	/**
	 * Each CODE_ name spells out its value; they are declared out of numeric order.
	 */
	public static final int CODE_THREE = 3;
	public static final int CODE_FOUR = 4;
	public static final String MSG_INIT_OK = "init ok";
	public static final String MSG_INIT_FAIL = "init fail";
	public static final String MSG_LOGIN_NULL = "login null";
	public static final String MSG_NET_NULL = "net null";

	public static final int CODE_TWO = 2;
	/**
	 * This is the only message here in Chinese; it says the recharge system has been closed.
	 */
	public static final String MSG_RECHARGE_CLOSED = "充值系统已关闭";

	public static final String MSG_FAIL_INIT_PLATFORM = "fail to init platform";

	public static final String MSG_FAIL_GET_PAY_INFO = "fail to get pay info";

	public static final String MSG_PAY_INFO_INCOMPLETE = "pay info incomplete";

	public static final String MSG_OPERATION_SUCCESS = "operation successed";

	/**
	 * Unlike most messages here, this one and the next use underscores in their text, so copy them
	 * exactly when matching on them.
	 */
	public static final String MSG_OPERATION_FAILED = "operation_failed";

	public static final String MSG_OPERATION_COMPLETE = "operation_complete";

	public static final String MSG_USER_CANCEL = "user cancel";

	public static final String MSG_USER_CLOSE = "user close";

	/**
	 * The login dialog's success check uses a literal 0, the same value as this constant, so both
	 * must change together.
	 */
	public static final int CODE_ZERO = 0; // 成功

	public static final int CODE_MINUS_ONE = -1;

	public static final int CODE_ONE = 1;

	public static final String MSG_LOAD_CONFIG_SUCCESS = "load config success";

	public static final String MSG_LOAD_CONFIG_FAILED = "load config failed";

	public static final String MSG_RESTORE_CONFIG_SUCCESS = "restore config success";

	/**
	 * Each login type value is its constant name after LOGIN_TYPE_ in mixed case, prefixed with
	 * "LoginType_", for example QUICK_TJL giving "LoginType_Quick_Tjl".
	 */
	public static final String LOGIN_TYPE_COMMON = "LoginType_Common";

	public static final String LOGIN_TYPE_REG = "LoginType_Reg";

	public static final String LOGIN_TYPE_QUICK_TJL = "LoginType_Quick_Tjl";

	public static final String LOGIN_TYPE_QUICK_VISITOR = "LoginType_Quick_Visitor";

	public static final String LOGIN_TYPE_QUICK_HISTORY = "LoginType_Quick_History";

	public static final String LOGIN_TYPE_BINDING = "LoginType_Binding";

	public static final String LOGIN_TYPE_KD = "LoginType_Kd";

	public static final String MSG_PAY_ERROR = "PAY ERROY";

	public static final String MSG_PAY_USER_EXIT = "PAY USER EXIT";

	public static final String MSG_LOGOUT_SUCCESS = "login out success!";

	public static final String MSG_LOGOUT_FAILED = "login out failed!";

	/**
	 * The only code outside the -1 to 4 range.
	 */
	public static final int CODE_NINETY_NINE = 99;

}
