/*
 * Sends error events (tag 401) to a configurable URL. setEntity resolves url and filter from the
 * entity's config JSON; log then queues work on DHErrorExecutor, whose worker merges the event
 * fields into the entity's base JSON, stamps level, type and event id, and posts a one-element
 * JSON array. Failed posts are retried up to twice.
 */
package com.dh.log.error;

import android.content.Context;
import android.text.TextUtils;

import com.dh.log.DHLogger;
import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.info.DHInitEntity;
import com.dh.log.base.util.DHUtils;
import com.dh.log.callback.DHHttpCallBack;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
   error Type
 */
public final class DHErrorHandler extends DHBaseHandler {

    boolean isPostLocalLog = false;
    private String filter = "";
    private String url = "";

    @Override
    public void setEntity(DHInitEntity entity) {
        super.setEntity(entity);
        String dhurl = entity.getUrl();
        String config = entity.getConfig();
        DHLogger.d("DHErrorHandler  config " + config);
        // Without config the entity url is used directly; with config, its "url" wins and the
        // entity url is only the fallback.
        if (TextUtils.isEmpty(config)) {
            url = dhurl;
        } else {
            try {
                JSONObject configJson = new JSONObject(config);
                url = configJson.optString("url", dhurl);
                // getString throws when "filter" is absent; the catch then leaves filter empty but
                // keeps the url already read. Invalid config JSON fails earlier, leaving url at
                // its previous value.
                filter = configJson.getString("filter");
                if (filter == null)
                    filter = "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public class GameType {
        public static final String ERROR_SERVER = "401";
    }

    @Override
    public String tag() {
        return GameType.ERROR_SERVER;
    }

    /**
     * Returns the base JSON overlaid with the event fields, input keys replacing base keys: base
     * {"a":"1","b":"2"} with data {"b":"3"} gives {"a":"1","b":"3"}. Empty data or an unparsable
     * base give null; unparsable data gives the base alone.
     */
    private JSONObject getData(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            String base = entity.getBaseJson();
            JSONObject map = null;
            try {
                map = new JSONObject(base);
                JSONObject inputData = new JSONObject(data);
                Iterator<String> it = inputData.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = inputData.getString(key);
                    map.put(key, value);
                }
                return map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return map;
        }
    }


    private void postLog(String eventType, String type, String d, char priority) {
        JSONObject map = getData(d);
        if (map == null) {
            DHLogger.d("DHErrorHandler data error " + d);
            return;
        }
        try {
            // The priority char becomes a one-character string, e.g. 'e' gives "e".
            map.put("log_level", String.valueOf(priority));
            map.put("log_type", "debug");
            map.put("event_id", eventType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String log = map.toString();
        String data = "[" + log + "]";
        syncPost((Context) entity.getContext(), url, data, 0);
    }

    public void syncPost(final Context context, final String url, final String postData, final int tryCount) {

        DHUtils.syncPost((Context) entity.getContext(), url, postData, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                DHLogger.d("DHErrorHandler post error" + url + " " + strMsg);
                // tryCount starts at 0 from postLog, so a record is sent at most three times: the
                // first post plus two retries.
                if (tryCount < 2) {
                    int count = tryCount;
                    syncPost(context, url, postData, ++count);
                }
            }

            @Override
            public void onSuccess(String t) {
                DHLogger.d("DHErrorHandler post success " + url + " " + postData);
            }

        });

    }

    @Override
    public void log(String eventType, String type, String d) {

    }

    @Override
    public void log(final String eventType, final String type, final String log, final char priority) {
        // setEntity must have run first; until url is non-empty every log call is dropped here.
        if (TextUtils.isEmpty(url)) {
            DHLogger.d("eventname in filter " + filter + "  " + url);
            return;
        }

        DHLogger.d("log " + eventType + " " + log + "  ");
        // The post runs on the executor thread, so log returns at once; if the pool is saturated
        // the event is dropped.
        DHErrorExecutor.post(new Runnable() {
            @Override
            public void run() {
                postLog(eventType, type, log, priority);
            }
        });

    }
}
