package com.galtenor.assetsonly;

/**
 * 乐变更新查询结果回调
 */
public interface IQueryUpdateCallback {
	void onUpdateResult(int code);
}
