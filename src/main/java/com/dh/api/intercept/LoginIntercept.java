/*
 * Post-processes SDK results for login and logout before the game's callback receives them. befor
 * only stops the heartbeat on logout for one cached channel id and always returns false. after
 * passes some results straight through: failures (resultCode 1), non-China contexts and function
 * names other than login. For login it reads userinfo.indulge from the result JSON. Depending on
 * those flags it forwards the result, starts the heartbeat, shows sdkInfo as a toast, or asks the
 * IDHPlatformUnion plugin to link, run realNameAuth, or log out and log in again. Those plugin
 * calls answer asynchronously and feed their outcome back into after(), so each new result passes
 * the same checks.
 */
package com.dh.api.intercept;

import android.app.Activity;
import android.content.Context;

import com.dh.api.base.DHBaseInterface;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.update.DHHeartbeatManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginIntercept implements DHBaseInterface {
	
	/**
	 * Always returns false; its only effect is stopping the heartbeat when a logout is about to
	 * run on cached channel id 1058, the same check after() repeats for logout.
	 */
	@Override
	public boolean befor(Context context, Object provider, String fun, IDHSDKCallback callback) {
		if("logout".equals(fun)){
			String channelId = CacheManager.getString("dh_channelId");
			if("1058".equals(channelId)){
				DHHeartbeatManager.stopHeartbeat();
			}
		}		
		 return false;
	}

	/**
	 * requestCode, resultCode and result are captured by the nested listeners, so every later
	 * reply reports the original request code. fun must be non-null, because switching on a null
	 * String throws NullPointerException.
	 */
	@Override
	public void after(final Context context, Object plugin, String fun, final IDHSDKCallback callback, int requestCode, int resultCode, final String result) {
		Log.d("LoginIntercept "+fun+" "+requestCode+" "+resultCode+" "+result);

        //失败 按照正常流程走
		if (1 == resultCode ) {
			if(callback != null){
				callback.onDHSDKResult(requestCode, resultCode, result);
			}
			return;
		}

		// This check runs on every recursive pass as well, so a relogin result outside China is
		// also forwarded unchanged.
		if(!DHAPPUtils.isChina(context)){//不是中国不执行
			if(callback != null){
				callback.onDHSDKResult(requestCode, resultCode, result);
			}
			return;
		}
		// Only login is gated; logout stops the heartbeat and forwards, and every other fun breaks
		// out to the plain forward at the end of the method.
		switch (fun) {
		case "login":
			try {
				// From here on, any missing key or type mismatch throws JSONException, which the
				// catch below turns into a resultCode 1 reply with "fail " plus the exception
				// text. For example, a result that has userinfo but no logintype fails this way.
				JSONObject resultobj = new JSONObject(result);
				// A result without userinfo is forwarded unchanged, which also ends a recursive
				// pass whose data carries no user info.
				if(resultobj == null || !resultobj.has("userinfo")){
					if(callback != null){
						callback.onDHSDKResult(requestCode, resultCode, result);
					}
					return;
				}
				// String.valueOf turns logintype of any JSON type into the switch key; a value
				// matching neither case takes the default branch.
				String logintype = String.valueOf(resultobj.get("logintype"));
				JSONObject userobj = null;
				String userinfostr ="";
				// userinfo may arrive as a JSON string holding an object or as a nested object:
				// the text from getString is reparsed below, and getJSONObject is used only when
				// getString throws.
				try {
					userinfostr = resultobj.getString("userinfo");
				} catch (JSONException e) {
					userobj = resultobj.getJSONObject("userinfo");
				}
				if(userobj == null){
					userobj = new JSONObject(userinfostr);
				}

				// A user without an indulge object gets the result forwarded as is, with no
				// heartbeat.
				if(!userobj.has("indulge")){
					if(callback != null){
						callback.onDHSDKResult(requestCode, resultCode, result);
					}
					return;
				}
				 JSONObject indulgeobj = userobj.getJSONObject("indulge");
				 // Every indulge field read here is required; one missing or non-integer field
				 // sends the whole login to the failure reply in the catch block.
				 final int realNameAuthLevel = indulgeobj.getInt("realNameAuthLevel");
				 final int indulgeLevel = indulgeobj.getInt("indulgeLevel");
				 final int bindphone = indulgeobj.getInt("bindPhone");
				 final int indulge = indulgeobj.getInt("indulge");
				 final int isRealNameAuth = indulgeobj.getInt("isRealNameAuth");
				 // 仅校验字段存在
				 indulgeobj.getInt("isAdult");
				 indulgeobj.getInt("age");
				 final int heartbeatValue = indulgeobj.getInt("heartbeatValue");
				 final String sdkInfo = indulgeobj.getString("sdkInfo");
				 Log.d("indulge values "+bindphone+" "+indulge+" "+heartbeatValue);
				 // plugin must be an IDHPlatformUnion or null; any other type throws
				 // ClassCastException, which the JSONException handler does not catch.
				 final IDHPlatformUnion mPlatformUnion = (IDHPlatformUnion) plugin;
				 // Any value other than 0 counts as verified and goes to the else branch. Within
				 // this branch, realNameAuthLevel values other than 0, 1 and 2 do nothing, and
				 // callback is never called.
				 if(isRealNameAuth == 0){//未实名
					 // The result goes out before the heartbeat starts, and heartbeatValue must be
					 // exactly 1 to start it.
					 if(realNameAuthLevel == 0){//无实名无防沉迷
						 if(callback != null){
								callback.onDHSDKResult(requestCode, resultCode, result);
						}
						 if(heartbeatValue == 1){//开启心跳
							 Log.d("dh start heartbeat");
			           		DHHeartbeatManager.autoStart(context,result,callback);
			           	}
						 return;
					 }else if(realNameAuthLevel == 1){//可跳过实名
						 // Without a plugin no verification can be requested, so the original
						 // result is forwarded with no indulge checks and no heartbeat.
						 if(mPlatformUnion == null){
							 if(callback != null){
									callback.onDHSDKResult(requestCode, resultCode, result);
								}
							return;
						 }
						//账号联登
							switch (logintype) {
							// Visitor logins are first linked to an account, then sent to
							// realNameAuth; LoginType_Common and every other value skip the link
							// and are handled identically.
							case "LoginType_Quick_Visitor":
								// The link target is "dianhun" unless the cached dh_channelName is
								// exactly "singlesdk".
								String channel = CacheManager.getString("dh_channelName");
				            	String linChannel = "dianhun";
				            	 if("singlesdk".equals(channel)){
				            		 linChannel = "singlesdk";
				            	 }
				            		 // context must be an Activity here and in every plugin call
				            		 // below, or the cast throws ClassCastException.
				            		 mPlatformUnion.link((Activity) context, linChannel, new IDHSDKCallback() {
										@Override
										public void onDHSDKResult(int reqCode, int resCode, String loginResult) {
											Log.d(reqCode+" "+loginResult);
											// A non-zero link code skips realNameAuth and applies
											// the indulge rules to the original login result. For
											// example, indulge 1 with indulgeLevel 1 forwards the
											// result, starts the heartbeat when heartbeatValue is
											// 1, then toasts sdkInfo.
											if(resCode != 0){//实名结果
												// Indulge values other than 0 and 1, and
												// indulgeLevel values other than 0, 1 and 2, match
												// no branch here or in the copies below, so callback
												// is never called for that login.
												if(indulge == 0){
						           					Log.d(String.valueOf(callback));
						           					if(callback != null){
						           						callback.onDHSDKResult(requestCode, resultCode, result);
						           					}		           					
						           					if(heartbeatValue == 1){//开启心跳
						           						Log.d("dh start heartbeat");
						           						DHHeartbeatManager.autoStart(context,result,callback);
						           					}	           					
						           				}else if(indulge == 1){
						           					if(indulgeLevel == 0){
						           						if(callback != null){
						           							callback.onDHSDKResult(requestCode, resultCode, result);
						           						}		           						
						           						if(heartbeatValue == 1){//开启心跳
						           							Log.d("dh start heartbeat");
						           							DHHeartbeatManager.autoStart(context,result,callback);
						           						}	           						
						           					}else if(indulgeLevel == 1){//弹窗警示
						           						if(callback != null){
						           							callback.onDHSDKResult(requestCode, resultCode, result);
						           						}		           						
						           						if(heartbeatValue == 1){//开启心跳
						           							Log.d("dh start heartbeat");
						           							DHHeartbeatManager.autoStart(context,result,callback);
						           						}		           						
						           						DHUIHelper.ShowToast(context, sdkInfo+"");		           						
						           					}else if(indulgeLevel == 2){//关闭游戏
						           						// The original result is withheld: after the toast
						           						// the plugin logs out and logs in again. That
						           						// login's code and data reenter after(), so callback
						           						// only sees the new login once it passes these
						           						// checks.
						           						DHUIHelper.ShowToast(context, sdkInfo+"");
						           						mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {
															
															@Override
															public void onDHSDKResult(int reqCode, int resCode, String data) {
										           				 mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
																	
																	@Override
																	public void onDHSDKResult(int reqCode, int resCode, String data) {
																		after(context, plugin, fun, callback, requestCode, resCode, data);
																	}
																});	      
															}
														});
						           					}		           					
						           				}
											}else{
												// The link succeeded (code 0), so realNameAuth runs
												// next; its failure is handled like the link failure
												// above, while its success restarts after().
												mPlatformUnion.realNameAuth((Activity) context,  new IDHSDKCallback() {
							            	    	@Override
							            	    	public void onDHSDKResult(int reqCode, int resCode, String data) {
							            	    		if(resCode != 0){//实名结果
							            	    			if(indulge == 0){
								           						if(callback != null){
								           							callback.onDHSDKResult(requestCode, resultCode, result);
								           						}		           						
								           						if(heartbeatValue == 1){//开启心跳
								           							Log.d("dh start heartbeat");
								           							DHHeartbeatManager.autoStart(context,result,callback);
								           						}
								           						
								           					}else if(indulge == 1){
								           						if(indulgeLevel == 0){
								           							if(callback != null){
								           								callback.onDHSDKResult(requestCode, resultCode, result);
								           							}		           							
								           							if(heartbeatValue == 1){//开启心跳
								           								Log.d("dh start heartbeat");
								           								DHHeartbeatManager.autoStart(context,result,callback);
								           							}	           							
								           						}else if(indulgeLevel == 1){//弹窗警示
								           							if(callback != null){
								           								callback.onDHSDKResult(requestCode, resultCode, result);
								           							}
								           							if(heartbeatValue == 1){//开启心跳
								           								Log.d("dh start heartbeat");
								           								DHHeartbeatManager.autoStart(context,result,callback);
								           							}	
								           							DHUIHelper.ShowToast(context, sdkInfo+"");		           							
								           						}else if(indulgeLevel == 2){//关闭游戏
								           							DHUIHelper.ShowToast(context, sdkInfo+"");
								           							mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {													
																	@Override
																	public void onDHSDKResult(int reqCode, int resCode, String data) {
												           				 mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
																			
																			@Override
																			public void onDHSDKResult(int reqCode, int resCode, String data) {
																				after(context, plugin, fun, callback, requestCode, resCode, data);
																			}
																		});	      
																	}
																});
								           							
								           						}		           						
								           					}
							            	    		}else{//成功
							            	    			 // Success reruns the whole check on realNameAuth's
							            	    			 // data while keeping the original resultCode. If
							            	    			 // that data carries userinfo with new indulge
							            	    			 // values, those values decide the outcome; otherwise
							            	    			 // the data is forwarded as is.
							            	    			 after(context, plugin, fun, callback, requestCode, resultCode, data);
							            	    		}
							            	    	}
							               		});	             		
											}
										}
		            	 			  });
								break;
							case "LoginType_Common":
								// Same handling as the path after a successful link, without the
								// link step.
								mPlatformUnion.realNameAuth((Activity) context,  new IDHSDKCallback() {
    	            	    	@Override
    	            	    	public void onDHSDKResult(int reqCode, int resCode, String data) {
    	            	    		if(resCode != 0){//实名结果
    	            	    			if(indulge == 0){
           						if(callback != null){
           							callback.onDHSDKResult(requestCode, resultCode, result);
           						}		           						
           						if(heartbeatValue == 1){//开启心跳
           							Log.d("dh start heartbeat");
           							DHHeartbeatManager.autoStart(context,result,callback);
           						}
           						
           					}else if(indulge == 1){
           						if(indulgeLevel == 0){
           							if(callback != null){
           								callback.onDHSDKResult(requestCode, resultCode, result);
           							}		           							
           							if(heartbeatValue == 1){//开启心跳
           								Log.d("dh start heartbeat");
           								DHHeartbeatManager.autoStart(context,result,callback);
           							}	           							
           						}else if(indulgeLevel == 1){//弹窗警示
           							if(callback != null){
           								callback.onDHSDKResult(requestCode, resultCode, result);
           							}
           							if(heartbeatValue == 1){//开启心跳
           								Log.d("dh start heartbeat");
           								DHHeartbeatManager.autoStart(context,result,callback);
           							}	
           							DHUIHelper.ShowToast(context, sdkInfo+"");		           							
           						}else if(indulgeLevel == 2){//关闭游戏
           							DHUIHelper.ShowToast(context, sdkInfo+"");
           							mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {													
										@Override
										public void onDHSDKResult(int reqCode, int resCode, String data) {
					           				 mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
												
												@Override
												public void onDHSDKResult(int reqCode, int resCode, String data) {
													after(context, plugin, fun, callback, requestCode, resCode, data);
												}
											});	      
										}
									});
           							
           						}		           						
           					}
    	            	    		}else{//成功
    	            	    			 after(context, plugin, fun, callback, requestCode, resultCode, data);
    	            	    		}
    	            	    	}
    	               		});	     
								break;
							default:
								// Any other logintype gets the same realNameAuth handling as
								// LoginType_Common.
								mPlatformUnion.realNameAuth((Activity) context,  new IDHSDKCallback() {
    	            	    	@Override
    	            	    	public void onDHSDKResult(int reqCode, int resCode, String data) {
    	            	    		if(resCode != 0){//实名结果
    	            	    			if(indulge == 0){
           						if(callback != null){
           							callback.onDHSDKResult(requestCode, resultCode, result);
           						}		           						
           						if(heartbeatValue == 1){//开启心跳
           							Log.d("dh start heartbeat");
           							DHHeartbeatManager.autoStart(context,result,callback);
           						}
           						
           					}else if(indulge == 1){
           						if(indulgeLevel == 0){
           							if(callback != null){
           								callback.onDHSDKResult(requestCode, resultCode, result);
           							}		           							
           							if(heartbeatValue == 1){//开启心跳
           								Log.d("dh start heartbeat");
           								DHHeartbeatManager.autoStart(context,result,callback);
           							}	           							
           						}else if(indulgeLevel == 1){//弹窗警示
           							if(callback != null){
           								callback.onDHSDKResult(requestCode, resultCode, result);
           							}
           							if(heartbeatValue == 1){//开启心跳
           								Log.d("dh start heartbeat");
           								DHHeartbeatManager.autoStart(context,result,callback);
           							}	
           							DHUIHelper.ShowToast(context, sdkInfo+"");		           							
           						}else if(indulgeLevel == 2){//关闭游戏
           							DHUIHelper.ShowToast(context, sdkInfo+"");
           							mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {													
										@Override
										public void onDHSDKResult(int reqCode, int resCode, String data) {
					           				 mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
												
												@Override
												public void onDHSDKResult(int reqCode, int resCode, String data) {
													after(context, plugin, fun, callback, requestCode, resCode, data);
												}
											});	      
										}
									});
           							
           						}		           						
           					}
    	            	    		}else{//成功
    	            	    			 after(context, plugin, fun, callback, requestCode, resultCode, data);
    	            	    		}
    	            	    	}
    	               		});	     
								break;
							}										              			
	                 }else if(realNameAuthLevel == 2){//关闭登录
	                	 // Level 2 never forwards the original login: without a plugin, or when
	                	 // the link fails, callback gets resultCode 1 with sdkInfo as the message.
	                	 if(mPlatformUnion == null){
	                		 if(callback != null){
								callback.onDHSDKResult(requestCode, 1, sdkInfo+"");
							}
	                		 return;
	                	 }
	                	//账号联登
	                	 switch (logintype) {
							case "LoginType_Quick_Visitor":
								String channel = CacheManager.getString("dh_channelName");
				            	String linChannel = "dianhun";
				            	 if("singlesdk".equals(channel)){
				            		 linChannel = "singlesdk";
				            	 }
				            			 mPlatformUnion.link((Activity) context, linChannel, new IDHSDKCallback() {
												@Override
												public void onDHSDKResult(int reqCode, int resCode, String loginResult) {
													// Unlike level 1, a link failure here ends the login
													// with the failure reply instead of applying the
													// indulge rules.
													if(resCode != 0){//实名结果
														if(callback != null){
															callback.onDHSDKResult(requestCode, 1, sdkInfo+"");
														}
														return;
													}else{
														mPlatformUnion.realNameAuth((Activity) context,  new IDHSDKCallback() {
									            	    	@Override
									            	    	public void onDHSDKResult(int reqCode, int resCode, String data) {
									            	    		// A failed realNameAuth forces a logout and a new
									            	    		// login without any toast, and the new login's
									            	    		// outcome reenters after(). Success reruns the
									            	    		// checks on realNameAuth's data, as at level 1.
									            	    		if(resCode != 0){//实名结果
									            	    			 
									            	    			mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {														
																		@Override
																		public void onDHSDKResult(int reqCode, int resCode, String data) {
													           				 mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
																				
																				@Override
																				public void onDHSDKResult(int reqCode, int resCode, String data) {
																					after(context, plugin, fun, callback, requestCode, resCode, data);
																				}
																			});	      
																		}
																	});
									            	    		}else{//成功
									            	    			 after(context, plugin, fun, callback, requestCode, resultCode, data);
									            	    		}
									            	    	}
									               		});
													}
												}
								            });
								break;
							case "LoginType_Common":
								// Non-visitor logins skip the link but otherwise match the visitor
								// path: a failed realNameAuth forces logout and relogin, and
								// success reruns after().
								mPlatformUnion.realNameAuth((Activity) context,  new IDHSDKCallback() {
	            	    	@Override
	            	    	public void onDHSDKResult(int reqCode, int resCode, String data) {
	            	    		if(resCode != 0){//实名结果
	            	    			 
	            	    			mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {														
										@Override
										public void onDHSDKResult(int reqCode, int resCode, String data) {
			           				 mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
										
										@Override
										public void onDHSDKResult(int reqCode, int resCode, String data) {
											after(context, plugin, fun, callback, requestCode, resCode, data);
										}
									});	      
										}
									});
	            	    		}else{//成功
	            	    			 after(context, plugin, fun, callback, requestCode, resultCode, data);
	            	    		}
	            	    	}
	               		});	
								break;
							default:
								// Same as LoginType_Common for any other logintype.
								mPlatformUnion.realNameAuth((Activity) context,  new IDHSDKCallback() {
		            	    	@Override
		            	    	public void onDHSDKResult(int reqCode, int resCode, String data) {
		            	    		if(resCode != 0){//实名结果
		            	    			 
		            	    			mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {														
											@Override
											public void onDHSDKResult(int reqCode, int resCode, String data) {
				           				 mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
											
											@Override
											public void onDHSDKResult(int reqCode, int resCode, String data) {
												after(context, plugin, fun, callback, requestCode, resCode, data);
											}
										});	      
											}
										});
		            	    		}else{//成功
		            	    			 after(context, plugin, fun, callback, requestCode, resultCode, data);
		            	    		}
		            	    	}
		               		});	     
								break;
							}		                				              			
	                 }
				 }else{//已实名
					 // With verification already recorded, the indulge rules run directly, and the
					 // plugin is called only at indulgeLevel 2.
					 if(indulge == 0){//无防沉迷
		        		if(callback != null){
							callback.onDHSDKResult(requestCode, resultCode, result);
						}
		        		 if(heartbeatValue == 1){//开启心跳
		        			 Log.d("dh start heartbeat");
		        			DHHeartbeatManager.autoStart(context,result,callback);
		        		 }
		             }else if(indulge == 1){//有防沉迷
		            	 if(indulgeLevel == 0){//无沉迷
		            		 // Here the heartbeat starts before the result is forwarded, the
		            		 // reverse of the order in the other branches.
		            		 if(heartbeatValue == 1){//开启心跳
		            			 Log.d("dh start heartbeat");
		            			 DHHeartbeatManager.autoStart(context,result,callback);
		            		 }
		            		 if(callback != null){
		            			 callback.onDHSDKResult(requestCode, resultCode, result);
		            		 }
		            	 }else if(indulgeLevel == 1){//弹窗警示
		            		 if(callback != null){
		            			 callback.onDHSDKResult(requestCode, resultCode, result);
		            		 }
		            		 if(heartbeatValue == 1){//开启心跳
		            			 Log.d("dh start heartbeat");
		            			 DHHeartbeatManager.autoStart(context,result,callback);
		            		 }
		            		 DHUIHelper.ShowToast(context, sdkInfo+"");
		            	 }else if(indulgeLevel == 2){//关闭游戏
							 // As in the unverified branches, the original result is withheld, and
							 // only the relogin's result, passed back through after(), can reach
							 // callback. mPlatformUnion must be non-null here.
							 DHUIHelper.ShowToast(context, sdkInfo+"");
							 mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {													
									@Override
									public void onDHSDKResult(int reqCode, int resCode, String data) {
			           				 mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
										
										@Override
										public void onDHSDKResult(int reqCode, int resCode, String data) {
											after(context, plugin, fun, callback, requestCode, resCode, data);
										}
									});	      
									}
								});
			            }
					 }
				 }                  
	    } catch (JSONException e) {
	    	// Only JSON errors thrown during this synchronous pass land here; the plugin listeners
	    	// run later on their own call stacks, and their calls to after() have their own
	    	// handler.
	    	if(callback != null){
				callback.onDHSDKResult(requestCode, 1, "fail "+e.toString());
			}
	      }
			// Login always returns here, so the closing forward below never runs for it; replies
			// from the plugin paths arrive later through their listeners.
			return;
		// Mirrors befor: logout stops the heartbeat for channel id 1058, then forwards the result,
		// but only after the failure and China checks above have passed.
		case "logout":
			String channelId = CacheManager.getString("dh_channelId");
			if("1058".equals(channelId)){
				DHHeartbeatManager.stopHeartbeat();
			}
			if(callback != null){
				callback.onDHSDKResult(requestCode, resultCode, result);
			}
			return;
		// Any other fun reaches the plain forward below unchanged.
		default:
			break;
		}
        //其他正常环节
        if(callback != null){
            callback.onDHSDKResult(requestCode, resultCode, result);
        }
        return;
	}
}
