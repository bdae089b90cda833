/*
 * Checks sign-in and sign-up input in EditText fields, turns server reply codes into toast
 * messages, and stores two strings in shared preferences. Each check method trims the field text,
 * applies its rules in a fixed order, sets a localized error on the field for the first rule that
 * fails and returns false. Each fail method parses the reply, reads its "result" code, picks a
 * resource string, uses a fallback string when none was picked, and shows it as a toast. The fail
 * methods do nothing when ctx is null.
 */
package com.dh.platform.channel.dh;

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

    public static final String TAG_SIGNIN_DIALOG = "dh_signin_dialog";
    public static final String TAG_SIGNUP_DIALOG = "dh_signup_dialog";
    public static final String TAG_CROSS_DIALOG = "dh_cross_dialog";
    public static final String TAG_WEB_DIALOG = "dh_web_dialog";
    public static final String TAG_HISTORY_DIALOG = "dh_history_dialog";
    public static final String TAG_SIGNIN_LINK_DIALOG = "dh_link_signin_dialog";
    public static final String TAG_SIGNUP_LINK_DIALOG = "dh_link_signup_dialog";

    public static final String EMAIL_PATTERN = "^([a-zA-Z0-9._-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,6}){1,2})$";
    /**
     * Only ASCII letters, digits, '_', '.' and '@', at least one character; checkSignupName tests
     * against it.
     */
    public static final String NAME_PATTERN = "^[0-9a-zA-Z_.@]+$";
    /**
     * A password equal to this is rejected by checkPwd and checkSignupPwd with the "no record"
     * error, so six asterisks in the field never pass as a real password.
     */
    public static final String DEFAULT_PWD = "******";
    /**
     * isPwdWeak counts a lowercased password as weak when it is a run inside this string, e.g.
     * "123456", "98765", "qwerty" or "abcdef".
     */
    public static final String WEAK_PWD = "012345678909876543210qwertyuiopasdfghjklzxcvbnmabcdefghijklmnopqrstuvwxyz";

    // 注册出错提示
    public static final int err_signup_params = -1;// 提交参数有误
    public static final int err_signup_pwd_inconsistent = -2;// 两次密码输入不一致
    /**
     * Also means "account taken": showSignupFail maps -3 to "dh_err_account_is_taken", while
     * showSigninFail maps the same -3 to "dh_err_token_expire".
     */
    public static final int err_token_expire = -3;// 账号已被占用


//  登录出错提示
    public static final int err_signin_params = 4;// 参数错误
    /**
     * Shares the value 5 with err_signin_guest_linked; only showSigninFail reads 5 as a captcha
     * error, and showQuickFail reads it as a linked guest.
     */
    public static final int err_signin_captcha =5; // 验证码不正确
    public static final int err_signin_captcha_timeout =6; // 验证码失效
    public static final int err_signin_name_pwd =7; // 用户名或密码错误
    public static final int err_signin_app =10; // app 不一致
    public static final int err_signin_name_format =11; // 用户名格式错误
    public static final int err_signin_session_timeout =12; // 会话超时

    // 绑定账号出错
    public static final int err_account_is_taken = -3;
    public static final int err_signin_guest_linked = 5;


    /**
     * Sign-in name check: rejects an empty name, then one that DHTextUtils.isNum accepts. There is
     * no length or pattern rule, unlike checkSignupName.
     */
    public static boolean checkName(Context ctx, EditText et_name) {
        boolean isCorrect = false;

        String name = et_name.getText().toString().trim();
        if (DHTextUtils.isEmpty(name)) {
            et_name.setError(DHResourceUtils.getString("dh_err_input_empty", ctx));
        } else if (DHTextUtils.isNum(name)) {
            et_name.setError(DHResourceUtils.getString("dh_err_name_num", ctx));
        } else {
            isCorrect = true;
        }
        return isCorrect;
    }

    /**
     * Order is empty, placeholder, then length: after trimming, 6 to 20 characters inclusive pass,
     * so 5 or 21 characters get the length error.
     */
    public static boolean checkPwd(Context ctx, EditText et_name, EditText et_pwd) {
        boolean isCorrect = false;

        String pwd = et_pwd.getText().toString().trim();
        if (DHTextUtils.isEmpty(pwd)) {
            et_pwd.setError(DHResourceUtils.getString("dh_err_input_empty", ctx));
        } else if (DEFAULT_PWD.equals(pwd)) {
            et_pwd.setError(DHResourceUtils.getString("dh_err_pwd_no_record", ctx));
        } else if (pwd.length()<6||pwd.length()>20) {
            et_pwd.setError(DHResourceUtils.getString("dh_err_pwd_length", ctx));
        }else{
            isCorrect = true;
        }
        return isCorrect;
    }

    /**
     * The rules run in order and only the first failure is shown. For example, "a b" gets the
     * length error rather than the pattern error, and a 6-character name with a space gets the
     * pattern error.
     */
    public static boolean checkSignupName(Context ctx, EditText et_name) {
        boolean isCorrect = false;

        String name = et_name.getText().toString().trim();
        if (DHTextUtils.isEmpty(name)) {
            et_name.setError(DHResourceUtils.getString("dh_err_input_empty", ctx));
        }else if(name.length()<6||name.length()>20){
            et_name.setError(DHResourceUtils.getString("dh_err_name_length", ctx));
        } else if (!DHTextUtils.isPattern(name, NAME_PATTERN)) {
            et_name.setError(DHResourceUtils.getString("dh_err_name_letter_num_underline", ctx));
        } else if (DHTextUtils.isNum(name)) {
            et_name.setError(DHResourceUtils.getString("dh_err_name_num", ctx));
        } else if (DHTextUtils.equalStr(name)) {
            et_name.setError(DHResourceUtils.getString("dh_err_pwd_weak", ctx));
        }else {
            isCorrect = true;
        }
        return isCorrect;
    }

    /**
     * Same rules as checkPwd, plus a final DHTextUtils.equalStr check that reports the
     * weak-password error.
     */
    public static boolean checkSignupPwd(Context ctx, EditText et_name, EditText et_pwd) {
        boolean isCorrect = false;

        String pwd = et_pwd.getText().toString().trim();
        if (DHTextUtils.isEmpty(pwd)) {
            et_pwd.setError(DHResourceUtils.getString("dh_err_input_empty", ctx));
        } else if (DEFAULT_PWD.equals(pwd)) {
            et_pwd.setError(DHResourceUtils.getString("dh_err_pwd_no_record", ctx));
        } else if (pwd.length()<6||pwd.length()>20) {
            et_pwd.setError(DHResourceUtils.getString("dh_err_pwd_length", ctx));
        }else if(DHTextUtils.equalStr(pwd)){
            et_pwd.setError(DHResourceUtils.getString("dh_err_pwd_weak", ctx));
        }else{
            isCorrect = true;
        }
        return isCorrect;
    }

    /**
     * mName must not be null, because contains is called on it. Example: name "player01" with
     * password "player" is weak through the case-sensitive name check, and "ABCDEF" is weak
     * because "abcdef" lies inside WEAK_PWD.
     */
    public static boolean isPwdWeak(String mName, String mPwd) {
        if (DHTextUtils.isEmpty(mPwd)) {
            return true;
        } else if (mName.contains(mPwd)) {// 用户名包含密码
            return true;
        } else if (WEAK_PWD.contains(mPwd.toLowerCase(Locale.ENGLISH))) {// 连续数字或按键顺序字母
            return true;
        } else if (DHTextUtils.equalStr(mPwd)) {
            return true;
        }
        return false;
    }


    /**
     * Example: {"result":7} shows "dh_err_name_pwd". optInt gives 0 when "result" is missing or
     * not a number, so such a reply falls to the server-busy text.
     */
    public static void showSigninFail(Context ctx, String data) {
        JSONObject jobj = DHJsonUtils.fromJson(data);
        String errMsg = "";
        if (ctx != null) {
            if (jobj != null) {
                int result = jobj.optInt("result");
                switch (result) {
                    case err_token_expire:
                        errMsg = DHResourceUtils.getString("dh_err_token_expire", ctx);
                        break;
                    case err_signin_params:
                        errMsg = DHResourceUtils.getString("dh_err_params", ctx);
                        break;
                    case err_signin_captcha:
                        errMsg = DHResourceUtils.getString("dh_err_captcha", ctx);
                        break;
                    case err_signin_captcha_timeout:
                        errMsg = DHResourceUtils.getString("dh_err_captcha_timeout", ctx);
                        break;
                    case err_signin_name_pwd:
                        errMsg = DHResourceUtils.getString("dh_err_name_pwd", ctx);
                        break;
                    case err_signin_app:
                        errMsg = DHResourceUtils.getString("dh_err_app", ctx);
                        break;
                    case err_signin_name_format:
                        errMsg = DHResourceUtils.getString("dh_err_name_format", ctx);
                        break;
                    case err_signin_session_timeout:
                        errMsg = DHResourceUtils.getString("dh_err_session_timeout", ctx);
                        break;

                    default:
                        errMsg = DHResourceUtils.getString("dh_err_server_busy", ctx);
                        break;
                }
            }
            // Reached with an empty message when fromJson gave null or the looked-up resource was
            // empty; the generic sign-in failure is shown instead.
            if (DHTextUtils.isEmpty(errMsg)) {
                errMsg = DHResourceUtils.getString("dh_err_signin_fail", ctx);
            }
            DHUIHelper.ShowToast(ctx, errMsg);
        }
    }
    /**
     * Only code 5 gets its own message here. Every other code, including a missing one read as 0,
     * shows server busy.
     */
    public static void showQuickFail(Context ctx, String data) {
        JSONObject jObj = DHJsonUtils.fromJson(data);
        String errMsg = "";
        if (ctx != null) {
            if (jObj != null) {
               int result = jObj.optInt("result");//返回码
                if (result == err_signin_guest_linked){
                    errMsg = DHResourceUtils.getString("dh_err_signin_guest_linked", ctx);
                }else{
                    errMsg = DHResourceUtils.getString("dh_err_server_busy", ctx);
                }
            }
            if (DHTextUtils.isEmpty(errMsg)) {
                errMsg = DHResourceUtils.getString("dh_err_signin_fail", ctx);
            }
            DHUIHelper.ShowToast(ctx, errMsg);
        }
    }

    /**
     * Only -1, -2 and -3 are told apart; any other code shows server busy, and an unparsed reply
     * shows the generic sign-up failure.
     */
    public static void showSignupFail(Context ctx, String data) {
        JSONObject jobj = DHJsonUtils.fromJson(data);
        String errMsg = "";
        if (ctx != null) {
            if (jobj != null) {
                int result = jobj.optInt("result");
                switch (result) {
                    case err_signup_params:
                        errMsg = DHResourceUtils.getString("dh_err_params", ctx);
                        break;
                    case err_signup_pwd_inconsistent:
                        errMsg = DHResourceUtils.getString("dh_err_pwd_inconsistent", ctx);
                        break;
                    case err_token_expire:
                        errMsg = DHResourceUtils.getString("dh_err_account_is_taken", ctx);
                        break;
                    default:
                        errMsg = DHResourceUtils.getString("dh_err_server_busy", ctx);
                        break;
                }
            }
            if (DHTextUtils.isEmpty(errMsg)) {
                errMsg = DHResourceUtils.getString("dh_err_signup_fail", ctx);
            }
            DHUIHelper.ShowToast(ctx, errMsg);
        }
    }

    /**
     * Unlike the methods above, the cases store resource key names and resolve them once at the
     * end. The literal codes follow the link reply, not the sign-in constants: here 7 means the
     * link already exists. Example: {"result":13} shows "dh_err_link_to_max".
     */
    public static void showLinkSingninFail(Context ctx, String data) {
        JSONObject jobj = DHJsonUtils.fromJson(data);
        if (ctx != null) {
            String errMsg = "";
            if (jobj != null) {
                int result = jobj.optInt("result");
                switch (result) {
                    case 3:
                        errMsg = "dh_err_name_pwd";
                        break;
                    case 7:
                        errMsg = "dh_err_link_has_created";
                        break;
                    case 8:
                        errMsg = "dh_err_link_not_login";
                        break;
                    case 9:
                        errMsg = "dh_err_link";
                        break;
                    case 11:
                        errMsg = "dh_err_link_guest";
                        break;
                    case 12:
                        errMsg = "dh_err_link_has_linked";
                        break;
                    case 13:
                        errMsg = "dh_err_link_to_max";
                        break;
                    default:
                        break;
                }
            }
            // Unmatched codes, 0 and unparsed replies all land here and show the general link
            // error.
            if (DHTextUtils.isEmpty(errMsg)) {
                errMsg = "dh_err_link";
            }
            errMsg = DHResourceUtils.getString(errMsg, ctx);
            DHUIHelper.ShowToast(ctx, errMsg);
        }
    }
    /**
     * Mixes the sign-up codes -1 to -3 with the link codes; -8 is mapped to server busy, and any
     * other code falls back to "dh_err_link".
     */
    public static void showLinkSignupFail(Context ctx, String data) {
        JSONObject jobj = DHJsonUtils.fromJson(data);
        if (ctx != null) {
            String errMsg = "";
            if (jobj != null) {
                int result = jobj.optInt("result");
                switch (result) {
                    case -3:
                        errMsg = "dh_err_account_is_taken";
                        break;
                    case -2:
                        errMsg = "dh_err_pwd_inconsistent";
                        break;
                    case -1:
                        errMsg = "dh_err_params";
                        break;
                    case 7:
                        errMsg = "dh_err_link_has_created";
                        break;
                    case 8:
                        errMsg = "dh_err_link_not_login";
                        break;
                    case -8:
                        errMsg = "dh_err_server_busy";
                        break;
                    case 11:
                        errMsg = "dh_err_link_guest";
                        break;
                    case 12:
                        errMsg = "dh_err_link_has_linked";
                        break;
                    case 13:
                        errMsg = "dh_err_link_to_max";
                        break;
                    default:
                        break;
                }
            }
            if (DHTextUtils.isEmpty(errMsg)) {
                errMsg = "dh_err_link";
            }
            errMsg = DHResourceUtils.getString(errMsg, ctx);
            DHUIHelper.ShowToast(ctx, errMsg);
        }
    }

    /**
     * Stored under the key "oauthValue"; a later save overwrites it.
     */
    public static void saveOauthValue(Context ctx, String oauthValue) {
        DHSPUtils.getInstance(ctx).setString("oauthValue", oauthValue);
    }

    /**
     * Returns "" when nothing has been saved.
     */
    public static String queryOauthValue(Context ctx) {
        return DHSPUtils.getInstance(ctx).getString("oauthValue", "");
    }

    /**
     * Stored under the key "payType"; a later save overwrites it.
     */
    public static void savePayType(Context ctx, String payType) {
        DHSPUtils.getInstance(ctx).setString("payType", payType);
    }

    /**
     * Returns "" when nothing has been saved.
     */
    public static String queryPayType(Context ctx) {
        return DHSPUtils.getInstance(ctx).getString("payType", "");
    }
}
