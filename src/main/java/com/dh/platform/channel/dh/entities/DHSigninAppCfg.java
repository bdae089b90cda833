/*
 * Plain holder for one app's id, name and login channel values.
 */
package com.dh.platform.channel.dh.entities;

public class DHSigninAppCfg {

    public int appid = 0;
    public String appName = "";
    public String[] oauthValue = null;

}
