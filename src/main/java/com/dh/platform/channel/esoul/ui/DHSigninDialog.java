/*
 * A sign-in dialog that runs in a plain login mode or a link mode, chosen by the static mode
 * field. In login mode it loads recent saved accounts from DHSigninDBHelper. It then appends two
 * marker entries, "other" and "clear" with uid "-1", and shows the list in a spinner, prefilling
 * the first account with a masked password. Signing in either reuses a saved account's stored
 * token, when the name matches a saved entry and the password field holds the mask, or validates
 * the typed name and password and calls DHSigninHelper's signin or guestLinkSignin. Results arrive
 * through IDHSDKCallback; success is forwarded with callbackOk and the dialog is dismissed.
 * hideDialog and reShowDialog hide and restore the fields while the sign-up dialogs or the
 * forgot-password page are on top.
 */
package com.dh.platform.channel.esoul.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dh.DHSigninCfg;
import com.dh.platform.channel.dh.widget.WebViewActivity;
import com.dh.platform.channel.esoul.DHSigninHelper;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;
import com.dh.platform.widget.DHPlatformBaseDialog;
import com.dh.server.DHUrl;

import java.util.List;

public class DHSigninDialog extends DHPlatformBaseDialog {

    /**
     * Values held in the static mode field; MODE_LINK hides remember-me, switches both buttons to
     * link texts and sends credentials to guestLinkSignin instead of signin.
     */
    public static final int MODE_LOGIN = 0;
    public static final int MODE_LINK = 1;

    /**
     * Mask written into the password field when a saved account is prefilled; signin and the name
     * focus listener compare the trimmed password text with it to tell the stored-token path from
     * a typed password.
     */
    private static final String LAST_USER_PWD = "******";
    /**
     * onActivityResult reloads the history only for this request code, sent with the
     * forgot-password web page.
     */
    private static final int REQUEST_CODE_FORGOT_PWD = 2000;
    /**
     * Sign-in and sign-up callbacks both use request code 1, and link sign-in and link sign-up
     * both use 23, so each callback only checks its own constant.
     */
    private static final int REQUEST_SIGNIN = 1;
    private static final int REQUEST_SIGNUP = 1;
    private static final int REQUEST_LINK_SIGNIN = 23;
    private static final int REQUEST_LINK_SIGNUP = 23;

    /**
     * Saved accounts plus, once bound, the two marker entries at the end; the list is handed to
     * ArrayAdapter, which keeps it as its backing list, so adapter remove and clear also change
     * this list.
     */
    private List<DHSigninInfo> infos;
    private SigninHistoryAdapter historyAdapter;
    private boolean showForgotPwd = false;

    private EditText name;
    private EditText pwd;
    private CheckedTextView rememberMe;
    private Spinner spinner;

    /**
     * Static, so every instance shares it; it must be set with setMode before onCreateView runs
     * and is reset to MODE_LOGIN in onDestroyView.
     */
    private static int mode = MODE_LOGIN;
    /**
     * Kept and reused across sign-up clicks, while showLinkDialog builds a new dialog each time.
     */
    private DHSignupDialog mSignupDialog;

    public static DHSigninDialog newInstance() {
        return new DHSigninDialog();
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout by its resource name.
        View view = super.onCreateView(inflater, container, "dh_signin_dialog");

        name = (EditText) DHUIHelper.findViewById(view, "dh_signin_name", mCtx);
        pwd = (EditText) DHUIHelper.findViewById(view, "dh_signin_pwd", mCtx);
        spinner = (Spinner) DHUIHelper.findViewById(view, "dh_signin_history", mCtx);
        // History is loaded only in login mode, so in link mode infos stays null and the field
        // never enters history mode.
        if (mode == MODE_LOGIN) {
            infos = DHSigninDBHelper.getIntance(mCtx).findRecentInfos(mCtx);
        }
        rememberMe = (CheckedTextView) DHUIHelper.findViewById(view, "dh_remember_me", mCtx);
        rememberMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberMe.setChecked(!rememberMe.isChecked());
            }
        });

        if (mode == MODE_LINK) {
            rememberMe.setVisibility(View.GONE);
        } else {
        // With saved accounts the dialog opens in history mode, where switchHistory also keeps
        // remember-me hidden.
        if (infos != null && infos.size() > 0){
            rememberMe.setVisibility(View.GONE);
        } else {
            rememberMe.setVisibility(View.VISIBLE);
        }
        }

        Button signup = (Button) DHUIHelper.findViewById(view, "dh_signup", mCtx);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_LOGIN) {
                    showSignupDialog();
                } else {
                    showLinkDialog();
                }
                // This dialog is only hidden, not closed; the child's callback later dismisses it
                // on success or passes the result to isForceClose.
                hideDialog();
            }
        });

        if (mode == MODE_LINK) {
            signup.setText(DHResourceUtils.getString("dh_link_signup", mCtx));
        } else {
            signup.setText(DHResourceUtils.getString("dh_signup_hint", mCtx));
        }

        Button signin = (Button) DHUIHelper.findViewById(view, "dh_signin", mCtx);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signin(name, pwd);
            }
        });

        if (mode == MODE_LINK) {
            signin.setText(DHResourceUtils.getString("dh_link_signin", mCtx));
        } else {
            signin.setText(DHResourceUtils.getString("dh_signin", mCtx));
        }

        Button forgotPwd = (Button) DHUIHelper.findViewById(view, "dh_forgot_pwd", mCtx);
        forgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity host = DHSigninDialog.this.getShowActivity();
                if (host != null) {
                    Intent intent = new Intent(host, WebViewActivity.class);
                    // startActivityForResult is called on the dialog itself so its
                    // onActivityResult receives REQUEST_CODE_FORGOT_PWD; the fields stay hidden
                    // until reShowDialog runs there.
                    intent.putExtra("dh_web_url", DHUrl.forgorPwdUrl(host));
                    startActivityForResult(intent, REQUEST_CODE_FORGOT_PWD);
                    showForgotPwd = true;
                    hideDialog();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // After the forgot-password page returns, login mode reloads saved accounts from the DB
        // and rebuilds the spinner, or empties the list and adapter when none remain; reShowDialog
        // then refills or resets the fields accordingly.
        if (requestCode == REQUEST_CODE_FORGOT_PWD) {
            if (getShowActivity() != null) {
                if (mode == MODE_LOGIN) {
                    Activity host = DHSigninDialog.this.getShowActivity();
                    List<DHSigninInfo> lInfos = DHSigninDBHelper.getIntance(host).findRecentInfos(host);
                    if (lInfos != null && lInfos.size() > 0) {
                        // The existing list object is reused when present, so an adapter already
                        // bound to it sees the same data; e.g. a DB result [a, b] becomes [a, b,
                        // other, clear].
                        if (infos != null) {
                            infos.clear();
                            infos.addAll(lInfos);
                        } else {
                            infos = lInfos;
                        }
                        DHSigninInfo clear = new DHSigninInfo();
                        clear.setUid("-1");
                        clear.setAccountview("clear");

                        DHSigninInfo other = new DHSigninInfo();
                        other.setUid("-1");
                        other.setAccountview("other");
                        // Markers go last, "other" before "clear"; the selector delete handler
                        // relies on this, treating a count of 2 as no saved accounts left.
                        infos.add(other);
                        infos.add(clear);
                        historyAdapter = new SigninHistoryAdapter(mCtx, DHResourceUtils.getLayout("dh_signin_history_item", mCtx), infos);
                        historyAdapter.setDropDownViewResource(DHResourceUtils.getLayout("dh_signin_history_item", mCtx));
                        historyAdapter.setNotifyOnChange(true);
                        spinner.setAdapter(historyAdapter);
                        // Selects the first saved account.
                        spinner.setSelection(0, true);
                    } else {
                        if (historyAdapter != null) {
                            historyAdapter.clear();
                        }
                        if (infos != null) {
                            infos.clear();
                        }
                    }
                }
                reShowDialog();
            }
        }
    }

    private void showSignupDialog() {
        if (mSignupDialog == null) {
            mSignupDialog = DHSignupDialog.newInstance();
        }
        // The callback is re-registered on every show; success forwards the result and dismisses
        // this dialog, anything else goes to isForceClose.
        mSignupDialog.setDHSDKCallback(REQUEST_SIGNUP, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                if (REQUEST_SIGNUP == requestCode) {
                    if (resultCode == 0) {
                        callbackOk(requestCode, resultData);
                        dismissDialog();
                    } else {
                        isForceClose(resultData);
                    }
                }
            }
        });
        // 0 is the same value as MODE_LOGIN; showLinkDialog passes 1 for link mode.
        mSignupDialog.setMode(0);
        mSignupDialog.showDialog(getShowActivity(), "dh_signup_dialog");
    }

    private void showLinkDialog() {
        DHSignupDialog link = DHSignupDialog.newInstance();
        link.setDHSDKCallback(REQUEST_LINK_SIGNUP, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                if (REQUEST_LINK_SIGNUP == requestCode) {
                    if (resultCode == 0) {
                        callbackOk(requestCode, resultData);
                        dismissDialog();
                    } else {
                        isForceClose(resultData);
                    }
                }
            }
        });
        link.setMode(1);
        link.showDialog(getShowActivity(), "dh_link_signup_dialog");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // infos is non-empty only in login mode with saved accounts, as onCreateView loads it only
        // then.
        boolean shouldShowHistroy = infos != null && infos.size() > 0 ? true : false;
        shouldShowHistroy(shouldShowHistroy);
        if (shouldShowHistroy){
            DHSigninInfo clear = new DHSigninInfo();
            clear.setUid("-1");
            clear.setAccountview("clear");

            DHSigninInfo other = new DHSigninInfo();
            other.setUid("-1");
            other.setAccountview("other");
            // With three saved accounts the adapter gets five items, indexes 3 and 4 being the
            // "other" and "clear" markers.
            infos.add(other);
            infos.add(clear);
            historyAdapter = new SigninHistoryAdapter(mCtx, DHResourceUtils.getLayout("dh_signin_history_item", mCtx), infos);
            historyAdapter.setDropDownViewResource(DHResourceUtils.getLayout("dh_signin_history_item", mCtx));
            historyAdapter.setNotifyOnChange(true);
            spinner.setAdapter(historyAdapter);
            spinner.setSelection(0, true);
            // The first account is prefilled with the mask, so pressing sign in takes the
            // historySignin path.
            name.setText(infos.get(0).getAccountview());
            pwd.setText(LAST_USER_PWD);
        }
        // Remember-me starts checked on every restore.
        rememberMe.setChecked(true);

        //输入时清除错误提示
        name.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void afterTextChanged(Editable s) {
                Log.d("afterTextChanged");
                name.setError(null);
            }
        });
        pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs on the IME done action or any key-down event; on a failed password check
                // focus goes back to the password field.
                if(actionId == EditorInfo.IME_ACTION_DONE  ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN)){
                    if (!DHSigninCfg.checkPwd(mCtx, name, pwd)) {
                        pwd.requestFocus();
                    }
                }
                // Returning false leaves the default editor-action handling in place.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The focus listener is attached only while resumed; onPause and hideDialog remove it so
        // name validation does not run while the fields are away.
        name.setOnFocusChangeListener(new NameFocusChangeListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        name.setOnFocusChangeListener(null);
    }

    @Override
    public void cancelDialog() {
        // Fields are emptied before closing so no typed credentials remain.
        clearEditText();
        super.cancelDialog();
    }

    @Override
    public void dismissDialog() {
        clearEditText();
        super.dismissDialog();
    }

    @Override
    public void reShowDialog() {
        // Undoes the visibility changes from hideDialog.
        name.setVisibility(View.VISIBLE);
        pwd.setVisibility(View.VISIBLE);
        // Any non-empty list, markers included, puts the field back in history mode with the first
        // account prefilled; otherwise the fields become editable and empty, with focus on the
        // name.
        if (infos != null && infos.size() > 0) {
            shouldShowHistroy(true);
            name.setText(infos.get(0).getAccountview());
            pwd.setText(LAST_USER_PWD);
        } else{
            shouldShowHistroy(false);
            resetEditText();
        }
        name.setOnFocusChangeListener(new NameFocusChangeListener());
        super.reShowDialog();
    }

    @Override
    public void hideDialog() {
        // Detached first so the focus loss caused by hiding does not trigger name validation.
        name.setOnFocusChangeListener(null);
        name.setVisibility(View.GONE);
        pwd.setVisibility(View.GONE);
        super.hideDialog();
    }

    /**
     * 重置编辑框数据
     */
    private void resetEditText() {
        clearEditText();
        focusOnName();
    }

    /**
     * 清除编辑框数据
     */
    private void clearEditText() {
        name.setText(null);
        pwd.setText(null);
        name.setError(null);
        pwd.setError(null);
    }

    /**
     * The head icon is always on the left and the arrow only in history mode. The touch listener
     * is installed only when shown is true; a later call with false clears the right drawable, so
     * that listener finds it null and lets touches pass.
     */
    private void shouldShowHistroy(boolean shown) {
        int left = DHResourceUtils.getDrawable("dh_head", mCtx);
        int right = 0;
        if (shown) {
            right = DHResourceUtils.getDrawable("dh_downarrow", mCtx);
            name.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Drawable dRight = name.getCompoundDrawables()[2];
                    boolean dohandled = false;
                    if (dRight != null) {
                        //getAction()事件执行的动作 AcitonUp表示手指离开屏幕那一刻  getX()事件发生点相对于该控件左上角X坐标
                        if (event.getAction() == MotionEvent.ACTION_UP && name.isEnabled() && name.getError() == null) {
                            Rect rBounds = dRight.getBounds(); //右侧图片的边界 用于获得该图宽度
                            final int x = (int) event.getX();
                            // Touches within three arrow widths of the right edge open the
                            // spinner; e.g. a 600 px field with a 40 px arrow reacts to x > 480.
                            if (x > name.getWidth() - rBounds.width()*3) {
                                // The event is turned into a cancel so the EditText does not also
                                // treat it as a normal tap.
                                event.setAction(MotionEvent.ACTION_CANCEL);
                                spinner.performClick();
                                dohandled = true;
                            }
                        }
                    }
                    return dohandled;
                }
            });
        }

        name.setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0);
        switchHistory(shown);
    }

    private void showRememberMe() {
        if (mode == MODE_LOGIN) {
            rememberMe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In history mode the name field is a read-only display of the chosen account, with the
     * password and remember-me hidden; leaving it restores editing, and remember-me only in login
     * mode.
     */
    private void switchHistory(boolean shown) {
        if (shown) {
            pwd.setVisibility(View.GONE);
            name.setFocusable(false);
            name.setFocusableInTouchMode(false);
            name.setCursorVisible(false);
            rememberMe.setVisibility(View.GONE);
        } else {
            pwd.setVisibility(View.VISIBLE);
            name.setFocusable(true);
            name.setFocusableInTouchMode(true);
            name.setCursorVisible(true);
            showRememberMe();
        }
    }

    private void focusOnName() {
        pwd.clearFocus();
        name.requestFocus();
    }

    /**
     * Validates the name when it loses focus, unless the password field holds the mask. The check
     * is posted so it runs after the focus change finishes, and on failure focus is pulled back to
     * the name.
     */
    private class NameFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.d("hasFocus: " + Boolean.toString(hasFocus));
            if (!hasFocus && v instanceof EditText) {
                boolean usePwd = !LAST_USER_PWD.equals(pwd.getText().toString().trim());
                if (usePwd) {
                    name.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!DHSigninCfg.checkName(mCtx, name)) {
                                name.requestFocus();
                            }
                        }
                    });
                }
            }
        }
    }

    private void signin(final EditText name, EditText pwd) {
        String accountStr = name.getText().toString().trim();
        String passwordStr = pwd.getText().toString().trim();

        // The stored-token path needs both the name to equal a saved account and the password to
        // equal the mask; e.g. saved "bob", name "bob", password "******" goes to historySignin,
        // while any typed password goes to normalSignin.
        if (infos != null && infos.size() > 0) {
            boolean historyLogin = false;
        for (DHSigninInfo info : infos){
            if (info != null && accountStr.equals(info.getAccountview()) && LAST_USER_PWD.equals(passwordStr)){
                historySignin(getShowActivity(), info);
                historyLogin = true;
                break;
            }
        }

        if (!historyLogin){
            normalSignin(name, pwd, accountStr, passwordStr);
        }
    } else {
            normalSignin(name, pwd, accountStr, passwordStr);
        }
    }

    /**
     * Name is checked before password, and the mode decides the request only when both checks
     * pass.
     */
    private void normalSignin(EditText name, EditText pwd, String accountStr, String passwordStr) {
        if (!DHSigninCfg.checkName(mCtx, name)) {
            name.requestFocus();
        } else if (!DHSigninCfg.checkPwd(mCtx, name, pwd)) {
            pwd.requestFocus();
        } else {
            if (mode == MODE_LOGIN) {
                signin(accountStr, passwordStr);
            } else {
                linkSignin(accountStr, passwordStr);
            }
        }
    }

    private void linkSignin(String accountStr, String passwordStr) {
        Activity host = getShowActivity();
        if (host != null) {
            // On failure the link-failure message is shown and the dialog stays open for another
            // try.
            DHSigninHelper.getInstance().guestLinkSignin(host, accountStr, passwordStr, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int request, int result, String data) {
                    if (request == REQUEST_LINK_SIGNIN) {
                        if (result == 0) {
                            callbackOk(request, data);
                            dismissDialog();
                        } else {
                            DHSigninCfg.showLinkSingninFail(mCtx, data);
                        }
                    }
                }
            });
        }
    }

    private void signin(String accountStr, String passwordStr) {
        Activity host = getShowActivity();
        if (host != null) {
            // The remember-me state is passed to the helper along with the credentials.
            DHSigninHelper.getInstance().signin(getShowActivity(), accountStr, passwordStr, rememberMe.isChecked(), new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    if (requestCode == REQUEST_SIGNIN) {
                        if (resultCode == 0) {
                            callbackOk(requestCode, resultData);
                            dismissDialog();
                        } else {
                            DHSigninCfg.showSigninFail(mCtx, resultData);
                        }
                    }
                }
            });
        }
    }

    private void historySignin(Activity host, DHSigninInfo info) {
        if (host != null) {
            // Signs in with the saved uid, uname, token and region instead of a password.
            DHSigninHelper.getInstance().historySignin(host, info.getUid(), info.getUname(), info.getToken(), info.getRegion(), new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    if (REQUEST_SIGNIN == requestCode) {
                        if (resultCode == 0) {
                            callbackOk(requestCode, resultData);
                            dismissDialog();
                        } else {
                            DHSigninCfg.showSigninFail(mCtx, resultData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes the static field, so it affects the next view created by any instance.
     */
    public void setMode(int mode){
        DHSigninDialog.mode = mode;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        name = null;
        pwd = null;
        spinner = null;
        rememberMe = null;
        // Resets the shared mode so the next dialog defaults to login unless setMode is called
        // again.
        mode = MODE_LOGIN;
    }

    /**
     * Spinner adapter for saved accounts. The collapsed view is just the inflated layout with no
     * data, since the name field shows the chosen account; the drop-down rows bind each item as an
     * account, the "other" marker or the "clear" marker.
     */
    private class SigninHistoryAdapter extends ArrayAdapter<DHSigninInfo> {

        private LayoutInflater infalter;
        private int layoutRes;
        private int dropDownRes;

        public SigninHistoryAdapter(Context context, int layoutRes, List<DHSigninInfo> objects) {
            super(context, layoutRes, objects);
            this.layoutRes = layoutRes;
            infalter = LayoutInflater.from(context);
        }

        @Override
        public void setDropDownViewResource(int resource) {
            super.setDropDownViewResource(resource);
            dropDownRes = resource;
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // No data is bound to the collapsed view.
            return convertView == null ? infalter.inflate(layoutRes, parent, false) : convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull final ViewGroup parent) {
            convertView = convertView == null ? infalter.inflate(dropDownRes, parent, false) : convertView;
            TextView historyName = (TextView) DHUIHelper.findViewById(convertView, "dh_signin_history_name", getContext());
            ImageButton selector = (ImageButton) DHUIHelper.findViewById(convertView, "dh_signin_history_selector", getContext());
            View history = DHUIHelper.findViewById(convertView, "dh_signin_history_layer", getContext());
            Button clear = (Button) DHUIHelper.findViewById(convertView, "dh_signin_history_clear", getContext());
            Button other = (Button) DHUIHelper.findViewById(convertView, "dh_signin_other", getContext());

            // Listeners are set on every bind, replacing those from a previous item on a recycled
            // row.
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes all saved accounts; only on success it empties the fields if they
                    // show a saved account, then clears the adapter, and with it infos, and leaves
                    // history mode.
                    boolean suc = DHSigninDBHelper.getIntance(getContext()).deleteAll(getContext());
                    if (suc){
                        for (DHSigninInfo info : infos){
                            if (info != null && !"-1".equals(info.getUid()) && info.getAccountview().equals(name.getText().toString().trim())){
                                name.setText(null);
                                pwd.setText(null);
                                break;
                            }
                        }
                        clear();
                        hideHistory();
                    }
                }
            });

            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shouldShowHistroy(false);
                    resetEditText();
                }
            });

            // Marker rows are told apart by uid "-1" together with the accountview text.
            final DHSigninInfo info = getItem(position);
            if (info != null) {
                if ("-1".equals(info.getUid()) && "other".equals(info.getAccountview())) {
                    history.setVisibility(View.GONE);
                    other.setVisibility(View.VISIBLE);
                    clear.setVisibility(View.GONE);
                } else if ("-1".equals(info.getUid()) && "clear".equals(info.getAccountview())){

                    history.setVisibility(View.GONE);
                    other.setVisibility(View.GONE);
                    clear.setVisibility(View.VISIBLE);
                } else {
                    history.setVisibility(View.VISIBLE);
                    other.setVisibility(View.GONE);
                    clear.setVisibility(View.GONE);

                    historyName.setText(info.getAccountview());

                    historyName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("selected: " + info.toString());
                            // Choosing an account signs in at once with its stored token.
                            name.setText(info.getAccountview());
                            pwd.setText(LAST_USER_PWD);
                            historySignin(getShowActivity(), info);
                        }
                    });

                    selector.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("del user:" + info.toString());
                            // The count after removal still includes both markers: e.g. 3 saved +
                            // 2 markers = 5, and deleting one leaves 4, so the spinner's selected
                            // entry is prefilled; deleting down to 2 means no saved accounts
                            // remain, so the name is cleared and history mode ends.
                            boolean deled = DHSigninDBHelper.getIntance(getContext()).deleteUserById(getContext(), info.getUid());
                            if (deled){
                                remove(info);
                                int count = getCount();
                                Log.d("left count:" + count);
                                if (count > 1 && spinner.getSelectedItem() instanceof DHSigninInfo) {
                                    DHSigninInfo info = (DHSigninInfo) spinner.getSelectedItem();
                                    name.setText(info.getAccountview());
                                    pwd.setText(LAST_USER_PWD);
                                }
                                if (count == 2) {
                                    name.setText(null);
                                    hideHistory();
                                }
                            }
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * Leaves history mode and drops a masked password so it cannot be taken for a typed one.
         */
        private void hideHistory() {
            shouldShowHistroy(false);
            if (LAST_USER_PWD.equals(pwd.getText().toString().trim())) {
                pwd.setText(null);
            }
        }
    }
}
