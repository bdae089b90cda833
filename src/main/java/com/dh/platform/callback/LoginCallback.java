package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformLoginResult;

/**
 * 服务器登录校验结果 (strMsg 可能是服务器的 json, result 20 为需要激活码)
 */
public interface LoginCallback {
	void onResult(DHPlatformLoginResult result);

	void onFailed(int errorNo, String strMsg);
}
