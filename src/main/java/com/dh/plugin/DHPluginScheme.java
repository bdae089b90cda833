/*
 * Holds the config keys, one per plugin kind, that PluginManager looks up in the SDK
 * configuration. A plugin counts as configured only when its key maps to a non-empty string;
 * otherwise the built-in default plugin is used.
 */
package com.dh.plugin;

public class DHPluginScheme {

    public static class Platform {
        public static final String CHANNEL_NAME = "dh_channelName";
    }

    public static class Analysis {
        public static final String ANALYSIS_NAME = "dh_analysisName";
    }

    public static class Share {
        public static final String SHARE_NAME = "dh_shareName";
    }

    public static class Advertise {
        public static final String ADVERTISE_NAME = "dh_adName";
    }

    public static class Faq {
        public static final String FAQ_NAME = "dh_faqName";
    }

    public static class Push {
        public static final String PUSH_NAME = "dh_pushName";
    }

    /**
     * This key has no "Name" suffix, unlike the others, so configs must use it exactly as written.
     */
    public static class Voice {
        public static final String VOICE_NAME = "dh_voice";
    }

    public static class GamePad {
        public static final String GamePad_NAME = "dh_gamepadName";
    }

}
