/*
 * Constant names for analytics events and their parameter keys, grouped into two inner classes. It
 * extends DHSDKConst, so the request codes can also be reached through it.
 */
package com.dh.analysis.event;

import com.dh.DHSDKConst;

public class EventScheme extends DHSDKConst {
    /**
     * Event name strings. payEvent's value, pay, is the name the adjust channel drops when the
     * game reports it.
     */
    public class EventNames{
        public static final String payRequestEvent = "payRequest";
        public static final String payEvent = "pay";
        public static final String paySuccessEvent = "paySuccess";

        public static final String CREATE_ROLE = "createRole";

        public static final String loginEvent = "login";
        public static final String signupEvent = "signup";

        public static final String LEVEL_UP = "levelup";

        public static final String tutorialEvent = "turtorial";

    }

    /**
     * Parameter keys for event maps. revenue, currency and orderId are the keys the adjust pay
     * handling reads.
     */
    public class EventParams{
        public static final String revenueParam = "revenue";
        public static final String currencyParam = "currency";
        public static final String contentIdParam = "contentId";
        public static final String contentTypeParam = "contentType";

        public static final String roleIdParam = "roleId";

        public static final String uidParam = "uid";

        public static final String channelParam = "channel";

        public static final String levelParam = "level";

        public static final String gameServerParam = "gameServer";

        public static final String memoParam = "memo";

        public static final String orderIdParam = "orderId";
    }



}
