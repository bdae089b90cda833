/*
 * Request codes 100 and 101, for game initialization and microphone permission requests.
 */
package com.telvato.constant;

public class PermissionRequestCodeConstant {

    //初始化游戏
    public final static int INIT_GAME = 100;
	//麦克风
	public final static int MICRO_PHONE = 101;

}
