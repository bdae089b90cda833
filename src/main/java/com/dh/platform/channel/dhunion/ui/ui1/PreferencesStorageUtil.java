/*
 * Keeps the last used login type as an int in the private preferences file "uiType1". The sign-in
 * dialog writes it after a successful login and reads it to choose the guest button image.
 */
package com.dh.platform.channel.dhunion.ui.ui1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesStorageUtil {
    private static SharedPreferences sSharedPref = null;
    private static final String PREFERENCES_NAME = "uiType1";
    private static final String LOGIN_TYPE = "loginType";

    /**
     * Values stored under "loginType"; 0 means nothing has been stored yet.
     */
    static int TYPE_QUEST = 1;
    static int TYPE_GOOGLE = 2;
    static int TYPE_FACEBOOK = 3;
    static int TYPE_NAVER = 4;

    private static final SharedPreferences getSharedPref(Context context) {
        if (sSharedPref == null) {
            sSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sSharedPref;
    }

    public static void setLoginType(Context context, int loginType){
        // A null context is skipped and nothing is written; apply() saves in the background.
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(LOGIN_TYPE, loginType);
            editor.apply();
        }
    }

    public static int getLoginType(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns 0 until setLoginType has stored a value.
        return pref.getInt(LOGIN_TYPE, 0);
    }
}
