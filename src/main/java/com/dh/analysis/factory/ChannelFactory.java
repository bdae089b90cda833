/*
 * Builds the class name com.dh.analysis.channel.<type>.DHAnalysis2<type> from the analysis type
 * and asks DHHookUtils for that class's singleton; for adjust this is DHAnalysis2adjust. Returns
 * null when the result is not a DefaultAnalysis.
 */
package com.dh.analysis.factory;

import com.dh.analysis.DefaultAnalysis;
import com.dh.framework.utils.DHHookUtils;

public class ChannelFactory {
    public static DefaultAnalysis createChannel(String analysisType) {
        String CHANNEL_PREFIX = "DHAnalysis2";

        String channelName = CHANNEL_PREFIX + analysisType;

        String fullClassName = "com.dh.analysis.channel." + analysisType + "." + channelName;
        Object singleton = DHHookUtils.getClassSingleton(fullClassName);
        DefaultAnalysis instance = singleton instanceof DefaultAnalysis ? (DefaultAnalysis) singleton : null;

        return instance;
    }
}
