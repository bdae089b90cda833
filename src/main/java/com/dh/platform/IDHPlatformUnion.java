/*
 * Abstract base for channel integrations on top of DHBasePlatform. Subclasses must implement pay.
 * The init, user-info, update and callback hooks are empty defaults to override as needed. It also
 * supplies defaults for the platform name, the platform type, logout and exit, each reporting
 * through IDHSDKCallback request codes.
 */
package com.dh.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.plugin.base.platform.DHBasePlatform;

/**
 * 渠道基类
 */

public abstract class IDHPlatformUnion extends DHBasePlatform {



    abstract public void pay(Activity activity,DHPlatformPayInfo info,IDHSDKCallback callback);


    public void initPay(Activity activity,IDHSDKCallback callback){

    }

    public void initLogin(Activity activity,IDHSDKCallback callback){

    }

    public void setGameUserInfo(Activity activity,String type,DHPlatformGameUserInfo info){

    }

    public void updateUnion(IDHPlatformUnion union){

    }

    public void setDHSDKCallback(IDHSDKCallback idhsdkCallback){

    }

    /**
     * Takes everything after the first "2" in the fully qualified class name, package included:
     * com.dh.x.DHPlatform2abc gives abc. A name with no "2" is returned whole.
     */
    public String getPlatformName() {
        String name = this.getClass().getName();
        if(name.contains("2")){
            int nindex = name.indexOf("2");
            name = name.substring(nindex+1);
        }
        return name;
    }

    /**
     * 返回渠道类型
     * @return 类型
     */
    public int getPlatformType() {
        // A subclass that does not override this reports type -2.
        return -2;
    }

    @Override
    public void logout(Activity activity,IDHSDKCallback idhsdkCallback) {
        Log.d("渠道无主动登出方法 , 默认回调登出成功");
        // Reports success at once with request code 4 and code 0. The callback must be non-null,
        // because it is called without a check.
        idhsdkCallback.onDHSDKResult(4,0,"ok");
    }



    @Override
    public void exit(Activity activity, final IDHSDKCallback dhsdkCallback) {
        // Because the dialog is not cancelable, the back key cannot close it, and only the two
        // buttons answer. Both report request code 3, with code 0 for confirm and code 1 for
        // cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle("你确定要离开吗？");
        builder.setCancelable(false);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dhsdkCallback.onDHSDKResult(3,0,"exit game");
                        dialog.dismiss();

                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dhsdkCallback.onDHSDKResult(3,1,"exit game");
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

}
