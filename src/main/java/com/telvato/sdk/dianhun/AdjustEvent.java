package com.telvato.sdk.dianhun;

/**
 * 使用说明:
 * 通过AdjustEvent.CreateRole获取对应adjust合集中注册的event token
 * 如添加新的event token，可直接在本类中添加
 * 如需要删除，请不要清除，做出不用注释或置为空字符串即可
 *
 */
public class AdjustEvent
{
    public static String CreateRole = "25wb8x";    //创建角色
    public static String Pay = "1ows9k";           //付费
    public static String GuideFinish = "srjyfj";      //引导完成
    public static String Level25 = "u9ngua"; //等级为25
    public static String Level35 = "mg0j6b"; //等级为35
}
