package com.dh.log;

import android.content.Context;

import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.info.DHInitEntity;
import com.dh.log.base.util.DHUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志收集的初始化: 组装DHInitEntity和基础数据, 交给处理器并注册到DHLogger
 */
public final class DHLogInit {

	private DHLogInit() {
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private final DHInitEntity entity = new DHInitEntity();
		private final Map<String, String> pairs = new LinkedHashMap<>();
		private Class<? extends DHBaseInfo> baseInfo;
		private DHBaseHandler handler;

		public Builder context(Context context) {
			entity.setContext(context);
			return this;
		}

		public Builder tag(String tag) {
			entity.setTag(tag);
			return this;
		}

		public Builder loggerType(int loggerType) {
			entity.setLoggerType(loggerType);
			return this;
		}

		public Builder errorHandle(int errorHandle) {
			entity.setErrorHandle(errorHandle);
			return this;
		}

		public Builder baseInfo(Class<? extends DHBaseInfo> baseInfo) {
			this.baseInfo = baseInfo;
			return this;
		}

		public Builder register(DHBaseHandler handler) {
			this.handler = handler;
			return this;
		}

		public Builder url(String url) {
			entity.setUrl(url);
			return this;
		}

		public Builder put(String key, String value) {
			pairs.put(key, value);
			return this;
		}

		public Builder config(String config) {
			entity.setConfig(config);
			return this;
		}

		public Builder fileDirectory(String fileDirectory) {
			entity.setFileDirectory(fileDirectory);
			return this;
		}

		public DHInitEntity build() {
			if (entity.getLoggerType() != 0) {
				DHLogger.loggerType = entity.getLoggerType();
			}
			JSONObject base = new JSONObject();
			try {
				Object info = DHUtils.instance(baseInfo, entity.getContext());
				if (info instanceof DHBaseInfo) {
					for (String tag : ((DHBaseInfo) info).getTags()) {
						base.put(tag, ((DHBaseInfo) info).valueFromTag(tag));
					}
				}
				for (Map.Entry<String, String> pair : pairs.entrySet()) {
					base.put(pair.getKey(), pair.getValue() == null ? "" : pair.getValue());
				}
			} catch (JSONException e) {
				DHLogger.e("DHLogInit base info " + e.toString());
			}
			entity.setBaseJson(base.toString());
			if (handler != null) {
				handler.setEntity(entity);
				DHLogger.register(handler);
			}
			return entity;
		}
	}
}
