/*
 * Mutable value object holding an int role id and one boolean flag.
 */
package com.telvato.vo;

public class ChannelStatisticsFriendVo {
    public int roleId;
    public boolean isWife;
}
