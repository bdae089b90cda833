/*
 * Checks and requests Android runtime permissions, which apply from API 23 (isMNC).
 * hasBasicPermission asks checkBasicPermission which of phone state and external storage
 * read/write are missing, and if any are, shows a DHPermissionDialog and reports false. The static
 * isChecking flag blocks repeat checks until the dialog's onGranted fires. The other methods wrap
 * checkSelfPermission, requestPermissions and grant-result checks, while hasPermission also
 * confirms the permission is declared in the app's manifest.
 */
package com.dh.framework.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dh.framework.widget.DHPermissionDialog;
import com.dh.logsdk.log.Log;

import java.util.ArrayList;
import java.util.List;

@TargetApi(23)
public abstract class DHPermissionUtils {
    /**
     * Set when a dialog is shown and cleared only in the dialog's onGranted; while set,
     * hasBasicPermission returns true without checking anything.
     */
    private static boolean isChecking = false;

    /**
     * Returns true when nothing is missing, when below API 23, or when a check is already in
     * progress; returns false after showing the dialog, and the caller's listener is called only
     * once the dialog reports onGranted.
     */
    public static boolean hasBasicPermission(final Activity context, final DHPermissionDialog.IPermissionListener permissionListener) {
        if (!isChecking && isMNC()) {
            ArrayList<String> basicPermission = checkBasicPermission(context);
            if (basicPermission.size() > 0) {
                isChecking = true;
                DHPermissionDialog permissionDialog = DHPermissionDialog.newInstance(basicPermission);
                permissionDialog.setPermissionListener(new DHPermissionDialog.IPermissionListener() {
                    @Override
                    public void onGranted() {
                        isChecking = false;
                        permissionListener.onGranted();
                    }
                });
                if (context != null)
                    permissionDialog.showDialog(context.getFragmentManager(), "permission_dialog");
                return false;
            }
        }
        return true;
    }

    /**
     * context must be an Activity on API 23 and up, because it is cast for DHAPPUtils.isChina;
     * READ_PHONE_STATE is listed only when that call returns true. Below API 23 the list is always
     * empty.
     */
    static ArrayList<String> checkBasicPermission(Context context) {
        ArrayList<String> arrayList = new ArrayList<String>();
        if (isMNC()) {
            if (DHAPPUtils.isChina((Activity) context)) {
                if (!hasSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    arrayList.add(Manifest.permission.READ_PHONE_STATE);
                }
            }
            if (!hasSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                arrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!hasSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                arrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        return arrayList;
    }

    /**
     * 检查权限结果集合
     */
    public static boolean verifyPermissions(int[] grantResults) {
        boolean result = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 检查权限结果
     */
    public static boolean verifyPermission(int grantResult) {
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查权限
     */
    public static boolean hasSelfPermission(Context context, String[] permissions) {
        if (isMNC()) {
            for (String permission : permissions) {
                if (context != null && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 检查权限
     */
    public static boolean hasSelfPermission(Context context, String permission) {
        if (isMNC()) {
            return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * 拒绝一次过后，检查权限
     */
    public static boolean shouldShowPermissionRational(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * 请求权限,注意回调处理
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * 请求权限
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * 是否是 marshmallow
     */
    public static boolean isMNC() {
        return 23 <= Build.VERSION.SDK_INT;
    }

    /**
     * Checks both that perm is declared in the app's manifest and, on API 23 and up, that it is
     * granted; below API 23 being declared is enough. Any exception along the way is logged and
     * yields false.
     */
    public static boolean hasPermission(Context context, String perm) {
        List<PackageInfo> packageInfos;
        PackageInfo foundPInfo = null;
        try {
            // Scans every installed package for this app's own name; if none matches, foundPInfo
            // stays null and the result is false.
            packageInfos = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo lpi = packageInfos.get(i);
                if (context.getPackageName().equals(lpi.packageName)) {
                    foundPInfo = lpi;
                }
            }
        } catch (Exception e) {
            Log.e(e.toString());
        }

        try {
            boolean isContains = false;
            if (foundPInfo != null) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                    String[] requestedPermissions = packageInfo.requestedPermissions;
                    if (requestedPermissions != null) {
                        for (String sppermission : requestedPermissions) {
                            if (sppermission.equals(perm)) {
                                isContains = true;
                                break;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Despite its name this holds the device's API level, not the app's target SDK.
            int targetVersion = android.os.Build.VERSION.SDK_INT;
            Log.d(perm + " " + targetVersion);
            if (targetVersion < android.os.Build.VERSION_CODES.M) {
                if (isContains) {
                    return true;
                } else {
                    return false;
                }
            } else if (targetVersion >= android.os.Build.VERSION_CODES.M) {
                if (!isContains || context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(e.toString());
        }
        return false;
    }

}
