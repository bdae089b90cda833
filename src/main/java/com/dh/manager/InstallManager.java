/*
 * Installs the payment plugin APK bundled in the app's assets when package com.dhpay.plugin is
 * absent. The APK is copied into a Download folder under external storage. A shareable Uri is made
 * for the copy, a FileProvider content Uri on Android N and later or a file Uri before that, and
 * it is handed to the system installer through an ACTION_VIEW intent. The copy must complete and
 * its streams must be closed before the Uri is built, so the installer never reads a partial file.
 */
package com.dh.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.dh.framework.utils.DHAndroidUtils;
import com.dh.logsdk.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InstallManager {

    public static final String PLUGIN_PACKAGE_NAME = "com.dhpay.plugin";

    public static final String PLUGIN_APK_NAME = "pay.apk";

    /**
     * Does nothing when the plugin package is already present, so repeated calls from
     * RouterManager are cheap once it is installed.
     */
    public static void install(Activity activity){
        if (!DHAndroidUtils.isInstalled(activity,PLUGIN_PACKAGE_NAME)) {
           install(activity,PLUGIN_APK_NAME);
        }
    }

    public static void install(final Activity activity, final String apkName){
        File savePath = Environment.getExternalStorageDirectory();
        // For an external storage root of /sdcard, path becomes /sdcard/Download.
        final String path = savePath + File.separator + "Download";
        Uri payApkPath = copyAssetsFile(activity, apkName, path);
        if(payApkPath != null) {
            Log.d("");
            openApk(payApkPath, activity);
        }else{
            Log.d("pay apk  url null");
        }
    }



    /**
     * Returns null on any exception, including one from the stream copy or from building the Uri.
     * The finally block closes whichever streams were opened. The copy is always written under
     * PLUGIN_APK_NAME, whatever fileName names in the assets.
     */
    public static Uri copyAssetsFile(Context context,String fileName, String path) {
        Uri data = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(fileName);
            File file = new File(path);
            if (!file.exists()) {
                // mkdir creates only the last directory level, so the parent must already exist.
                file.mkdir();
            }
            File fileM = new File(path+File.separator+PLUGIN_APK_NAME);
            // always our own copy: a file of that name in the shared folder may be anyone's
            fos = new FileOutputStream(fileM);
            byte[] buffer = new byte[1024];
            int count = 0;
            // read returns -1 at end of stream, so the loop copies in chunks of up to 1024 bytes:
            // a 2500-byte asset is written as 1024, 1024 and 452 bytes.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            is.close();
            fos.close();
            try {
                // From N on, a file Uri passed to another app raises FileUriExposedException. The
                // authority must match a FileProvider declared in the manifest, or getUriForFile
                // throws and the outer catch returns null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    data = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",fileM);
                } else {
                    data = Uri.fromFile(fileM);
                }
            } catch (ActivityNotFoundException e) {
                data = null;
            }
            // The scan registers the new file with the media store; it runs asynchronously and
            // does not delay the return.
            MediaScannerConnection.scanFile(context, new String[]{fileM.getAbsolutePath()}, null, null);
        }catch (IOException e) {
            e.printStackTrace();
            data = null;
        }catch (Exception e){
            e.printStackTrace();
            data = null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }


    /**
     * open apk
     * @param newUri
     * @param mContext
     */
    public static void openApk(Uri newUri, Context mContext){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Before N the intent gets FLAG_ACTIVITY_NEW_TASK. From N on it gets read permission on
        // the content Uri, without which the installer could not open the file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(newUri, "application/vnd.android.package-archive");
        }
        intent.setDataAndType(newUri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

}
