/*
 * Maps a column name given in any letter case to its canonical spelling in BaseTable, a flat set
 * of string constants whose names equal their values and serve as the keys of log records. getTag
 * scans BaseTable's declared fields by reflection, compares each field name case-insensitively
 * with the input, and returns the matched field's value. Because every value equals its field
 * name, the result is the input rewritten in the table's own case, and unknown names come back as
 * an empty string.
 */
package com.dh.log.base.info;

import android.text.TextUtils;

import java.lang.reflect.Field;

public class DHBaseTable {

    /**
     * Null or empty input returns an empty string without touching reflection. Example:
     * getTag("DEV_IMEI") matches the field dev_imei and returns "dev_imei"; getTag("rssi") returns
     * "RSSI"; getTag("foo") finds no field and returns "".
     */
    public static String getTag(String str) {
        if (!TextUtils.isEmpty(str)) {
            Class temp = BaseTable.class;
            // getDeclaredFields returns the fields of BaseTable itself, so only constants declared
            // there are candidates; no two of them differ only by case, so at most one can match.
            Field[] feilds = temp.getDeclaredFields();
            for (Field f : feilds) {
                f.setAccessible(true);
                if (str.equalsIgnoreCase(f.getName())) {
                    try {
                        // The fields are static, so get takes null as the receiver; the cast holds
                        // because every field in BaseTable is a String.
                        String tag = (String) f.get(null);
                        // An empty value is not returned; the loop continues and ends at the final
                        // empty-string return.
                        if (!TextUtils.isEmpty(tag)) {
                            return tag;
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached for empty input, for a name matching no field, and when a read fails, since the
        // caught exceptions only print a stack trace.
        return "";
    }

    /**
     * 基础表
     */
    public final static class BaseTable {

        // MD5处理字符串
        public static final String dh_eng = "dh_eng";
        // 日志类型（1:用户注册，2:用户登录，3:角色注册，4:角色登录，5:角色登出，6:充值 7:支付请求 8:角色等级 9:切换服务器 10:角色改名 11:创建公会 12:创建队伍 13:切换场景 14:升级技能 15:升级装备 16:升级坐骑 17:升级伙伴 18:接受任务 19:完成任务 20:开始战斗 21:结束战斗 22:fps 23:capture 24:in-app 25：广告 26：存在时间 27：异常 28.硬件信息）
        public static final String log_type = "log_type";
        // 产品ID
        public static final String product_id = "product_id";
        // 渠道：如：海外，官方，360手机助手，百度等；中英文均不允许
        public static final String channel_name = "channel_name";
        // 游戏申请渠道号
        public static final String source_name = "source_name";
        // 游戏申请包名（必填）
        public static final String pkg_name = "pkg_name";
        // SDK名字（必填）
        // sdk_name为阿拉伯字母组成，0-9，a-z和A-Z，不允许特殊字符，e.g. dh_official
        public static final String sdk_name = "sdk_name";
        // sdk_ver为阿拉伯数字组成，最多为4段，每段长度为1-3，e.g.1.0或1.0.0.1 最多4段
        public static final String sdk_ver = "sdk_ver";
        // 游戏版本号（必填）
        // app_ver为阿拉伯数字或者字母组成，最多为4段，用“.”符号隔开，每段长度为1-3
        public static final String app_ver = "app_ver";
        // 设备ID（必填）
        public static final String dev_uuid = "dev_uuid";
        // 设备品牌（必填）
        public static final String dev_brand = "dev_brand";
        // 设备名称（必填）
        public static final String dev_name = "dev_name";
        // 设备型号（必填）
        public static final String dev_model = "dev_model";
        // 设备分辨率（必填）
        public static final String dev_res = "dev_res";
        // 操作系统（必填）
        public static final String dev_os = "dev_os";
        // 操作系统版本（必填）
        public static final String dev_osver = "dev_osver";
        // 自定义系统名称（苹果系列记录：iOS、iPhoneOS；安卓记录：android OS）
        public static final String dev_os_custom = "dev_os_custom";
        // 自定义系统版本（系统版本的完整值）
        public static final String dev_osver_custom = "dev_osver_custom";
        // 系统原始版本号（如android的基带）
        public static final String dev_osver_orig = "dev_osver_orig";
        // CPU名称（必填）
        public static final String dev_cpu = "dev_cpu";
        // CPU使用率（必填）
        public static final String dev_cpu_useinfo = "dev_cpu_useinfo";
        // GPU名称（必填）
        public static final String dev_gpu = "dev_gpu";
        // 总内存RAM(M)，设备RAM容量，包含手机闲置或使用
        public static final String dev_ram = "dev_ram";
        // 已使用内存RAM(M)，设备使用的RAM容量
        public static final String dev_ram_use = "dev_ram_use";
        /**
         * Like every BaseTable field, its value equals its name, which is what lets getTag return
         * the canonical spelling.
         */
        public static final String dev_power = "dev_power";
        // 网络类型(G 7G, C 3G, W Wifi, C 2G,C Cable,O other, N 无网络)
        public static final String network_type = "network_type";
        // WIFI信号强度(dbm),该数值为负数
        public static final String RSSI = "RSSI";
        // IMEI：16进制，最多小写15位
        public static final String dev_imei = "dev_imei";
        // Mac地址：最多为12位16进制，小写字母，不需要分割字符
        public static final String dev_mac = "dev_mac";
        // Android_id：最多16位，小写
        public static final String android_id = "android_id";
        // 服务器id（必填）
        public static final String server_id = "server_id";
        // 服务器名字（必填）
        public static final String hot_name = "hot_name";
        // 账号ID，不能是输入的账号，可以使用账号和服务器区别账号ID(如:test910010);(必填)
        public static final String account_id = "account_id";
        // 账号类型(1：标准类型 wx:微信 wb:微博 qq:qq com:通用类型 ):（必填）
        public static final String account_type = "account_type";
        // 账号名称(即：输入的账号名称)，自定义
        public static final String account_name = "account_name";
        // 第三方账号id
        public static final String third_account_id = "third_account_id";
        // 第三方账号名称
        public static final String third_account_name = "third_account_name";
        // 角色ID（时间戳和服务器ID，如20131212121212190），（必填）
        public static final String role_id = "role_id";
        // 角色名称（必填）
        public static final String role_name = "role_name";
        // 角色等级（必填）
        public static final String role_level = "role_level";
        // 记录时间（yyyy-mm-dd hh:mm:ss格式化，必填）
        public static final String record_time = "record_time";
        // 充值币额
        public static final String gmoney = "gmoney";

        public static final String scene = "scene";

        /**
         * record_id, dev_lat, dev_lon and user_ip are separate keys from the similar ip and
         * timestamp entries further down; getTag matches whole names only, so user_ip never
         * resolves to ip.
         */
        public static final String record_id = "record_id";
        public static final String dev_lat = "dev_lat";
        public static final String dev_lon = "dev_lon";
        public static final String user_ip = "user_ip";

        public static final String scene_id = "scene_id";
        public static final String last_logintime = "last_logintime";
        public static final String vip_level = "vip_level";
        public static final String dev_language = "dev_language";

        /**
         * Distinct from dev_ram above: getTag("RAM") returns "ram", never "dev_ram", because
         * matching compares whole names.
         */
        public static final String ram = "ram";

        public static final String cpu_model = "cpu_model";
        public static final String cpu_frequency = "cpu_frequency";
        public static final String cpu_cores = "cpu_cores";
        public static final String gpu_model = "gpu_model";
        // 渠道类型：渠道包安装的渠道
        public static final String from_ch = "from_ch";
        //会话ID
        public static final String session_id = "session_id";

        /**
         * DHLogJson writes record_time as a literal key, not this timestamp key, when it finishes
         * a record.
         */
        public static final String timestamp = "timestamp";

        public static final String ip = "ip";

        public static final String online_durt_tt = "online_durt_tt";

        public static final String role_sex = "role_sex";

        public static final String fps = "fps";

        public static final String gps_info = "gps_info";

        /**
         * user_id and zid share their names with the parameters of DHBaseHandler.log.
         */
        public static final String user_id = "user_id";

        public static final String zid = "zid";

        /**
         * The four ad_ keys are separate columns, and getTag maps each only from its own full
         * name.
         */
        public static final String ad_id = "ad_id";

        public static final String ad_type = "ad_type";

        public static final String ad_channel = "ad_channel";

        public static final String ad_subchannel = "ad_subchannel";

        public static final String ping = "ping";

        /**
         * The four ping_ keys are matched only by their full names, so getTag("ping") returns the
         * plain ping key above.
         */
        public static final String ping_taobao_avg = "ping_taobao_avg";

        public static final String ping_baidu_avg = "ping_baidu_avg";

        public static final String ping_taobao_max = "ping_taobao_max";

        public static final String ping_baidu_max = "ping_baidu_max";
    }
}
