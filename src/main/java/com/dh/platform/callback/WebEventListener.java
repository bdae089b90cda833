package com.dh.platform.callback;

/**
 * 网页 (JS bridge CDLAndroid) 的返回 / 关闭事件
 */
public interface WebEventListener {
	void onBack();

	void webClose();
}
