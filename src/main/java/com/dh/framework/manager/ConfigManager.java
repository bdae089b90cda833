/*
 * Loads two JSON files from assets at startup. initApp copies every top-level key of
 * dh_config.json into CacheManager, hands the listed application classes to InitManager, and keeps
 * the activity class list as JSON text. initActivity later hands that list to InitManager once,
 * with the first Activity it gets. initCpsConfig resolves two channel numbers, preferring the
 * assets file and falling back to the configuration Bundle, and writes them back into that Bundle.
 */
package com.dh.framework.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigManager {


    public static final String CONFIG_NAME = "dh_config.json";

    public static final String FILENAME = "dh_assets_config";

    /**
     * JSON array text saved by initAppConfig and cleared once initActivity consumes it; empty
     * means nothing is pending.
     */
    private static String activityClasses = "";

    /**
     * Set by the first initActivity call so the activity classes are loaded at most once per
     * process.
     */
    private static volatile boolean isInit = false;

    private static int dh_mainchannel = 0;

    private static int dh_secochannel = 0;

    private ConfigManager() {}


    /**
     *  读取APP的dh_config.json配置数据，配置Application类和Activity类
     * @param context - Application
     */
    public static void initApp(Context context) {
        // Order matters: initAppConfig stores the keys and the activity list that initActivity
        // needs later.
        initAppConfig(context);
        initCpsConfig(context);
    }



    /**
     * 读取Activity的配置Activity类，并反射调用
     * @param activity 当前登陆的Activity
     *
     */
    public static void initActivity(final Activity activity) {

        // Runs on every call, including the calls that return early below.
        new Thread(new Runnable() {
            public void run() {
                DHDeviceUtils.createGoogleId(activity);
            }
        }).start();


        if (!isInit) {
            isInit = true;
        } else {
            return;
        }

        if (!TextUtils.isEmpty(activityClasses)) {
            try {
                JSONArray jsonArray = new JSONArray(activityClasses);
                List<String> classes = arrayToList(jsonArray);
                InitManager.init(activity, classes);
                activityClasses = "";
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 读取Applicaton的配置Application类，dh_config.json，反射调出, 一次性的读取配置
     *
     * @param context - Application
     */
    private static void initAppConfig(Context context) {

        try {
            String readStr = readAssetsConfig(context, CONFIG_NAME);

            JSONObject jsonObject = new JSONObject(readStr);

            // Every top-level value is cached as a string, so nested objects such as initClass are
            // stored as their JSON text and numbers as their decimal form.
            Iterator keys = jsonObject.keys();
            while (keys != null && keys.hasNext()) {
                String key = (String)keys.next();
                Object value = jsonObject.get(key);
                CacheManager.put(key, String.valueOf(value));
            }
            // getJSONObject and getJSONArray throw when the key is missing, so the keys cached
            // above are kept, but "application" and "activity" must both exist or neither list
            // takes effect.
            JSONObject initClass = jsonObject.getJSONObject("initClass");
            if (initClass != null) {
                JSONArray appClass = initClass.getJSONArray("application");
                List<String> classes = arrayToList(appClass);

                JSONArray actClass = initClass.getJSONArray("activity");
                activityClasses = actClass.toString();
                InitManager.init(context, classes);
            }
        } catch (JSONException e) {
            Log.e(e.toString());
        }
    }


    /**
     * 将JsonArray转化成List
     * @param array json数组
     * @return 列表
     */
    private static List<String> arrayToList(JSONArray array) {
        List<String> list = new ArrayList<String>();
        // A null or empty array yields an empty list, never null.
        if (array == null || array.length() == 0) {
            return list;
        }
        for (int i = 0; i < array.length();i++) {
            try {
                Object obj = array.get(i);
                // Elements of any type become strings; a JSON null becomes "null".
                String string = String.valueOf(obj);
                list.add(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    public static void initCpsConfig(Context context) {
        try {
            String readStr = readAssetsConfig(context, FILENAME);
            JSONObject jsonObject = new JSONObject(readStr);

            Bundle meta = DHFramework.getInstance().getConf(context).DATA;

            Log.d("dh_mainchannel:" + meta.getInt("dh_mainchannel"));
            Log.d("dh_secochannel:" + meta.getInt("dh_secochannel"));

            // The file's value wins, else the metadata value, and Bundle.getInt gives 0 when that
            // is missing too. Example: file {"dh_mainchannel":5} with metadata 3 gives 5; without
            // the key in the file, 3.
            dh_mainchannel = jsonObject.optInt("dh_mainchannel", meta.getInt("dh_mainchannel"));
            dh_secochannel = jsonObject.optInt("dh_secochannel", meta.getInt("dh_secochannel"));

            Log.d("初始化");
            Log.d("dh_mainchannel:" + dh_mainchannel);
            Log.d("dh_secochannel:" + dh_secochannel);

            // Writing back lets later reads of the configuration Bundle, including
            // CacheManager.getString, see the resolved channels.
            DHFramework.getInstance().getConf(context).DATA.putInt("dh_mainchannel", dh_mainchannel);
            DHFramework.getInstance().getConf(context).DATA.putInt("dh_secochannel", dh_secochannel);



            Log.d("更改后");
            meta = DHFramework.getInstance().getConf(context).DATA;
            Log.d("dh_mainchannel:" + meta.getInt("dh_mainchannel"));
            Log.d("dh_secochannel:" + meta.getInt("dh_secochannel"));



        } catch (JSONException e) {
            Log.i("主次渠道配置文件格式错误");
        }
    }


    /**
     * 工具类：获取Assets文件夹中指定文件的内容
     * @param context - Context
     * @param filename - 文件名
     * @return 读取assets文件中的json配置文件
     */
    private static String readAssetsConfig(Context context, String filename) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            // If the file cannot be opened or read, the error is logged and whatever was read so
            // far is returned, often "", which makes the callers' JSON parsing throw so they skip
            // their work.
            InputStreamReader isReader = new InputStreamReader(context.getAssets().open(filename), "UTF-8");

            BufferedReader bufReader = new BufferedReader(isReader);
            String line;
            while ((line = bufReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufReader.close();
            isReader.close();
        } catch (UnsupportedEncodingException e) {
            Log.e(e.toString());
        } catch (IOException e) {
            Log.e(e.toString());
        }

        String readStr = stringBuilder.toString();
        Log.d(filename + " " + readStr);
        return readStr;
    }
}
