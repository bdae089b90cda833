/*
 * An Activity whose onReq and onResp only log under the tag WXProxyCallback, ignoring their
 * arguments.
 */
package com.dh.openapi.wechat;

import android.app.Activity;
import android.util.Log;

/**
 * 微信回调代理
 */
public class WXProxyCallback extends Activity  {

    public void onReq(Object baseReq) {
        Log.i("WXProxyCallback", "onReq");
    }

    public void onResp(Object baseResp) {
        Log.i("WXProxyCallback", "onResp");
    }
}
