/*
 * Customer-service facade that picks a FAQ provider by the dh_faqName channel in the framework
 * config and forwards calls to it. init checks the config, then loads and caches the provider
 * through ChannelLoader. It reports failure through the callback with result code 1, and on
 * success hands init on to the provider. Every show and setUid call is a no-op until a provider
 * has been loaded, so init must come first.
 */
package com.dh.faq;

import android.app.Activity;
import android.content.Context;

import com.dh.callback.IDHSDKCallback;
import com.dh.faq.factory.ChannelLoader;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHTextUtils;
import com.dh.plugin.base.faq.DHBaseFaq;

import java.util.HashMap;

/**
 * 多渠道调用不同的接口方法 <br>
 *     兼容多渠道客服<br>
 *
 */
public class DHFaq extends DHBaseFaq {


    public static DHFaq getInstance(){
        return instance;
    }

    @Override
    public String sdkVersion() {
        // Empty string until a provider is loaded.
        return faqImpl != null ? faqImpl.sdkVersion() : "";
    }

    @Override
    public float pluginVersion() {
        return 0.3f;
    }

    private static DHFaq instance = new DHFaq();
    private FaqProvider faqImpl = null;

    private DHFaq(){
    }


    /**
     * Reports "init params fail" when the config is not initialised or has no channel, and
     * "operation fail" when no matching provider loads. The requestCode is passed back unchanged.
     */
    private boolean prepareFaq(Context context, int requestCode, IDHSDKCallback callback){

        boolean isPrepared = false;
        DHFramework.DHConfig conf = DHFramework.getInstance().getConf(context);
        String channel = conf.DATA.getString("dh_faqName");
        if(!isConfigValid(conf, channel)) {
            if(callback != null) {
                callback.onDHSDKResult(requestCode, 1, "init params fail");
            }
        } else {
            isPrepared = loadFaqImpl(channel);
            if(!isPrepared && callback != null) {
                callback.onDHSDKResult(requestCode, 1, "operation fail");
            }
        }
        return isPrepared;
    }

    /**
     * The first provider loaded is kept. Success also needs its class name to contain the channel,
     * and the check is case-sensitive: with channel "abc", a class com.x.abc.Impl passes but
     * com.x.Abc fails.
     */
    private boolean loadFaqImpl(String channel){
        if(faqImpl == null)
            faqImpl = ChannelLoader.loadChannel(channel);
        return ((faqImpl != null) && faqImpl.getClass().getName().contains(channel));
    }

    private boolean isConfigValid(DHFramework.DHConfig conf, String channel) {
        return (conf.isInit() &&
                !DHTextUtils.isEmpty(channel));
    }

    @Override
    public void init(Activity act, IDHSDKCallback callback) {
        if(prepareFaq(act, 0, callback)) {
            faqImpl.init(act, callback);
        }
    }


    @Override
    public void exit(Activity act, IDHSDKCallback cb) {

    }

    @Override
    public void showFaqs(Activity act) {
        if (faqImpl!=null) {
            faqImpl.showFaqs(act);
        }
    }

    @Override
    public void showFaqs(Activity act, HashMap<String, Object> params) {
        if (faqImpl!=null){
            faqImpl.showFaqs(act, params);
        }
    }

    @Override
    public void showFaqs(Activity act,HashMap<String, Object> params, String[] complex_answer_custom_fields) {
        if (faqImpl!=null){
            faqImpl.showFaqs(act, params, complex_answer_custom_fields);
        }
    }

    @Override
    public void showChat(Activity act) {
        if (faqImpl!=null){
            faqImpl.showChat(act);
        }
    }

    @Override
    public void setUid(String uid, HashMap<String, String> params) {
        if (faqImpl != null){
            faqImpl.setUid(uid, params);
        }
    }
}
