package com.telvato.constant;

/**
 * 渠道统计常量
 *
 */
public class ChannelStatisticsConstants {
    
    /*
     * 1.进入游戏时间EnterGame
     * 从游戏进入LOGO到进入游戏界面
     */
    public final static int EnterGame=1;
    /*
     * 2.创建角色完成时间CreateRole
       游戏中完成创建新角色时。
     */
    public final static int CreateRole=2;
    /*
     * 3.玩家等级提升时间  LevelUp
     	进入游戏后，玩家等级增加时
     */
    public final static int LevelUp=3;
    /*
     * 4.账户注销操作计数Logout
     进入主菜单点击注销时。
     */
    public final static int Logout=4;
    /*
     * 5.玩家发生支付行为  Pay
     */
    public final static int Pay=5;
    /*
     * 6. 游戏新手引导完成计数  GuideFinish
     * 完成游戏新手引导后记录，之后不再记录。
     */
    public final static int GuideFinish=6;
    /*
     * 7.创建角色进入游戏创建创建角色并进入游戏时计数一次
     */
    public final static int CreateRoleEnter=7;
    
    /*
     * 8.帐号注册时间 AccountRegister
     */
    public final static int AccountRegister=8;
    /*
     * 9.支付完成时间PaySuccess
     */
    public final static int PaySuccess=9;
    /*
     * 10.服务器code ServerCode
     */
    public final static int ServerCode=10;
    /*
     * 11.开始下载资源
     */
    public final static int StartDownAssets=11;
    /*
     * 12.下载资源完成
     */
    public final static int FinishDownAssets=12;
    
    
}
