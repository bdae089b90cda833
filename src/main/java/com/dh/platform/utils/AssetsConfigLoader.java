/*
 * Overrides the main and secondary channel numbers in the framework's shared config Bundle with
 * values from a JSON asset, keeping the Bundle's value for any key the asset lacks.
 */
package com.dh.platform.utils;

import android.content.Context;
import android.os.Bundle;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsConfigLoader {

	public static final String FILENAME = "dh_assets_config";

	/**
	 * Set only by loadChannelConfig; they stay 0 until a run gets past the JSON parse.
	 */
	private static int mainChannel = 0;
	private static int secondaryChannel = 0;

	public static void loadChannelConfig(Context context) {

		try {
			InputStream from = context.getAssets().open(FILENAME);
			InputStreamReader isr = new InputStreamReader(from, "UTF-8"); 
			BufferedReader reader = new BufferedReader(isr);           

			StringBuilder builder = new StringBuilder();
			String line;
			// Lines are joined with no newline; the JSON parser treats line breaks as whitespace,
			// so a well-formed object parses the same.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

			reader.close();
			isr.close();

			JSONObject json = new JSONObject(builder.toString());
			
			Bundle conf =  DHFramework.getInstance().getConf(context).DATA;
			
			Log.d("dh_mainchannel:"+conf.getInt("dh_mainchannel"));
			Log.d("dh_secochannel:"+conf.getInt("dh_secochannel"));
			// optInt falls back to the Bundle value when the key is absent or not a number; e.g.
			// an asset of {"dh_mainchannel":5} with a Bundle secondary of 2 gives 5 and 2.
			mainChannel = json.optInt("dh_mainchannel", conf.getInt("dh_mainchannel"));
			secondaryChannel = json.optInt("dh_secochannel", conf.getInt("dh_secochannel"));
			
			Log.d("初始化");
			Log.d("dh_mainchannel:"+mainChannel);
			Log.d("dh_secochannel:"+secondaryChannel);
			
			DHFramework.getInstance().getConf(context).DATA.putInt("dh_mainchannel", mainChannel);
			DHFramework.getInstance().getConf(context).DATA.putInt("dh_secochannel", secondaryChannel);
			
			Log.d("更改后");
			conf = DHFramework.getInstance().getConf(context).DATA;
			Log.d("dh_mainchannel:"+conf.getInt("dh_mainchannel"));
			Log.d("dh_secochannel:"+conf.getInt("dh_secochannel"));

		} catch (IOException e) {
			// A missing asset or failed read leaves the Bundle untouched, because the write-back
			// comes after the read and the parse.
			Log.i("未获取到主次渠道配置");
		} catch (JSONException e) {
			Log.i("主次渠道配置文件格式错误");
		}
	}
}
