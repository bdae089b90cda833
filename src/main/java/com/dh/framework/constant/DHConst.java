package com.dh.framework.constant;

/**
 * DHUnion相关：
 * 返回状态码
 * 支持的自定义语言
 */
public abstract class DHConst {
	
	/** 请求操作的返回结果 ： 成功OK操作 */
	public static final int RET_OK = 0;
	/** 请求操作的返回结果： 失败FAIL操作 */
	public static final int RET_FAIL = 1;
	
	/** 初始化操作 */
	public static final int REQ_INIT = 0;
	/** 退出操作 */
	public static final int REQ_EXIT = 3;
	
	/*-------------模式定义------*/
	/** 国内模式 */
	public static final int MODE_DOMESTIC = 1;
	/** 海外模式 */
	public static final int MODE_OVERSEA =  0;
	
	/*-------------/ 返回提示值定义------*/
	/** 失败时提示信息 */
	public static final String MSG_FAIL = "operation fail"; 
	/** 成功时提示信息 */
	public static final String MSG_OK = "operation ok";
	/** 初始化参数失败时 */
	public static final String MSG_FAIL_INIT_PARAMS = "init params fail";
	/** 无活动网络 */
	public static final String MSG_NET_FAIL = "device has no active network";
	/** 无context */
	public static final String MSG_FAIL_CONTEXT_NULL = "no context referenced";
	
	/**--------Logcat 标识--------**/
	public static final String LOG_TAG = "DHUnion";
	
	/** 语种定义 */
	public static enum Language {
		DEFAULT("default"), // 默认
	    EN_US("en-us"), // 美国
	    ZH_CH("zh-cn"), // 简体
	    ZH_TW("zh-tw"), // 台湾 繁体
	    KO_KR("ko-kr"), // 韩国
	    IN_ID("in-id"), // 印尼
	    DE_DE("de-de"), // 德国
	    ES_ES("es-es"), // 西班牙
	    FR_FR("fr-fr"), // 法国
	    JA_JP("ja-jp"), // 日本
	    PT_PT("pt-pt"), // 葡萄牙
	    RU_RU("ru-ru"), // 俄罗斯
	    TH_TH("th-th"); // 泰国
		
		private String name;
		
		/**
		 * 根据索引获取名称
		 * @param index
		 * @return
		 */
		public static String getName(int index) {
			String _name = "";
			for(Language lan : Language.values()){
				if(lan.ordinal() == index) {
					_name = lan.name;
					break;
				}
			}
			
			return _name;
		}
		
		Language(String name){
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
	}
}
