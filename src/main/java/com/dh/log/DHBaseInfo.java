package com.dh.log;

import android.content.Context;

import java.util.List;

/**
 * 日志基础信息的提供者: getTags()中每个标记的值组成每条日志的基础数据
 */
public abstract class DHBaseInfo {

	protected Context context;

	public DHBaseInfo(Context context) {
		this.context = context;
	}

	public abstract List<String> getTags();

	public abstract String valueFromTag(String tag);
}
