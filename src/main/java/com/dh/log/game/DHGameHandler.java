/*
 * Turns game events into JSON log records and sends them to a configured tracking endpoint, and
 * also runs a periodic network probe that pings hosts, times DNS lookups and times downloads.
 * setEntity must run first: it reads the tracking url and the probe settings into the Ping, DNS
 * and Download holders. log merges each event into the base JSON from the entity and hands it to
 * postLog on the executor. postLog adds account, time and id fields, strips fields per event type,
 * posts with retries and, once per instance, replays records saved to the local file. The first
 * successful log call starts the one-minute loop, which updates probe results in the shared item
 * objects and posts them under dynamicUrl.
 */
package com.dh.log.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.DHExecutorManager;
import com.dh.log.DHLogger;
import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.info.DHInitEntity;
import com.dh.log.base.util.DHDeviceUtils;
import com.dh.log.base.util.DHLogJson;
import com.dh.log.base.util.DHUtils;
import com.dh.log.callback.DHHttpCallBack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import net.tsz.afinal.core.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK日志上报处理类
 */
public final class DHGameHandler extends DHBaseHandler {

    /**
     * Holds the tag value returned by tag().
     */
    public class GameType {
        /**
         * "101" is the only value this handler reports as its tag.
         */
        public static final String GAME_SERVER = "101";
    }

    /**
     * Download probe settings, read from the "download_check" config entry by
     * DHJsonUtils.fromJson.
     */
    public class Download {

        /**
         * Each item is downloaded once per round, and its time field builds up the measured
         * durations.
         */
        public List<DownloadItem> download_list;
        /**
         * Number of one-minute loop ticks between rounds, compared against downloadConut. A value
         * of 0 never matches, because the counter is incremented before the check.
         */
        public int time_interval = 0;
        /**
         * Rounds still to run. When it drops to 0 the collected times are posted and no more
         * rounds run.
         */
        public int count = 0;
    }

    /**
     * Ping probe settings, read from the "ping_ip_list" config entry.
     */
    public class Ping {

        public List<PingItem> iplist;
        /**
         * Kept as a string and parsed with Integer.parseInt on every tick, so it must hold a
         * decimal integer.
         */
        public String time_interval = "0";
    }

    /**
     * One download target. time collects one duration per round in milliseconds, joined by "-",
     * for example "120-0-98", where 0 marks a failed round.
     */
    public class DownloadItem {

        public String url;
        public String time;
    }

    /**
     * One ping target. pingValue collects the average round trip from each tick, joined by "-",
     * until the loop posts it and clears it.
     */
    public class PingItem {

        public String ip;
        public String alias;
        public String pingValue;
    }

    /**
     * DNS probe settings, read from the "dns_check" config entry. time_interval and count work the
     * same way as in Download.
     */
    public class DNS {

        public List<DNSItem> dns_list;
        public int time_interval = 0;
        public int count = 0;
    }

    /**
     * One DNS target. value collects the resolved address list from each round and time collects
     * the lookup durations, both joined by "-".
     */
    public class DNSItem {

        public String host;
        public String value;
        public String time;
    }

    @Override
    public String tag() {
        return GameType.GAME_SERVER;
    }

    /**
     * volatile so that the check-and-set in log is seen across threads. It makes startFpsLoop run
     * from the first logged event only.
     */
    private volatile boolean isBegin = false;
    /**
     * Set on the first postLog call, so that call is the only one that replays the locally saved
     * records.
     */
    boolean isPostLocalLog = false;
    private Ping ping;
    private Download download;
    private DNS dns;
    /**
     * These three account fields are cached from the last event that carried account_id. They are
     * copied into later events and probe records that lack them.
     */
    private String account_id = "";
    private String account_type = "";
    private String account_name = "";
    /**
     * Post target for ordinary events, taken from the entity and overridden by the config "url".
     * When it is empty, log drops every event.
     */
    private String url = "";
    /**
     * When true, events go to dynamicUrl + "dev_test/" instead of url.
     */
    private boolean status = false;
    /**
     * Set only from the config "url". The probe endpoints are this value with a path appended, so
     * it is empty when config has no url.
     */
    private String dynamicUrl = "";

    /**
     * Returns the base JSON with every key of the event JSON copied onto it, so event values
     * override base values with the same key. getString turns numbers and nested objects into
     * strings. It returns null for empty input or an unparsable base. If the event JSON fails to
     * parse, it returns the base object with whatever keys were already copied.
     */
    private JSONObject getData(String jsonContext) {
        if (TextUtils.isEmpty(jsonContext)) {
            return null;
        }
        JSONObject jsonObject1 = null;
        String str = entity.getBaseJson();
        try {
            jsonObject1 = new JSONObject(str);

            JSONObject jsonObject2 = new JSONObject(jsonContext);
            Iterator<String> keys = jsonObject2.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject2.getString(key);
                jsonObject1.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject1;
    }

    /**
     * Runs on the DHExecutorManager thread. It completes the record and posts it, then on the
     * first call it flushes records that were saved after failed posts. The type argument is not
     * read here.
     */
    private void postLog(final String eventType, final String type, final JSONObject eventJson) {

        // Stores role_name as Base64 of its platform-default bytes. Base64.DEFAULT inserts line
        // breaks, so every "\n" is removed to keep one continuous string.
        if (eventJson.has("role_name")) {
            try {
                String roleName = eventJson.getString("role_name");

                String b_role_name = new String(Base64.encode(roleName.getBytes(),
                    Base64.DEFAULT), "UTF-8");
                eventJson.put("role_name", b_role_name.replace("\n", ""));

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An event that has account_id refreshes the cache. An event without it is filled from the
        // cache, which stays empty until some event supplies an account.
        if (eventJson.has("account_id")) {
            try {
                account_id = eventJson.getString("account_id");
                account_name = eventJson.optString("account_name");
                account_type = eventJson.optString("account_type");
            } catch (JSONException e) {

            }
        } else {
            try {
                eventJson.put("account_id", account_id);
                eventJson.put("account_name", account_name);
                eventJson.put("account_type", account_type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            eventJson.put("client_time", DHDeviceUtils.getCurrentDate());
            eventJson.put("log_type", eventType);
            eventJson.put("timestamp", DHDeviceUtils.getCurrentTime());
            // session_id and record_id are each a fresh 32-character random string, so two records
            // never share one by design.
            eventJson.put("session_id", DHDeviceUtils.getStringRandom(32));
            eventJson.put("record_id", DHDeviceUtils.getStringRandom(32));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Pay events carry a running count kept in the "dh_sdk_setting" preferences. The first pay
        // posts "1", the next "2", and so on across restarts. The context must be an Activity
        // here, or the cast throws.
        if ("pay".equals(eventType)) {
            SharedPreferences sp = ((Activity) entity.getContext()).getSharedPreferences(
                "dh_sdk_setting", Context.MODE_PRIVATE);
            long pay_cnt_all = sp.getLong("pay_cnt_all", 0);
            pay_cnt_all++;
            // commit() writes synchronously, so the count is stored before the record is sent.
            sp.edit().putLong("pay_cnt_all", pay_cnt_all).commit();
            try {
                eventJson.put("pay_cnt_all", String.valueOf(pay_cnt_all));
                eventJson.put("currency_unit", "100");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        DHLogger.d(eventType + " data compose success ");
        // Removes the fields listed for this event type before the record is serialised.
        trackFilter(eventType, eventJson);
        String log = eventJson.toString();
        // Wrapped as a one-element JSON array, which is the same shape syncPost writes to the
        // local file on final failure.
        String content = "[" + log + "]";

        String nurl = url;
        if (status) {
            nurl = dynamicUrl + "dev_test/";
        }
        // Starts at attempt 0, so a failing post is tried up to five times before it is saved
        // locally.
        syncPost((Context) entity.getContext(), nurl, content, 0);
        // Reads the saved batches and posts each one. Batches whose callback reports success by
        // the time the loop ends are removed. The file is then cleared and the remaining batches
        // are appended back.
        if (!isPostLocalLog) {
            isPostLocalLog = true;
            List<JSONArray> array = DHUtils.readFile(getLocalFilePath());
            final List<JSONArray> removeArray = new ArrayList<JSONArray>();
            if (array != null && array.size() > 0) {
                DHLogger.d("local+ array size " + array.size());
                for (final JSONArray item : array) {
                    String dataItem = item.toString();
                    DHLogger.d(dataItem);
                    DHUtils.syncPost((Context) entity.getContext(), nurl, dataItem,
                        new DHHttpCallBack<String>() {
                            @Override
                            public void onSuccess(String t) {
                                removeArray.add(item);
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {

                            }
                        });
                }
                if (removeArray.size() != 0) {
                    for (JSONArray rtem : removeArray) {
                        array.remove(rtem);
                    }
                }
                // Rewriting after the clear keeps any batch that was not confirmed, so the file is
                // rebuilt rather than left to grow.
                DHUtils.clearInfoForFile(getLocalFilePath());
                for (JSONArray localItem : array) {
                    DHUtils.writeStringToFile(localItem.toString(), getLocalFilePath(), true);
                }
            }
        }

    }

    @Override
    public void log(final String eventType, final String type, String json) {

        if ("ups_delay".equals(eventType) || "ups_fps".equals(eventType)) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            DHLogger.d("track url is null");
            return;
        }

        final JSONObject map = getData(json);

        if (map == null) {
            // A null merge result, meaning the event was empty or the base failed to parse, is
            // logged under code "401" together with the raw json.
            DHLogger.d("000000::SDK_CLIENT_TRACK_POST", "401",
                DHLogJson.Json().log(json).toJson());
            return;
        }
        // Starts the probe loop on the first event that reaches this point. startFpsLoop returns
        // without scheduling anything when the ping list is empty.
        if (isBegin == false) {
            isBegin = true;
            startFpsLoop();
        }
        DHExecutorManager.post(new Runnable() {

            @Override
            public void run() {
                postLog(eventType, type, map);
            }
        });
    }

    @Override
    public void log(String eventType, String type, String log, char level) {

    }

    /**
     * Ticks since the last download round. It is touched only from the probe loop.
     */
    int downloadConut = 0;

    /**
     * Called once per loop tick. A round runs only on the tick where the counter equals
     * time_interval. For example, with interval 3 and count 2, rounds run on ticks 3 and 6, and
     * the results are posted after tick 6.
     */
    private void download() {
        if (download != null) {
            downloadConut++;
            if (download.time_interval != downloadConut) {
                return;
            }
            if (download.count > 0 && download.download_list != null
                    && download.download_list.size() > 0) {
                for (DownloadItem item : download.download_list) {
                    try {
                        URL url = new URL(item.url);
                        long s_time = System.currentTimeMillis();
                        URLConnection conn = url.openConnection();
                        // Only HTTPS connections are measured. Any other scheme throws here and is
                        // recorded as a 0 duration for this round.
                        if (!(conn instanceof HttpsURLConnection)) {
                            throw new IOException("unsupported connection type " + item.url);
                        }
                        HttpsURLConnection httpUrlConn = (HttpsURLConnection) conn;
                        // Delegates to the platform default verifier, so host checks behave the
                        // same as with no custom verifier.
                        httpUrlConn.setHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                            }
                        });
                        httpUrlConn.setRequestMethod("GET");
                        httpUrlConn.setRequestProperty("Content-Type", "application/octet-stream");
                        httpUrlConn.setDoInput(true);

                        httpUrlConn.setRequestProperty("Connection", "Keep-Alive");

                        BufferedInputStream input = null;
                        BufferedOutputStream output = null;
                        try {
                            input = new BufferedInputStream(httpUrlConn.getInputStream());
                            // Every item writes into the same test.rar in the entity's file
                            // directory. Only the transfer time is kept, not the file.
                            output = new BufferedOutputStream(new FileOutputStream(
                                entity.getFileDirectory() + "/test.rar"));
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = input.read(buffer)) != -1) {
                                output.write(buffer, 0, length);
                            }
                            // The measured time covers opening the connection and reading the
                            // whole body. For example, a start of 1000 and an end of 1350 records
                            // "350".
                            long e_time = System.currentTimeMillis();
                            if (TextUtils.isEmpty(item.time)) {
                                item.time = String.valueOf(e_time - s_time);
                            } else {
                                item.time = item.time + "-" + String.valueOf(e_time - s_time);
                            }
                            DHLogger.d("download time " + item.time);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (TextUtils.isEmpty(item.time)) {
                                item.time = "0";
                            } else {
                                item.time = item.time + "-0";
                            }
                        } finally {
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                if (output != null) {
                                    output.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (MalformedURLException e1) {
                        if (TextUtils.isEmpty(item.time)) {
                            item.time = "0";
                        } else {
                            item.time = item.time + "-0";
                        }
                    } catch (IOException e2) {
                        if (TextUtils.isEmpty(item.time)) {
                            item.time = "0";
                        } else {
                            item.time = item.time + "-0";
                        }
                    }

                }
                // One round is used up, and the counter resets so the next round waits another
                // full interval.
                download.count = download.count - 1;
                downloadConut = 0;
                // After the last round, one comm_delay record per item is posted to
                // download_check/. An item with no times gets the "0-0-0-0-0" placeholder.
                if (download.count == 0) {
                    String base = entity.getBaseJson();
                    JSONArray array = new JSONArray();
                    JSONObject jsonObject = null;
                    for (DownloadItem downItem : download.download_list) {
                        try {
                            jsonObject = new JSONObject(base);
                            jsonObject.put("log_type", "comm_delay");
                            jsonObject.put("account_id", account_id);
                            jsonObject.put("account_name", account_name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            DHLogger.d("download host " + downItem.url + " " + downItem.time);
                            // If the base JSON failed to parse, jsonObject is still the previous
                            // item's object (or null on the first item), so this put lands there.
                            jsonObject.put("url", downItem.url);
                            if (TextUtils.isEmpty(downItem.time)) {
                                jsonObject.put("download_delay", "0-0-0-0-0");
                            } else {
                                jsonObject.put("download_delay", downItem.time);
                            }
                            array.put(jsonObject);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    final String data = array.toString();
                    DHUtils.syncPost(
                        (Context) entity.getContext(),
                        dynamicUrl + "download_check/",
                        data,
                        new DHHttpCallBack<String>() {
                            @Override
                            public void onSuccess(String t) {
                                DHLogger.d("DHGameHandler post success " + dynamicUrl
                                        + "download_check/ " + data);
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                DHLogger.d("DHGameHandler post fail " + dynamicUrl
                                        + "download_check/ " + data);
                            }
                        });
                }
            }
        }
    }

    /**
     * Ticks since the last DNS round, with the same counting scheme as downloadConut.
     */
    int dnsCount = 0;

    /**
     * Called once per loop tick before download(). It times DHUtils.hostDns for each host and
     * appends the formatted address list and the duration.
     */
    private void dnsHost() {
        if (dns != null) {
            dnsCount++;
            if (dnsCount != dns.time_interval) {
                return;
            }
            if (dns.count > 0 && dns.dns_list != null && dns.dns_list.size() > 0) {
                for (DNSItem item : dns.dns_list) {
                    long s_time = System.currentTimeMillis();
                    String[] ipAddressArr = DHUtils.hostDns(item.host);
                    long e_time = System.currentTimeMillis();

                    if (TextUtils.isEmpty(item.value)) {
                        // The resolved addresses are formatted with Arrays.toString. One entry is
                        // appended per round, separated by "-".
                        item.value = Arrays.toString(ipAddressArr);
                    } else {
                        item.value = item.value + "-" + Arrays.toString(ipAddressArr);
                    }
                    if (TextUtils.isEmpty(item.time)) {
                        item.time = String.valueOf(e_time - s_time);
                    } else {
                        item.time = item.time + "-" + String.valueOf(e_time - s_time);
                    }
                }
                dns.count--;
                dnsCount = 0;
                // After the last round, each host's joined addresses and lookup times are posted
                // to dns_check/ as comm_delay records.
                if (dns.count == 0) {
                    String base = entity.getBaseJson();
                    JSONArray array = new JSONArray();
                    JSONObject jsonObject = null;
                    for (DNSItem downItem : dns.dns_list) {
                        try {
                            jsonObject = new JSONObject(base);
                            jsonObject.put("log_type", "comm_delay");
                            jsonObject.put("account_id", account_id);
                            jsonObject.put("account_name", account_name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            DHLogger.d("dns host " + downItem.host + " " + downItem.value);
                            jsonObject.put("host", downItem.host);
                            jsonObject.put("host_ip", downItem.value);
                            jsonObject.put("nslookup_delay", downItem.time);
                            array.put(jsonObject);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    final String data = array.toString();
                    DHUtils.syncPost(
                        (Context) entity.getContext(),
                        dynamicUrl + "dns_check/",
                        data,
                        new DHHttpCallBack<String>() {
                            @Override
                            public void onSuccess(String t) {
                                DHLogger.d("DHGameHandler post success " + dynamicUrl
                                        + "dns_check/ " + data);
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                DHLogger.d("DHGameHandler post fail " + dynamicUrl + "dns_check/ "
                                        + data);
                            }
                        });
                }
            }
        }
    }

    /**
     * Ticks since the last ping post. It is compared with ping.time_interval and touched only on
     * the loop thread.
     */
    int count = 0;

    @SuppressLint("NewApi")
    private void startFpsLoop() {
        if (ping == null || ping.iplist == null || ping.iplist.size() == 0) {
            DHLogger.d("startFpsLoop zise == 0");
            return;
        }
        // The base JSON is captured once at scheduling time and reused for every ping record.
        final String base = entity.getBaseJson();
        DHLogger.d("startFpsLoop");
        DHExecutorManager.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                dnsHost();
                download();
                // The post happens before this tick's pings. For example, with interval "5", ticks
                // with count 0 to 4 each add one value and the tick with count 5 posts those five
                // values. With "0", only the very first tick posts, and it sends placeholders.
                if (count == Integer.parseInt(ping.time_interval)) {
                    count = 0;
                    JSONArray array = new JSONArray();
                    JSONObject jsonObject = null;
                    DHLogger.d("pingList size  " + ping.iplist.size());
                    for (PingItem item : ping.iplist) {
                        try {
                            jsonObject = new JSONObject(base);
                            jsonObject.put("log_type", "comm_delay");
                            jsonObject.put("account_id", account_id);
                            jsonObject.put("account_name", account_name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            DHLogger.d("pingList item  " + item.ip + " " + item.pingValue);
                            jsonObject.put("p_ip", item.ip);
                            jsonObject.put("p_alias", item.alias);
                            // A host with no collected values is sent as "0-0-0-0-0". Otherwise
                            // its values are sent and cleared so the next batch starts fresh.
                            if (TextUtils.isEmpty(item.pingValue)) {
                                jsonObject.put("p_server", "0-0-0-0-0");
                            } else {
                                jsonObject.put("p_server", item.pingValue);
                                item.pingValue = "";
                            }
                            array.put(jsonObject);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    final String data = array.toString();
                    DHUtils.syncPost(
                        (Context) entity.getContext(),
                        dynamicUrl + "ping_ip_list/",
                        data,
                        new DHHttpCallBack<String>() {
                            @Override
                            public void onSuccess(String t) {
                                DHLogger.d("DHGameHandler post success " + dynamicUrl
                                        + "ping_ip_list/ " + data);
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                DHLogger.d("DHGameHandler post fail " + dynamicUrl
                                        + "ping_ip_list/ " + data);
                            }
                        });
                }
                for (PingItem item : ping.iplist) {
                    Process p = null;
                    BufferedReader in = null;
                    try {
                        // Sends three echo requests with a one-second deadline. Output that has no
                        // summary line adds nothing for this tick.
                        p = Runtime.getRuntime()
                                .exec("ping -c 3 -w 1 " + item.ip);
                        InputStream input = p.getInputStream();
                        in = new BufferedReader(new InputStreamReader(input));
                        String str = null;
                        while ((str = in.readLine()) != null) {
                            // summary line: "rtt min/avg/max/mdev = a/b/c/d ms", keep the average
                            if (str.contains("min")) {
                                int pos = str.indexOf("=");
                                String value = str.substring(pos + 1).replace("ms", "").trim();
                                String[] valueItem = value.split("/");
                                // The value needs at least three slash-separated parts, so that
                                // index 1 is the average. A shorter summary records 0.
                                if (valueItem != null && valueItem.length > 2) {
                                    if (TextUtils.isEmpty(item.pingValue)) {
                                        item.pingValue = valueItem[1];
                                    } else {
                                        item.pingValue = item.pingValue + "-" + valueItem[1];
                                    }
                                } else {
                                    if (TextUtils.isEmpty(item.pingValue)) {
                                        item.pingValue = "0";
                                    } else {
                                        item.pingValue = item.pingValue + "-0";
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failure to start or read the ping process records 0 for this tick.
                        if (TextUtils.isEmpty(item.pingValue)) {
                            item.pingValue = "0";
                        } else {
                            item.pingValue = item.pingValue + "-0";
                        }
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (p != null) {
                            // destroy runs even after a normal read, so the process is always
                            // ended before the next host.
                            p.destroy();
                        }
                    }
                }
                // Incremented after pinging, so the tick that posts also collects the first value
                // of the next batch.
                count++;
            }
        }, 0, 1, TimeUnit.MINUTES);
    }

    /**
     * Posts json to url. On failure it calls itself with count + 1 until count reaches 4, so there
     * are five attempts when starting at 0. After that the payload is appended to the local file
     * for postLog to replay later.
     */
    public void syncPost(final Context context, final String url, final String json,
            final int count) {
        DHUtils.syncPost(context, url, json, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                DHLogger.d("DHGameHandler post success " + url + " " + json);
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                DHLogger.d("DHGameHandler post error " + url + " " + strMsg);
                // Each retry is issued from the failure callback, so the attempts run one after
                // another and never in parallel.
                if (count < 4) {
                    int newCount = count + 1;
                    syncPost(context, url, json, newCount);
                } else {
                    DHUtils.writeStringToFile(json, getLocalFilePath(), true);
                }
            }
        });
    }

    /**
     * 公共数据剔除规则
     */
    private void trackFilter(String log_type, JSONObject data) {
        // Removes fields according to the log type. Types without a case keep every field.
        // ups_delay and ups_fps are stopped in log, so postLog never reaches those cases.
        if (TextUtils.isEmpty(log_type) || data == null) {
            return;
        }
        switch (log_type) {
        case "ups_delay":
            data.remove("android_id");
            data.remove("account_name");
            data.remove("account_type");
            data.remove("dev_mac");
            data.remove("ad_channel");
            data.remove("ad_subchannel");
            data.remove("dev_os_custom");
            data.remove("dev_osver_custom");
            data.remove("third_account_id");
            data.remove("third_account_name");
            data.remove("ad_id");
            data.remove("ad_type");
            data.remove("channel_name");
            data.remove("user_ip");
            break;
        case "ups_fps":
            data.remove("android_id");
            data.remove("account_name");
            data.remove("account_type");
            data.remove("dev_mac");
            data.remove("ad_channel");
            data.remove("ad_subchannel");
            data.remove("dev_os_custom");
            data.remove("dev_osver_custom");
            data.remove("third_account_id");
            data.remove("third_account_name");
            data.remove("dev_lon");
            data.remove("dev_lat");
            data.remove("ad_id");
            data.remove("ad_type");
            data.remove("channel_name");
            data.remove("user_ip");
            break;
        // login, logout, create_char and pay_client drop the same six fields and keep the device
        // and account fields.
        case "login":
            data.remove("dev_os_custom");
            data.remove("dev_osver_custom");
            data.remove("third_account_id");
            data.remove("third_account_name");
            data.remove("ad_id");
            data.remove("user_ip");
            break;
        case "logout":
            data.remove("dev_os_custom");
            data.remove("dev_osver_custom");
            data.remove("third_account_id");
            data.remove("third_account_name");
            data.remove("ad_id");
            data.remove("user_ip");
            break;
        case "create_char":
            data.remove("dev_os_custom");
            data.remove("dev_osver_custom");
            data.remove("third_account_id");
            data.remove("third_account_name");
            data.remove("ad_id");
            data.remove("user_ip");
            break;
        case "pay_client":
            data.remove("dev_os_custom");
            data.remove("dev_osver_custom");
            data.remove("third_account_id");
            data.remove("third_account_name");
            data.remove("ad_id");
            data.remove("user_ip");
            break;
        // map_pvp, map_pve, guidestep, mall and gmoney drop the same wide set, which also takes
        // out device, location, account name/type, package, channel and app version fields.
        case "map_pvp":
            data.remove("dev_osver");
            data.remove("dev_res");
            data.remove("network_type");
            data.remove("dev_brand");
            data.remove("dev_model");
            data.remove("dev_imei");
            data.remove("dev_mac");
            data.remove("dev_language");
            data.remove("android_id");
            data.remove("dev_lon");
            data.remove("dev_lat");
            data.remove("account_name");
            data.remove("account_type");
            data.remove("pkg_name");
            data.remove("channel_name");
            data.remove("app_ver");
            data.remove("dev_os_custom");
            data.remove("dev_osver_custom");
            data.remove("third_account_id");
            data.remove("third_account_name");
            data.remove("ad_id");
            data.remove("user_ip");
            break;
        case "map_pve":
            data.remove("dev_osver");
            data.remove("dev_res");
            data.remove("network_type");
            data.remove("dev_brand");
            data.remove("dev_model");
            data.remove("dev_imei");
            data.remove("dev_mac");
            data.remove("dev_language");
            data.remove("android_id");
            data.remove("dev_lon");
            data.remove("dev_lat");
            data.remove("account_name");
            data.remove("account_type");
            data.remove("pkg_name");
            data.remove("channel_name");
            data.remove("app_ver");
            data.remove("dev_os_custom");
            data.remove("dev_osver_custom");
            data.remove("third_account_id");
            data.remove("third_account_name");
            data.remove("ad_id");
            data.remove("user_ip");
            break;
        case "guidestep":
            data.remove("dev_osver");
            data.remove("dev_res");
            data.remove("network_type");
            data.remove("dev_brand");
            data.remove("dev_model");
            data.remove("dev_imei");
            data.remove("dev_mac");
            data.remove("dev_language");
            data.remove("android_id");
            data.remove("dev_lon");
            data.remove("dev_lat");
            data.remove("account_name");
            data.remove("account_type");
            data.remove("pkg_name");
            data.remove("channel_name");
            data.remove("app_ver");
            data.remove("dev_os_custom");
            data.remove("dev_osver_custom");
            data.remove("third_account_id");
            data.remove("third_account_name");
            data.remove("ad_id");
            data.remove("user_ip");
            break;
        case "mall":
            data.remove("dev_osver");
            data.remove("dev_res");
            data.remove("network_type");
            data.remove("dev_brand");
            data.remove("dev_model");
            data.remove("dev_imei");
            data.remove("dev_mac");
            data.remove("dev_language");
            data.remove("android_id");
            data.remove("dev_lon");
            data.remove("dev_lat");
            data.remove("account_name");
            data.remove("account_type");
            data.remove("pkg_name");
            data.remove("channel_name");
            data.remove("app_ver");
            data.remove("dev_os_custom");
            data.remove("dev_osver_custom");
            data.remove("third_account_id");
            data.remove("third_account_name");
            data.remove("ad_id");
            data.remove("user_ip");
            break;
        case "gmoney":
            data.remove("dev_osver");
            data.remove("dev_res");
            data.remove("network_type");
            data.remove("dev_brand");
            data.remove("dev_model");
            data.remove("dev_imei");
            data.remove("dev_mac");
            data.remove("dev_language");
            data.remove("android_id");
            data.remove("dev_lon");
            data.remove("dev_lat");
            data.remove("account_name");
            data.remove("account_type");
            data.remove("pkg_name");
            data.remove("channel_name");
            data.remove("app_ver");
            data.remove("dev_os_custom");
            data.remove("dev_osver_custom");
            data.remove("third_account_id");
            data.remove("third_account_name");
            data.remove("ad_id");
            data.remove("user_ip");
            break;
        }
    }

    @Override
    public void setEntity(DHInitEntity entity) {
        super.setEntity(entity);
        String localUrl = entity.getUrl();
        String config = entity.getConfig();
        DHLogger.d("DHGameHandler  config " + config);
        url = localUrl;
        try {
            if (!TextUtils.isEmpty(config)) {
                JSONObject data = new JSONObject(config);
                if (data.has("url")) {
                    // The config url becomes both the event target and the base for the probe and
                    // dev_test paths.
                    url = data.getString("url");
                    dynamicUrl = data.getString("url");
                }
                if (data.has("ping_ip_list")) {
                    String ping_list = data.getString("ping_ip_list");
                    if (!TextUtils.isEmpty(ping_list)) {
                        // The nested entry is read as a string, which gives its JSON text when it
                        // is an object, and is then mapped onto the holder class.
                        ping = DHJsonUtils.fromJson(ping_list, Ping.class);
                    }
                }
                if (data.has("dns_check")) {
                    String dnsJson = data.getString("dns_check");
                    if (!TextUtils.isEmpty(dnsJson)) {
                        dns = DHJsonUtils.fromJson(dnsJson, DNS.class);
                    }
                }
                if (data.has("download_check")) {
                    String download_check = data.getString("download_check");
                    if (!TextUtils.isEmpty(download_check)) {
                        download = DHJsonUtils.fromJson(download_check, Download.class);
                    }
                }
                // dev_test must be a JSON object. Only a status whose string form is "true"
                // switches posting to the dev_test endpoint.
                if (data.has("dev_test")) {
                    JSONObject dev = data.getJSONObject("dev_test");
                    if (dev.has("status")) {
                        String sts = dev.getString("status");
                        if ("true".equals(sts)) {
                            status = true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
