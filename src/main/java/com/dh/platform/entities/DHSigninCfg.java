/*
 * Collects sign-in and sign-up helpers: static checks that read an EditText, set an inline error
 * for the first rule broken and return whether the input passed; a password-strength test; and
 * handlers that map the "result" code of a server JSON reply to a localized toast. Each check
 * trims the input and tests its rules in a fixed order, so a field shows only one error at a time.
 * The fail handlers do nothing without a Context and fall back to a generic message when the reply
 * cannot be parsed. The last oauth value and pay type are kept in DHSPUtils storage under fixed
 * keys.
 */
package com.dh.platform.entities;

import android.content.Context;
import android.widget.EditText;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;

import java.util.Locale;

import org.json.JSONObject;

public class DHSigninCfg {

    public static final String NAME_PATTERN = "^[0-9a-zA-Z_.@]+$";
    public static final String EMAIL_PATTERN = "^([a-zA-Z0-9._-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,6}){1,2})$";
    /**
     * Both password checks reject input equal to this placeholder with dh_err_pwd_no_record.
     */
    public static final String DEFAULT_PWD = "******";
    /**
     * isPwdWeak treats any password that, once lowercased, appears as a substring of this string
     * as weak.
     */
    public static final String WEAK_PWD = "012345678909876543210qwertyuiopasdfghjklzxcvbnmabcdefghijklmnopqrstuvwxyz";

    public static final String TAG_SIGNIN_DIALOG = "dh_signin_dialog";
    public static final String TAG_HISTORY_DIALOG = "dh_history_dialog";
    public static final String TAG_SIGNUP_DIALOG = "dh_signup_dialog";
    public static final String TAG_WEB_DIALOG = "dh_web_dialog";
    public static final String TAG_CROSS_DIALOG = "dh_cross_dialog";

    public static final String TAG_SIGNIN_LINK_DIALOG = "dh_link_signin_dialog";
    public static final String TAG_SIGNUP_LINK_DIALOG = "dh_link_signup_dialog";


    /**
     * Codes matched by showSignupFail; err_account_is_taken shares -3 with err_token_expire, but
     * the two are read in different switches.
     */
    public static final int err_signup_params = -1;
    public static final int err_signup_pwd_inconsistent = -2;
    public static final int err_account_is_taken = -3;

    /**
     * Codes matched by showSigninFail; err_signin_guest_linked is read only by showQuickFail.
     */
    public static final int err_signin_params = 4;
    public static final int err_signin_captcha = 5;
    public static final int err_signin_captcha_timeout = 6;
    public static final int err_signin_name_pwd = 7;
    public static final int err_signin_guest_linked = 5;
    public static final int err_signin_app = 10;
    public static final int err_signin_name_format = 11;
    public static final int err_signin_session_timeout = 12;
    public static final int err_token_expire = -3;

    /**
     * 检测账号是否符合标准
     *
     * @param name
     * @return
     */
    public static boolean checkName(Context context, EditText name) {
        boolean checkSuccess = false;
        String inputStr = name.getText().toString().trim();
        if (DHTextUtils.isEmpty(inputStr)) {
            name.setError(DHResourceUtils.getString("dh_err_input_empty", context));
        } else if (DHTextUtils.isNum(inputStr)) {
            name.setError(DHResourceUtils.getString("dh_err_name_num", context));
        } else {
            checkSuccess = true;
        }
        return checkSuccess;
    }

    /**
     * 检测密码是否符合标准
     *
     * @param name
     * @param pwd
     * @return
     */
    public static boolean checkPwd(Context context, EditText name, EditText pwd) {
        boolean checkSuccess = false;
        String inputStr = pwd.getText().toString().trim();
        if (DHTextUtils.isEmpty(inputStr)) {
            pwd.setError(DHResourceUtils.getString("dh_err_input_empty", context));
        } else if (DEFAULT_PWD.equals(inputStr)) {
            pwd.setError(DHResourceUtils.getString("dh_err_pwd_no_record", context));
        } else if (inputStr.length() < 6 || inputStr.length() > 20) {
            pwd.setError(DHResourceUtils.getString("dh_err_pwd_length", context));
        } else {
            checkSuccess = true;
        }
        return checkSuccess;
    }

    /**
     * 检测用户名是否合法
     *
     * @param name
     * @return
     */
    public static boolean checkSignupName(Context context, EditText name) {
        boolean checkSuccess = false;
        String inputStr = name.getText().toString().trim();
        if (DHTextUtils.isEmpty(inputStr)) {
            name.setError(DHResourceUtils.getString("dh_err_input_empty", context));
        } else if (inputStr.length() < 6 || inputStr.length() > 20) {
            name.setError(DHResourceUtils.getString("dh_err_name_length", context));
        } else if (!DHTextUtils.isPattern(inputStr, NAME_PATTERN)) {
            name.setError(DHResourceUtils.getString("dh_err_name_letter_num_underline", context));
        } else if (DHTextUtils.isNum(inputStr)) {
            name.setError(DHResourceUtils.getString("dh_err_name_num", context));
        } else if (DHTextUtils.equalStr(inputStr)) {
            // This rejects a name, but it reuses the weak-password message resource.
            name.setError(DHResourceUtils.getString("dh_err_pwd_weak", context));
        } else {
            checkSuccess = true;
        }
        return checkSuccess;
    }

    /**
     * 检测邮件正确性
     *
     * @param email
     * @return
     */
    public static boolean checkSignupEmail(Context context, EditText email) {
        boolean checkSuccess = false;
        String inputStr = email.getText().toString().trim();
        if (DHTextUtils.isEmpty(inputStr)) {
            email.setError(DHResourceUtils.getString("dh_err_input_empty", context));
        } else if (!DHTextUtils.isPattern(inputStr, EMAIL_PATTERN)) {
            email.setError(DHResourceUtils.getString("dh_err_invalid_email", context));
        } else {
            checkSuccess = true;
        }
        return checkSuccess;
    }

    /**
     * 检测密码正确性
     *
     * @param name
     * @param pwd
     * @return
     */
    public static boolean checkSignupPwd(Context context, EditText name, EditText pwd) {
        boolean checkSuccess = false;
        String inputStr = pwd.getText().toString().trim();
        if (DHTextUtils.isEmpty(inputStr)) {
            pwd.setError(DHResourceUtils.getString("dh_err_input_empty", context));
        } else if (DEFAULT_PWD.equals(inputStr)) {
            pwd.setError(DHResourceUtils.getString("dh_err_pwd_no_record", context));
        } else if (inputStr.length() < 6 || inputStr.length() > 20) {
            pwd.setError(DHResourceUtils.getString("dh_err_pwd_length", context));
        } else if (DHTextUtils.equalStr(inputStr)) {
            pwd.setError(DHResourceUtils.getString("dh_err_pwd_weak", context));
        } else {
            checkSuccess = true;
        }

        return checkSuccess;
    }

    /**
     * 密码强度提示
     *
     * @param name
     * @param pwd
     * @return
     */
    public static boolean isPwdWeak(String name, String pwd) {
        // The tests short-circuit from left to right, so an empty pwd returns true before name is
        // read; otherwise name must be non-null. Lowercasing with Locale.ENGLISH keeps the
        // comparison the same on every device locale, so "QWERTY" becomes "qwerty", is found
        // inside WEAK_PWD and counts as weak, as does "4567".
        if (DHTextUtils.isEmpty(pwd) || name.contains(pwd) || WEAK_PWD.contains(pwd.toLowerCase(Locale.ENGLISH)) || DHTextUtils.equalStr(pwd)) {
            return true;
        }
        return false;
    }

    /**
     * 登录失败
     */
    public static void showSigninFail(Context context, String data) {
        // When the reply does not parse, jobj is null, the switch is skipped and errMsg stays
        // empty.
        JSONObject jobj = DHJsonUtils.fromJson(data);
        String errMsg = "";
        if (context != null) {
            if (jobj != null) {
                // optInt returns 0 when "result" is missing or not a number, and 0 falls to the
                // default branch, so {"result":7} shows dh_err_name_pwd and {} shows
                // dh_err_server_busy.
                int result = jobj.optInt("result");
                switch (result) {
                    case err_signin_params:
                        errMsg = DHResourceUtils.getString("dh_err_params", context);
                        break;
                    case err_signin_captcha:
                        errMsg = DHResourceUtils.getString("dh_err_captcha", context);
                        break;
                    case err_signin_captcha_timeout:
                        errMsg = DHResourceUtils.getString("dh_err_captcha_timeout", context);
                        break;
                    case err_signin_name_pwd:
                        errMsg = DHResourceUtils.getString("dh_err_name_pwd", context);
                        break;
                    case err_signin_app:
                        errMsg = DHResourceUtils.getString("dh_err_app", context);
                        break;
                    case err_signin_name_format:
                        errMsg = DHResourceUtils.getString("dh_err_name_format", context);
                        break;
                    case err_signin_session_timeout:
                        errMsg = DHResourceUtils.getString("dh_err_session_timeout", context);
                        break;
                    case err_token_expire:
                        errMsg = DHResourceUtils.getString("dh_err_token_expire", context);
                        break;
                    default:
                        errMsg = DHResourceUtils.getString("dh_err_server_busy", context);
                }
            }
            // When the reply parsed, this fallback is reached only if the resource lookup gave an
            // empty string.
            if (DHTextUtils.isEmpty(errMsg)) {
                errMsg = DHResourceUtils.getString("dh_err_signin_fail", context);
            }
            DHUIHelper.ShowToast(context, errMsg);
        }
    }

    /**
     * guest login failed
     *
     * @param data
     */
    public static void showQuickFail(Context context, String data) {
        JSONObject jObj = DHJsonUtils.fromJson(data);
        String errMsg = "";
        if (context != null) {
            if (jObj != null) {
                int result = jObj.optInt("result");
                // Only code 5 gets a specific message; every other parsed code, including a
                // missing one (0), shows dh_err_server_busy.
                if (result == err_signin_guest_linked) {
                    errMsg = DHResourceUtils.getString("dh_err_signin_guest_linked", context);
                } else {
                    errMsg = DHResourceUtils.getString("dh_err_server_busy", context);
                }
            }
            if (DHTextUtils.isEmpty(errMsg)) {
                errMsg = DHResourceUtils.getString("dh_err_signin_fail", context);
            }
            DHUIHelper.ShowToast(context, errMsg);
        }
    }

    /**
     * 注册失败
     *
     * @param data
     */
    public static void showSignupFail(Context context, String data) {
        JSONObject jobj = DHJsonUtils.fromJson(data);
        String errMsg = "";
        if (context != null) {
            if (jobj != null) {
                int result = jobj.optInt("result");
                // This handles the three negative sign-up codes; any other code, including 0, maps
                // to dh_err_server_busy.
                switch (result) {
                    case err_signup_params:
                        errMsg = DHResourceUtils.getString("dh_err_params", context);
                        break;
                    case err_signup_pwd_inconsistent:
                        errMsg = DHResourceUtils.getString("dh_err_pwd_inconsistent", context);
                        break;
                    case err_account_is_taken:
                        errMsg = DHResourceUtils.getString("dh_err_account_is_taken", context);
                        break;
                    default:
                        errMsg = DHResourceUtils.getString("dh_err_server_busy", context);
                }
            }
            if (DHTextUtils.isEmpty(errMsg)) {
                errMsg = DHResourceUtils.getString("dh_err_signup_fail", context);
            }
            DHUIHelper.ShowToast(context, errMsg);
        }
    }

    public static void showLinkSingninFail(Context context, String data) {
        JSONObject jobj = DHJsonUtils.fromJson(data);
        String errMsg = "";
        if (context != null) {
            if (jobj != null) {
                int result = jobj.optInt("result");
                // Unlike the handlers above, this switch stores resource names and resolves them
                // once after the switch. It matches literal codes rather than the class constants;
                // for example, 3 maps to dh_err_name_pwd.
                switch (result) {
                    case 13:
                        errMsg = "dh_err_link_to_max";
                        break;
                    case 12:
                        errMsg = "dh_err_link_has_linked";
                        break;
                    case 11:
                        errMsg = "dh_err_link_guest";
                        break;
                    case 9:
                        errMsg = "dh_err_link";
                        break;
                    case 7:
                        errMsg = "dh_err_link_has_created";
                        break;
                    case 8:
                        errMsg = "dh_err_link_not_login";
                        break;
                    case 3:
                        errMsg = "dh_err_name_pwd";
                        break;
                    default:
                }
            }

            // An unknown code or an unparsed reply leaves errMsg empty, so the generic dh_err_link
            // message is shown.
            if (DHTextUtils.isEmpty(errMsg)) {
                errMsg = "dh_err_link";
            }
            errMsg = DHResourceUtils.getString(errMsg, context);
            DHUIHelper.ShowToast(context, errMsg);
        }
    }

    public static void showLinkSignupFail(Context context, String data) {
        JSONObject jobj = DHJsonUtils.fromJson(data);
        String errMsg = "";
        if (context != null) {
            if (jobj != null) {
                int result = jobj.optInt("result");
                // This covers the positive link codes and the negative sign-up codes; an unlisted
                // code such as 9 falls through to dh_err_link here, although the sign-in variant
                // maps 9 explicitly.
                switch (result) {
                    case 13:
                        errMsg = "dh_err_link_to_max";
                        break;
                    case 12:
                        errMsg = "dh_err_link_has_linked";
                        break;
                    case 11:
                        errMsg = "dh_err_link_guest";
                        break;
                    case 8:
                        errMsg = "dh_err_link_not_login";
                        break;
                    case 7:
                        errMsg = "dh_err_link_has_created";
                        break;
                    case -1:
                        errMsg = "dh_err_params";
                        break;
                    case -2:
                        errMsg = "dh_err_pwd_inconsistent";
                        break;
                    case -3:
                        errMsg = "dh_err_account_is_taken";
                        break;
                    case -8:
                        errMsg = "dh_err_server_busy";
                        break;
                    default:
                }
            }
            if (DHTextUtils.isEmpty(errMsg)) {
                errMsg = "dh_err_link";
            }
            errMsg = DHResourceUtils.getString(errMsg, context);
            DHUIHelper.ShowToast(context, errMsg);
        }

    }

    /**
     * 保存oauth返回结果
     *
     * @param value
     */
    public static void saveOauthValue(Context context, String value) {
        // The value is stored under the key "oauthValue", the same key queryOauthValue reads.
        DHSPUtils.getInstance(context).setString("oauthValue", value);
    }

    /**
     * 获取存在的oauth
     *
     * @return
     */
    public static String queryOauthValue(Context context) {
        // Returns "" when no value has been saved.
        return DHSPUtils.getInstance(context).getString("oauthValue", "");
    }

    public static void savePayType(Context context, String payType) {
        // Stored under "payType", which queryPayType reads back with "" as the default.
        DHSPUtils.getInstance(context).setString("payType", payType);
    }

    public static String queryPayType(Context context) {
        return DHSPUtils.getInstance(context).getString("payType", "");
    }
}
