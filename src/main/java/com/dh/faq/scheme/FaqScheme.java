/*
 * Holds key names as string constants, grouped in nested classes, plus an empty PluginFaq subclass
 * of DHPluginScheme.Faq.
 */
package com.dh.faq.scheme;

import com.dh.framework.config.DHScheme;
import com.dh.plugin.DHPluginScheme;

/**
 * 客服插件协议
 *<br/>
 */
public class FaqScheme extends DHScheme {
    /**
     * The constants here are compile-time constants, so they can be read as
     * FaqScheme.ZendeskKeys.urlKey without an outer instance.
     */
    public class ZendeskKeys {
        public static final String urlKey = "zd_url";
        public static final String zendeskAppIdKey = "zd_appid";
        public static final String oauthKey = "zd_oauth";
        public static final String fileProviderAuthorityKey = "file_provider_authority";
        public static final String accountIdKey = "zopim_account_id";

    }

    public class ServiceKeys {
        public static final String apiKeyName= "HF_API_KEY";
        public static final String domainKey = "HF_DOMAIN";
        public static final String appIdKeyName = "HF_APP_ID";
    }

    /**
     * Adds nothing to DHPluginScheme.Faq; it only exposes it under this scheme.
     */
    public class PluginFaq extends DHPluginScheme.Faq {

    }

    public class AuthKeys{
        public static final String tokenKey = "dh_token";
        public static final String secretKey = "dk_secret";
        public static final String appIdKey = "dk_appId";
    }
}
