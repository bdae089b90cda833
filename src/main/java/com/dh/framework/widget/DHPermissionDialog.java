/*
 * Requests a list of runtime permissions from a transparent, non-cancelable dialog fragment and
 * reports back only when the result counts as granted. The list arrives in the fragment arguments,
 * is read in onCreate and is requested once in onActivityCreated. onRequestPermissionsResult then
 * either calls the listener's onGranted and dismisses the fragment, or shows an alert explaining
 * the missing phone and storage permissions. That alert offers closing the app, re-requesting the
 * missing permissions, or, when the system will no longer prompt, opening the app's settings page
 * and ending the process. The SDK language is reapplied on attach, on resume and on configuration
 * change.
 */
package com.dh.framework.widget;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dh.framework.utils.DHPermissionUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.M)
public class DHPermissionDialog extends DialogFragment {

    /**
     * Lets onRequestPermissionsResult tell this fragment's own request apart from others.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x100;
    /**
     * Static, so every instance shares it and it holds the list from whichever instance ran
     * onCreate last.
     */
    private static ArrayList<String> permissionList;
    private IPermissionListener listener;

    /**
     * Keeps onActivityCreated from repeating the first request if it runs again for the same
     * fragment object.
     */
    private boolean requested = false;

    public static interface IPermissionListener {
        public void onGranted();
    }

    /**
     * 创建DHPermissionDialog实例
     */
    public static DHPermissionDialog newInstance(ArrayList<String> permissionList) {
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("permissionList", permissionList);
        DHPermissionDialog fragment = new DHPermissionDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The language is set on the activity before attaching, so texts fetched from it later
        // come out in the SDK language.
        DHUIHelper.setLanguage(activity);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is null when the fragment was not created through newInstance, and this
        // line would then throw.
        permissionList = bundle.getStringArrayList("permissionList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        // The fragment-level setCancelable(false) also stops the back key from dismissing the
        // dialog.
        setCancelable(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!requested) {
            requested = true;
            DHPermissionUtils.requestPermissions(DHPermissionDialog.this, permissionList.
            toArray(new String[permissionList.size()]),PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onResume() {
        DHUIHelper.setLanguage(getActivity());
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach means onGranted reaches no one after the fragment leaves
        // its activity.
        if (listener != null) {
            listener = null;
        }
    }

    public void onGranted() {
        if (listener != null) {
            listener.onGranted();
        }
    }

    /**
     * 设置授权反馈监听器
     */
    public void setPermissionListener(IPermissionListener listener) {
        this.listener = listener;
    }

    /**
     * 显示授权对话框
     */
    public void showDialog(FragmentManager fragMgr, String tag){
        if (fragMgr != null) {
            FragmentTransaction ft = fragMgr.beginTransaction();
            ft.add(this, tag);
            // commitAllowingStateLoss lets the dialog be added even after the activity saved its
            // state, but the addition is lost if the activity is restored.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 隐藏授权对话框
     */
    public void dismissDialog(){
        this.dismiss();
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted. Nothing is shown and nothing is
        // requested again.
        if (grantResults.length == 0) {
            return;
        }

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // verifyPermissions decides whether the results count as granted; any other
                // outcome opens the explanation alert.
                if (!DHPermissionUtils.verifyPermissions(grantResults)) {
                    boolean isPhoneDenied = false;
                    boolean isStorageDenied = false;

                    Activity activity = getActivity();
                    String contentPhone = DHResourceUtils.getString("dh_permission_phone", activity);
                    String contentStorage = DHResourceUtils.getString("dh_permission_storage", activity);
                    // The alert text is the "dh_permission_msg" string, then the
                    // "dh_permission_path" string, then the phone and/or storage string for each
                    // group still missing. With only storage missing, the text is msg + path +
                    // storage.
                    String contentTips = DHResourceUtils.getString("dh_permission_path", activity);

                    ArrayList<String> basicPermission = new ArrayList<>();
                    if (!DHPermissionUtils.hasSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                        contentTips += contentPhone;
                        basicPermission.add(Manifest.permission.READ_PHONE_STATE);
                        // A permission that is not granted and has no rationale to show is treated
                        // as permanently denied, so the alert offers settings instead of another
                        // prompt.
                        if (!DHPermissionUtils.shouldShowPermissionRational(getActivity(),
                                Manifest.permission.READ_PHONE_STATE)) {
                            isPhoneDenied = true;
                        }
                    }

                    if (!DHPermissionUtils.hasSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            || !DHPermissionUtils.hasSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        contentTips += contentStorage;
                        // Both storage permissions are re-requested even when only one of them is
                        // missing.
                        basicPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        basicPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // Storage counts as denied if either storage permission has no rationale
                        // to show.
                        if (!DHPermissionUtils.shouldShowPermissionRational(getActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                || !DHPermissionUtils.shouldShowPermissionRational(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            isStorageDenied = true;
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 5);
                    builder.setTitle(DHResourceUtils.getString("dh_permission_title", activity));
                    builder.setMessage(DHResourceUtils.getString("dh_permission_msg", activity) + contentTips);
                    // Closing ends the app: the alert and the fragment are dismissed, the home
                    // screen is launched, and the process is killed.
                    builder.setNegativeButton(DHResourceUtils.getString("dh_close", activity),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DHPermissionDialog.this.dismissDialog();
                                exitApp(DHPermissionDialog.this.getActivity());
                            }
                            });

                    // Settings is offered when any missing group can no longer be prompted for.
                    // Otherwise "next" re-requests only the missing permissions with the same
                    // request code, so the result returns to this method.
                    if (isPhoneDenied || isStorageDenied) {
                        builder.setPositiveButton(DHResourceUtils.getString("dh_setting", activity),
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                        DHPermissionDialog.this.goToHome(getActivity());
                                        dialog.dismiss();
                                        DHPermissionDialog.this.dismissDialog();

                                        // The package URI opens this app's own details page in
                                        // system settings, where permissions can be granted by
                                        // hand.
                                        Intent intent = new Intent(Settings.
                                        ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + DHPermissionDialog.this.getActivity().
                                        getPackageName()));
                                        startActivity(intent);

                                        // The process is killed right after the settings page
                                        // starts, so the app has to be launched again after
                                        // permissions change.
                                        killProcess();
                                    }
                                });
                    } else {
                        builder.setPositiveButton(DHResourceUtils.getString("dh_next", activity),
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                        DHPermissionUtils.requestPermissions(DHPermissionDialog.this,
                                        basicPermission.toArray(new String[basicPermission.size()]), PERMISSION_REQUEST_CODE);
                                        dialog.dismiss();
                        }
                    });
                }
                AlertDialog alterDialog = builder.create();
                // The alert ignores the back key and outside touches, so the user must pick a
                // button.
                alterDialog.setCancelable(false);
                alterDialog.setCanceledOnTouchOutside(false);
                alterDialog.show();
            } else {
                // The listener is notified before the fragment dismisses itself.
                onGranted();
                this.dismissDialog();
            }
            break;

            default:
                break;
        }
    }

    /**
     * 完全退出应用
     */
    private void exitApp(final Context context) {
        this.goToHome(context);
        this.killProcess();
    }

    /**
     * 秒杀进程
     */
    private void killProcess() {
        // Pending finalizers are run before the process is killed by its own pid; any exception is
        // only logged.
        try {
            System.runFinalization();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ex) {
            Log.e("killApp", ex.getLocalizedMessage());
        }
    }

    /**
     * 回到主界面
     */
    private void goToHome(Context context) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK lets the home intent start even when the context is not an Activity.
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(startMain);
    }
}
