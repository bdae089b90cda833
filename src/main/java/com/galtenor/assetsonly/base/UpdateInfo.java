package com.galtenor.assetsonly.base;

/**
 * 更新服务器返回的一个模块版本(&lt;info tp flag source vcode vsize vmd5&gt;)
 */
class UpdateInfo {
    String type;
    String flag;
    String url;
    int versionCode;
    long size;
    String md5;

    UpdateInfo(String type, String flag, String url, int versionCode, long size, String md5) {
        this.type = type;
        this.flag = flag;
        this.url = url;
        this.versionCode = versionCode;
        this.size = size;
        this.md5 = md5;
    }
}
