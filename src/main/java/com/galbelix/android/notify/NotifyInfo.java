package com.galbelix.android.notify;

public class NotifyInfo {
	public String Id;
	public long NotifyTime;
	public String Txt;
	public String ClassName;
}
