package com.galtenor.assetsonly.util;

import dalvik.system.DexClassLoader;

/**
 * 模块jar包的类加载器
 */
public class CompatClassLoader {

    /** 宿主中没有安装增强包 */
    public static boolean hasEnhancePackages() {
        return false;
    }

    public static String getEnhancePackageNames() {
        return "";
    }

    public static ClassLoader create(String dexPath, String optDir, String libPath, ClassLoader parent,
                                     boolean isolated, boolean shared) {
        return new DexClassLoader(dexPath, optDir, libPath, parent);
    }
}
