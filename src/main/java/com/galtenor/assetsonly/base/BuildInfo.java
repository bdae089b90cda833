package com.galtenor.assetsonly.base;

public class BuildInfo {
    public static final int PLATFORM_TYPE = 109;
    public static final int PLATFORM_TYPE_BWBX = 209;
    public static final int SDK_VERSION = 220407;
}
