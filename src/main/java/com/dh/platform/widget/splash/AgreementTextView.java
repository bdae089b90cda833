/*
 * Shows an agreement line made of a checkbox and HTML text inside a layout inflated from resources
 * by name. Ticking or unticking the checkbox, directly or by tapping its surrounding container, is
 * reported to the MessageListener as onSuccess(0, "") or onFail(""). setText turns each link in
 * the HTML into a span that is drawn in the link color and, when tapped, hands its URL to the
 * OnLinkClickedleListener instead of opening it. Listeners and the link color are read when taps
 * and redraws happen, so they may be set before or after setText.
 */
package com.dh.platform.widget.splash;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

public class AgreementTextView extends LinearLayout {
    private View view;
    private TextView dh_ql_tv_agreement;
    private CheckBox dh_ql_cb;
    private Context mContext;
    private OnLinkClickedleListener onLinkClickedleListener;
    private NoticeDialog.MessageListener messageListener;
    /**
     * Link color override. 0 means unset, so updateDrawState falls back to the fixed orange; a
     * color that parses to 0 (fully transparent) is treated the same way.
     */
    private int textColor = 0;
    public AgreementTextView(Context context) {
        super(context);
        init(context, null);
    }

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AgreementTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflated with a null parent and then added with MATCH_PARENT in both directions, so
        // these parameters replace any set on the layout's root.
        view = LayoutInflater.from(context).inflate(DHResourceUtils.getLayout("dh_view_agreement", context), null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(view, params);
        mContext = context;
        // onClickListener is already assigned here because field initializers run right after the
        // super constructor, before init. It toggles the checkbox, which fires the change listener
        // below.
        view.findViewById(DHResourceUtils.getId("dh_ql_cb_l",context)).setOnClickListener(onClickListener);
        dh_ql_tv_agreement = (TextView) view.findViewById(DHResourceUtils.getId("dh_ql_tv_agreement", mContext));
        dh_ql_cb = (CheckBox) view.findViewById(DHResourceUtils.getId("dh_ql_cb", mContext));
        dh_ql_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("check:"+isChecked);
                // Fires both for direct taps and for the toggle from the container. With no
                // listener set, the change is only logged.
                if (isChecked){
                    if (messageListener != null) messageListener.onSuccess(0,"");
                }else {
                    if (messageListener != null) messageListener.onFail("");
                }
            }
        });

    }

    public void hideCheckBox(){
        // GONE hides the container together with the checkbox and frees its space. The checked
        // state is kept, and isChecked still reports it.
        view.findViewById(DHResourceUtils.getId("dh_ql_cb_l",mContext)).setVisibility(GONE);
    }

    public void showCheckBox(){
        view.findViewById(DHResourceUtils.getId("dh_ql_cb_l",mContext)).setVisibility(VISIBLE);
    }

    public boolean isChecked(){
        Log.d("isChecked:"+dh_ql_cb.isChecked());
        return dh_ql_cb.isChecked();
    }

    public void setText(String html){
        dh_ql_tv_agreement.setText(getClickableHtml(html));
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so the
        // links would not respond.
        dh_ql_tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setClickTextColor(String color){
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse. The value
        // takes effect on the next redraw of the text.
        textColor = Color.parseColor(color);
    }

    public void setTextColor(String color){
        if (dh_ql_tv_agreement == null) return;
        dh_ql_tv_agreement.setTextColor(Color.parseColor(color));
    }

    public void setTextSize(int size){
        if (dh_ql_tv_agreement == null) return;
        // TextView.setTextSize(float) reads the value in scaled pixels.
        dh_ql_tv_agreement.setTextSize(size);
    }

    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        Log.d(clickableHtmlBuilder.toString());
        // Html.fromHtml marks each <a href> as a URLSpan. Each span found is swapped for a
        // ClickableSpan over the same range.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Orange is applied first and replaced only when textColor is non-zero. The field
                // is read on every draw.
                ds.setColor(Color.parseColor("#f68900"));
                if (textColor!=0){
                    ds.setColor(textColor);
                }
                ds.setUnderlineText(false);
            }

            public void onClick(View view) {
                Log.d("URL-click:" + urlSpan.getURL());
                if (onLinkClickedleListener!=null) {
                    onLinkClickedleListener.onLinkClicked(urlSpan.getURL());
                }
            }
        };
        // The new span takes the URLSpan's range and flags. The URLSpan is then removed because it
        // is itself a ClickableSpan that would open the URL on its own when tapped.
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
        clickableHtmlBuilder.removeSpan(urlSpan);
    }

    public interface OnLinkClickedleListener {
        void onLinkClicked(String url);
    }

    public void setOnLinkClickedleListener(OnLinkClickedleListener onLinkClickedleListener){
        this.onLinkClickedleListener=onLinkClickedleListener;
    }

    public void setMessageListener(NoticeDialog.MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id=v.getId();
            if (id==DHResourceUtils.getId("dh_ql_cb_l",mContext)){
                dh_ql_cb.setChecked(!dh_ql_cb.isChecked());
            }
        }
    };

}
