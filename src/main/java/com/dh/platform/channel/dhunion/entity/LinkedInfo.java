/*
 * One channel already bound to an account, held as three strings: the channel key, the account id
 * and the account name. Both dialogs match entries by the channel field.
 */
package com.dh.platform.channel.dhunion.entity;

public class LinkedInfo {
	
	public String channel = "";
	
	public String accountid = "";
	
	public String account = "";
	
	public LinkedInfo(String channel, String accountid, String account) {
		super();
		this.channel = channel;
		this.accountid = accountid;
		this.account = account;
	}
	
	@Override
	public String toString() {
		return "LinkedInfo [channel=" + channel + ", accountid=" + accountid
				+ ", account=" + account + "]";
	}


	
	
}
