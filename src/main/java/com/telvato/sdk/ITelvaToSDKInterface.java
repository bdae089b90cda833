package com.telvato.sdk;

import com.telvato.callback.CallbackListener;
import com.telvato.exception.CallbackListenerNullPointException;
import com.telvato.vo.OrderVo;

import java.util.Map;

/**
 * <pre>
 * SDK规范标准
 * </pre>
 *
 */
public interface ITelvaToSDKInterface {


	/**
	 * <pre>
	 * sdk初始化方法
	 *
	 * @param paramCallbackListener 初始化的回调接口
	 * @throws CallbackListenerNullPointException
	 * </pre>
	 */
    void initialization(CallbackListener<String> paramCallbackListener)
            throws CallbackListenerNullPointException;

	/**
	 * <pre>
	 * SDK方法 . 传递一个登陆回调 <br />
	 * 账号登陆 <br /> </pre>
	 *
	 * @param paramCallbackListener 渠道登陆的回调函数
	 */
    void login(CallbackListener<String> paramCallbackListener)
            throws CallbackListenerNullPointException;

    //payment as map
    void pay(Map<String,String> payVO,CallbackListener<OrderVo> paramCallbackListener)
    throws CallbackListenerNullPointException;

    void pay(String contractParam, CallbackListener<String> paramCallbackListener) throws CallbackListenerNullPointException;
    void pay(String orderId, String roleId, String roleName, String itemId, String itemName,
             String unitPrice, int defaultCount, String callBackInfo,
             CallbackListener<OrderVo> paramCallbackListener);


	/**
	 * <pre>
	 * SDK方法 渠道注销接口方法 <br />
	 *
	 * @param forceClose 是否直接关闭SDK
	 * </pre>
	 */
    void logout(boolean forceClose) throws CallbackListenerNullPointException;

	/**
	 * <pre>
	 * SDK方法 渠道退出接口方法
	 *
	 * @param paramCallbackListener
	 * </pre>
	 */
    void exit(CallbackListener<String> paramCallbackListener) throws CallbackListenerNullPointException;

	/**
	 * 设置多渠道的扩展参数
	 *
	 * @param extString 扩展参数
	 */
    void setExtData(String extString);

    /**
     * 在onDestroy 方法里面执行
     */
    void onDestroy();

}
