/*
 * Static bridge between a game script engine and a TelvaToSDK instance kept in shared static
 * state. initWrapper or a subclass must set that instance first; until then isInit is false,
 * runJavaOnUiThread drops its task and query methods return empty or false defaults. SDK actions
 * are posted to the Android UI thread of the SDK context activity. Results for scripts go through
 * callScript, which formats them for JS or Lua according to _currentLanguage and queues delivery
 * on the engine's GL thread through reflection. If that reflection fails, it falls back to a
 * runOnGLThread method on the context's superclass.
 */
package com.telvato.wrapper;

import android.util.Log;

import com.telvato.callback.CallbackListener;
import com.telvato.sdk.TelvaToSDK;
import com.telvato.utils.GameUtils;

import java.lang.reflect.Method;

/**
 * 游戏引擎脚本Java封装接口
 */
public class TelvaToScriptWrapper {
	/**
	 * Shared SDK instance read by every isInit check; null until initWrapper or a subclass assigns
	 * it.
	 */
	protected static TelvaToSDK _instance;
	/**
	 * Picks the callback format in callScript; only the exact values "JS" and "lua" are handled,
	 * and any other value sends nothing.
	 */
	protected static String _currentLanguage;

	public synchronized static void initWrapper(TelvaToSDK sdk) {
		_instance = sdk;
	}

	/**
	 * 设置扩展信息
	 * 
	 * @param params
	 */
	public synchronized static void setExtData(final String params) {
		runJavaOnUiThread(new Runnable() {

			@Override
			public void run() {
				_instance.setExtData(params);

			}
		});

	}

	/**
	 * 获取设备唯一标识，请使用本方法标识玩家。
	 * 
	 * @return java.lang.String
	 */
	public synchronized static String getUDID() {
		return null != _instance ? _instance.getUDID() : "";
	}

	/**
	 * 判断玩家是否已经登录
	 * 
	 * @return java.lang.Boolean
	 */
	public synchronized static boolean isLogin() {
		return null != _instance ? _instance.isLogin() : false;
	}

	/**
	 * 退出游戏。该操作请确认玩家已经无任何操作行为，比如存档等
	 */
	public synchronized static void exit() {
		runJavaOnUiThread(new Runnable() {

			@Override
			public void run() {
				_instance.exit(new CallbackListener<String>() {

					@Override
					public void callback(int code, String message) {
						// Only code 0 finishes the context activity; any other code leaves the
						// game running.
						if (code == 0) {
							TelvaToSDK.getContext().finish();
						}
					}
				});

			}
		});

	}

	/**
	 * Call script 方法
	 * 
	 * @param code
	 *            返回代码 0:成功 1:失败
	 * @param msg
	 *            返回消息
	 * @param function
	 *            js（回調函數名稱）or lua（回調函數指針)
	 */
	protected static void callScript(final int code, final String msg, final Object function) {
		if (isInit()) {
			if (getCurrentLanguage().equals("JS")) {
				invokeStaticMethodOnOpenGL(new Runnable() {
					@Override
					public void run() {
						// Example: function "onPay", code 0 and msg "it's" give
						// gtsdk.cocos_2dx_js_callback('cmd=onPay&code=0&message=it\'s').
						// Backslashes are escaped first so the backslashes added for quotes and
						// line breaks are not doubled.
						String cmd = "cmd=%s&code=%s&message=%s";
						// 转义后放入单引号JS字符串字面量
						String payload = String.format(cmd, function.toString(), Integer.toString(code), msg)
								.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
						String js = String.format("gtsdk.cocos_2dx_js_callback('%s')", payload);
						GameUtils.invokeStaticMethod("com.telvato.wrapper.Cocos2dxJavascriptJavaBridge", "evalString", new String[] { js }, String.class);
					}
				});
			} else if (getCurrentLanguage().equals("lua")) {
				invokeStaticMethodOnOpenGL(new Runnable() {
					@Override
					public void run() {
						// Lua receives only code and message; function carries a numeric function
						// handle as text, which Integer.parseInt converts.
						String parameters = String.format("code=%s&message=%s", code, msg);
						GameUtils.invokeStaticMethod("org.cocos2dx.lib.Cocos2dxLuaJavaBridge", "callLuaFunctionWithString", new Object[] { Integer.parseInt(function.toString()), parameters }, int.class, String.class);
						// The handle is released right after the call, so each Lua callback
						// function is answered at most once.
						GameUtils.invokeStaticMethod("org.cocos2dx.lib.Cocos2dxLuaJavaBridge", "releaseLuaFunction", new Object[] { Integer.parseInt(function.toString()) }, int.class);
					}
				});
			}
		}
	}

	/**
	 * 反射org.cocos2dx.lib.Cocos2dxHelper调用runOnGLThread
	 * 
	 * @param runnable
	 *            在GL线程执行的任务
	 * @return 反射调用的返回值，失败时为null
	 */
	public static synchronized Object invokeStaticMethodOnOpenGL(Runnable runnable) {
		try {
			Class<?> javaClass = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");
			Method dynMethod = javaClass.getMethod("runOnGLThread", Runnable.class);
			return dynMethod.invoke(null, runnable);
		} catch (Exception e) {
			Log.i("GameUtils", "org.cocos2dx.lib.Cocos2dxHelper Class ClassNotFound", e);
			// Any reflection failure, not only a missing class, falls back to the context's
			// superclass method, and this method then returns null.
			runOnGLThread(runnable);
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public static void runOnGLThread(final Runnable runnable) {
		try {
			// Searches only the direct superclass of the context activity's class; on failure the
			// exception is logged and the runnable never runs.
			Class superClazz = TelvaToSDK.getContext().getClass().getSuperclass();
			Method dynMethod = superClazz.getDeclaredMethod("runOnGLThread", Runnable.class);
			dynMethod.invoke(TelvaToSDK.getContext(), runnable);
		} catch (Exception e) {
			Log.i("GameUtils", "Execute TelvaToScriptWrapper runOnGLThread", e);
		}
	}

	/**
	 * 在UI线程执行
	 * 
	 * @param runnable
	 *            要执行的任务
	 */
	public synchronized static void runJavaOnUiThread(Runnable runnable) {
		// Both an SDK instance and a context activity are required; otherwise the task is dropped
		// silently and no callback ever fires.
		if (isInit() && null != TelvaToSDK.getContext()) {
			TelvaToSDK.getContext().runOnUiThread(runnable);
		}
	}

	/**
	 * 获取当前脚本语言
	 * 
	 * @return
	 */
	protected synchronized static String getCurrentLanguage() {
		return _currentLanguage;
	}

	/**
	 * 获取SDK实例
	 * 
	 * @return
	 */
	public synchronized static TelvaToSDK getInstance() {
		return null != _instance ? _instance : null;
	}

	/**
	 * 注销
	 * 
	 * @param isChange
	 */
	public static synchronized void logout(final boolean isChange) {
		if (isInit()) {
			_instance.logout(isChange);
		}
	}

	protected static boolean isInit() {
		return null != _instance;
	}
}
