package com.dh.plugin.base.faq;

import android.app.Activity;

import com.dh.plugin.base.common.BasePlugin;

import java.util.HashMap;

public abstract class DHBaseFaq extends BasePlugin implements IDHFaq
{
    @Override
    public void showFaqs(Activity activity) {}
    
    @Override
    public void showFaqs(Activity activity, HashMap<String, Object> params) {}
    
    @Override
    public void showFaqs(Activity activity, HashMap<String, Object> params, String[] complexAnswerCustomFields) {}
    
    @Override
    public void showChat(Activity activity) {}
    
    @Override
    public void setUid(String uid, HashMap<String, String> params) {}
}
