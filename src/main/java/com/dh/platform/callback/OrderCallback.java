package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformOrderResult;

/**
 * 订单上传 / 校验结果 (errorNo -200: 订单已处理, 非本SDK的订单)
 */
public interface OrderCallback {
	void onResult(DHPlatformOrderResult result);

	void onFailed(int errorNo, String strMsg);
}
