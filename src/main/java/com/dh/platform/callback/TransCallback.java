package com.dh.platform.callback;

import com.dh.platform.entities.DHTransData;

/**
 * 服务器下单结果
 */
public interface TransCallback {
	void onResult(DHTransData data);

	void onFailed(int errorNo, String strMsg);
}
