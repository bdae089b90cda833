package com.telvato.vo;

import java.util.ArrayList;
import java.util.List;

public class ChannelStatisticsVo {
    public String account; // 平台帐号
    public String loginChannel; // 登录的渠道
    public int type = 0; // 0 成功 1 失败
    public int userId; // 帐号ID
    public int zoneId; // 游戏大区id
    public String zoneName = "无"; // 大区名
    public int serverCode;// 游戏子区 id
    public int roleId;
    public String roleName;
    public int roleUnitId; // 未知 一般不使用
    public int guildId; // 公会ID
    public String guildName = "无"; // 公会名称
    public int guildRoleId; // 公会成员id
    public String guildRoleName = "无"; // 公会成员名字
    public int roleCreateTime; // 创建角色时间
    public int roleLevel; // 角色等级
    public long gold; // 游戏币
    public int diamond; // 钻石（游戏内木有钻石请填0）需和gold核对
    public int power; // 战斗力
    public int vip; // VIP 等级
    public List<ChannelStatisticsFriendVo> friends = new ArrayList<>();
}
