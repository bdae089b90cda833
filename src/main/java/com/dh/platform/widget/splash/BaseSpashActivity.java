/*
 * Walks a first-install user through groups of runtime permissions read from the asset
 * sdk_peimissions_desc.json, one dialog per group, and reports the outcome through
 * PermissionsListener. hasBasicPermission succeeds at once below Android M, or once the
 * first-install flag in DHSPUtils is false; otherwise showDialog loads the next group via next().
 * Code 0 from the notice requests that group, and onRequestPermissionsResult then calls showDialog
 * again, moving to the following group whatever was granted. A non-zero code opens an AlertDialog,
 * and a non-zero code there ends the flow with onFail. When no group is left, the flag is cleared
 * and onSuccess is called.
 */
package com.dh.platform.widget.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseSpashActivity extends Activity {

    public Activity mActivity;
    protected int splash_time = 0;
    private ArrayList<String> basicPermission;
    private String[] permissionName = null;
    private PermissionsListener permissionsListener;
    /**
     * Position of the next group in arr. It only grows, so each group is shown at most once per
     * Activity instance.
     */
    private int index = 0;
    private JSONArray arr = null;
    private String permissionDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showDialog();
    }

    public boolean isFristInstall(Activity activity){
        // Defaults to true, so the flag reads as first install until setFristInstallIndex stores
        // false.
        return DHSPUtils.getInstance(activity).getBool("frist_install_index",true);
    }

    public void setFristInstallIndex(Activity activity){
        Log.d("权限完成");
        DHSPUtils.getInstance(activity).setBool("frist_install_index",false);
    }

    public void hasBasicPermission(PermissionsListener permissionsListener){
        this.permissionsListener = permissionsListener;
        if(!isMNC()){
            permissionsListener.onSuccess();
            return;
        } else {
            if (!isFristInstall(mActivity)){
                permissionsListener.onSuccess();
                return;
            }
        }
        showDialog();
    }

    private void showDialog(){
        // next() moves to the following group, or sets permissionName to null when the array is
        // used up.
        next();
        if (permissionName != null) {
            Log.d(permissionDesc);
            final NoticeDialog dialog = NoticeDialog.newInstance("", permissionDesc);
            NoticeDialog.setContent(permissionDesc);
            dialog.setMessageListener(new NoticeDialog.MessageListener() {
                @Override
                public void onSuccess(int code, String msg) {
                    Log.d(msg);
                    // On code 0 the group is requested and the dialog closed. Any other code
                    // closes it and offers the AlertDialog, whose own non-zero code calls onFail
                    // and leaves the first-install flag set.
                    if (code==0) {
                        Log.d("+++++++++++++++");
                        for (int i = 0; i < permissionName.length; i++) {
                            Log.d(permissionName[i]);
                        }
                        Log.d("+++++++++++++++");
                        ActivityCompat.requestPermissions(mActivity,permissionName,0x10086);
                        dialog.dismissDialog();
                    } else{
                        dialog.dismissDialog();
                        final AlertDialog alertDialog = AlertDialog.newInstance("", "");
                        alertDialog.setMessageListener(new NoticeDialog.MessageListener() {
                            @Override
                            public void onSuccess(int code, String msg) {
                                if (code==0) {
                                    Log.d("+++++++++++++++");
                                    for (int i = 0; i < permissionName.length; i++) {
                                        Log.d(permissionName[i]);
                                    }
                                    Log.d("+++++++++++++++");
                                    ActivityCompat.requestPermissions(mActivity,permissionName,0x10086);
                                    alertDialog.dismissDialog();
                                }else {
                                    alertDialog.dismissDialog();
                                    permissionsListener.onFail();
                                }
                            }

                            @Override
                            public void onFail(String msg) {

                            }
                        });
                        alertDialog.showDialog(mActivity,"AlertDialog");
                    }
                }

                @Override
                public void onFail(String msg) {
                }
            });
            // The first permission name doubles as the fragment tag, so an earlier dialog under
            // the same tag is replaced.
            dialog.showDialog(mActivity, permissionName[0]);
        }else {
            permissionsListener.onSuccess();
            // setFristInstallIndex already ran inside next() on this path; the repeat stores the
            // same false value.
            setFristInstallIndex(mActivity);
        }
    }

    private void next(){
        try {
            String messString = null;
            // The asset is read and parsed once and kept in arr. If parsing throws, arr stays null
            // and the next call tries again.
            if (arr == null) {
                messString = readAssetsConfig(mActivity, "sdk_peimissions_desc.json");
                arr = new JSONArray(messString);
            }
            if (index < arr.length()){
                JSONObject object = arr.getJSONObject(index);
                Log.d(object.toString());
                // Every key of the group object is a permission name. The description is the last
                // non-empty value met during iteration, and a group with only empty values keeps
                // the previous group's description.
                Iterator iterator = object.keys();
                basicPermission = new ArrayList<>();
                while (iterator.hasNext()){
                    String key = (String) iterator.next();
                    basicPermission.add(key);
                    if(object.optString(key).length()>0){
                        permissionDesc = object.optString(key);
                    }
                }
                permissionName = basicPermission.toArray(new String[basicPermission.size()]);
                index ++;
            }else {
                permissionName = null;
                setFristInstallIndex(mActivity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPermissionsListener(PermissionsListener permissionsListener) {
        this.permissionsListener = permissionsListener;
    }

    public interface PermissionsListener{
        void onSuccess();

        void onFail();
    }

    public boolean isMNC() {
        // Runtime permission requests exist from API 23 (M) on; earlier versions grant permissions
        // at install.
        return Build.VERSION_CODES.M <= Build.VERSION.SDK_INT;
    }

    private String readAssetsConfig(Context context , String fileName){
        StringBuilder stringBuilder = new StringBuilder();
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    context.getAssets().open(fileName), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // Lines are joined without separators. On a read error, the text gathered so far is
            // returned.
            while ((line = bufReader.readLine()) != null)
                stringBuilder.append(line);
            bufReader.close();
            inputReader.close();
        } catch (UnsupportedEncodingException e) {
            Log.e(e.toString());
        } catch (IOException ex) {
            Log.e(ex.toString());
        }
        String json = stringBuilder.toString();
        Log.d(fileName +" "+json);
        return json;
    }
}
