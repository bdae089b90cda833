/*
 * Shows a toast and writes an error-level log warning that the running package is a sandbox
 * environment.
 */
package com.dh.platform.utils.sandbox;

import android.app.Activity;

import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;

public class SandboxNotifier {

    public static void showSandboxWarning(Activity activity) {
        DHUIHelper.ShowToast(activity, "请注意,当前包为沙盒环境 !!! ");
        Log.e("请注意当前是沙盒环境");
    }
}
