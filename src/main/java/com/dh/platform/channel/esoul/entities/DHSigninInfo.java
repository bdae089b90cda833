package com.dh.platform.channel.esoul.entities;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Description: esoul 登录历史记录, 与 com.dh.platform.entities.DHSigninInfo 同一张表
 */
@Table(name = "DHSigninInfo")
public class DHSigninInfo extends com.dh.platform.entities.DHSigninInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
