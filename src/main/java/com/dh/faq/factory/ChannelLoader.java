/*
 * Finds a channel's FAQ provider by naming convention: "dianhunkf" gives
 * com.dh.faq.channel.dianhunkf.DHFaq2dianhunkf; any non-FaqProvider result becomes null.
 */
package com.dh.faq.factory;

import com.dh.faq.FaqProvider;
import com.dh.framework.utils.DHHookUtils;

public class ChannelLoader {

    public static FaqProvider loadChannel(String channel) {
        String className = "DHFaq2" + channel;
        Object object = DHHookUtils.getClassSingleton(
                "com.dh.faq.channel." + channel + "." + className);
        return object instanceof FaqProvider ? (FaqProvider) object : null;
    }

}
