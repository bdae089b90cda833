/*
 * Groups the configuration key names for the supported analytics channels as constants in inner
 * classes, extending DHScheme.
 */
package com.dh.analysis.scheme;

import com.dh.framework.config.DHScheme;
import com.dh.plugin.DHPluginScheme;

public class AnalysisScheme extends DHScheme {
    public class AppsFlyerKeys {
        public static final String appsFlyerCurrencyKey = "appsflyer_currency";
        public static final String appsFlyerDevKey = "APPSFLYER_DEV_KEY";
    }

    /**
     * Inherits the keys of DHPluginScheme.Analysis and adds dh_analysis_type.
     */
    public class AnalysisTypeKeys extends DHPluginScheme.Analysis{
        public static final String analysisTypeKey = "dh_analysis_type";
    }

    public class TrackerKeys {
        public static final String trackerAppGuidKey = "TRACKER_APP_GUID";
        public static final String trackerCurrencyKey = "TRACKER_CURRENCY";
    }

    public class TuneKeys {
        public static final String KEY = "tune_conversion_key";
        public static final String tuneAdvertiserIdKey = "tune_advertiser_ID";
        public static final String tuneIconKey = "tune_icon";
        public static final String tuneSenderIdKey = "tune_sender_id";
    }

    public class AdjustKeys {
        /**
         * The same key that Application and OldApplication read to get the Adjust app token.
         */
        public static final String appTokenKey = "adjust_appToken";
    }   public class TalkingDataKeys {
        public static final String talkingDataAppIdKey = "talkingdata_appId";
    }

}
