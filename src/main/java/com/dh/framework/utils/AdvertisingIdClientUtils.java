/*
 * Delegates advertising-ID lookup to Reflection.getPlayAdId, passing on any exception it throws.
 */
package com.dh.framework.utils;

import android.content.Context;

public class AdvertisingIdClientUtils {

    public static String getGoogleAdId(Context act) throws Exception {
        return Reflection.getPlayAdId(act);
    }

}
