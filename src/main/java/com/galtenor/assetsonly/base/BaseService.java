/*
 * Works as an IntentService worker that, based on each intent's "from" extra or action, asks a
 * server for module updates, downloads and unpacks them, and passes work on to a background
 * service. syncDownloads gets the update list from queryUpdateInfo and enqueues one DownloadTask
 * per entry, with this service as listener. It then blocks on the downloader's monitor until
 * onFinished has cleared every type. onFinished unpacks each finished package into a per-type
 * folder and records its version and flag in the ModuleManager. When the update request fails,
 * checkDomain stores new host names before one retry, and the check methods inspect the app's own
 * manifest, assets and settings, opening a prompt activity when something is missing.
 */
package com.galtenor.assetsonly.base;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Xml;

import com.galtenor.assetsonly.util.CompatClassLoader;
import com.galtenor.assetsonly.util.Logger;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 模块基础IntentService实现
 */
public class BaseService extends IntentService implements DownloadManager.DownloadListener
{
	/**
	 * Module state used by the download and start-up logic. onHandleIntent reassigns it for every
	 * intent, so the helper methods may only run after that assignment.
	 */
	private ModuleManager sdkManager;
	/**
	 * Also assigned in onHandleIntent; queryUpdateInfo, checkDomain and syncDownloads dereference
	 * it.
	 */
	private BaseUtil baseUtil;

	/**
	 * Shared queue from DownloadManager.getInstance. Its monitor is the lock that syncDownloads
	 * waits on and that onFinished notifies.
	 */
	private DownloadManager downloader;

	/**
	 * Taken from the "startForground" extra in onStartCommand and only read there.
	 */
	private boolean foregroundRequested;

	public BaseService()
	{
		// The name passed to IntentService names its single worker thread, on which every
		// onHandleIntent call runs in turn.
		super("BaseService");
	}

	/**
	 * Builds the channel and builder through reflection, so the class loads even where
	 * NotificationChannel is absent. On such platforms Class.forName throws, the error is only
	 * logged, and the service stays in the background.
	 */
	private void startForegroundNotification() {
		try
		{
			// 1.创建通知渠道
			Class classChannel = Class.forName("android.app.NotificationChannel");
			Constructor ctor = classChannel.getDeclaredConstructor(String.class, CharSequence.class, int.class);
			// The channel id "id" must match the id given to the builder below, or the
			// notification is not tied to this channel.
			Object channel = ctor.newInstance("id", "notification", 2);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Looks the method up on the manager's runtime class; if that class doesn't declare
			// it, NoSuchMethodException goes to the catch.
			Method method = notificationManager.getClass().getDeclaredMethod("createNotificationChannel", classChannel);
			method.setAccessible(true);
			method.invoke(notificationManager, channel);

			// 2.创建通知
			Class classBuilder = Class.forName("android.app.Notification$Builder");
			ctor = classBuilder.getDeclaredConstructor(Context.class, String.class);
			Object builder = ctor.newInstance(this, "id");

			method = classBuilder.getDeclaredMethod("setSmallIcon", int.class);
			method.setAccessible(true);
			// setSmallIcon returns the builder, so the result is reassigned. The app's own
			// launcher icon is used as the small icon.
			builder = method.invoke(builder, getPackageManager().getApplicationInfo(getPackageName(), 0).icon);

			method = classBuilder.getDeclaredMethod("build");
			method.setAccessible(true);
			Notification notification = (Notification) method.invoke(builder);

			// 3.请求前台服务
			startForeground(97, notification);
		}
		catch (Exception e)
		{
			Logger.debug("BaseService", "startForeground err: " + e);
		}
		return;
	}

	/**
	 * 比对和同步升级
	 */
	private void syncDownloads(int versionCode, boolean fromCache)
	{
		// With a cache sync whose version equals the running version, modules are copied from the
		// shared ModuleManager into this.sdkManager with no network request. For from == 4 the two
		// managers are different instances.
		if(fromCache && versionCode == baseUtil.getVersion())
		{
			logi("copy from cache");
			//sdk版本相同，直接从sdk缓存目录更新强制升级版本
			ModuleManager.syncModules(ModuleManager.getInstance(getApplicationContext()), this.sdkManager);
		}
		else
		{
			// May be empty when rate-limited or on failure. The loops below then do nothing, and
			// the wait loop ends on its first pass.
			List<UpdateInfo> updateInfoList = queryUpdateInfo(versionCode, fromCache);
			for(UpdateInfo ui : updateInfoList)
			{
				// The temporary file name is the last URL path segment plus ".dload". For example,
				// ".../p/main_12.zip" becomes "main_12.zip.dload" inside the download directory.
				String fn = ui.url.substring(ui.url.lastIndexOf('/') + 1) + ".dload";

				DownloadTask downloadTask = new DownloadTask(ui.type, ui.url, ui.md5,
						sdkManager.getDownloadDir() + fn, this, ui);

				// During a cache sync, entries of type "zip" get a task object but are never
				// enqueued.
				if(fromCache && TextUtils.equals("zip", ui.type))
				{
					// 从缓存同步时不下载zip包
				}
				else
				{
					downloader.enqueue(downloadTask, this);
				}
			}

			boolean hasTasks = false;

			do
			{
				//判断所有下载任务直至全部完成
				synchronized(downloader)
				{
				// Status is checked and wait() is called under the same lock that onFinished holds
				// while cancelling and notifying. This way a completion cannot slip in between the
				// check and the wait.
				hasTasks = false;
				for(UpdateInfo ui : updateInfoList)
				{
					logi("type=" + ui.type + " status=" + downloader.getStatus(ui.type));
					// Any nonzero status for a listed type counts as still in progress. The loop
					// stops only when every type reports 0.
					if(downloader.getStatus(ui.type) != 0)
					{
						hasTasks = true;
						break;
					}
				}

				if(hasTasks)
				{
					//使用阻塞方式等待所有下载任务完成
					{
						try {
							// Releases the monitor until onFinished calls notifyAll, then the
							// outer loop checks all types again. After an interrupt the loop
							// simply checks again.
							downloader.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				}

			} while (hasTasks);

			// With no SDK present yet, the modules just downloaded are applied at once.
			if(!sdkManager.sdkExists())
			{
				//完成下载直接启用所有模块
				sdkManager.applyAllPending();
			}
		}
	}

    /**
     * Prompts only in two cases: a channel id below 800000 with area 1 or 2, or a channel id above
     * 800000 with area 0. For example, channel 700123 with area 2 opens dialog type 6, merge type
     * 4, with the AREA_CN text. A channel id of exactly 800000 never prompts.
     */
    private void showAreaPrompt(Context context){
        int selectedArea = SettingsReader.getInt(context, "SELECTED_AREA", 0);
        int channelId = BaseUtil.getInstance(context).getMainChannelId();
        final Intent activityTipIntent = new Intent(
                "com.galtenor.open.action.startPromptActivity");
        activityTipIntent.setPackage(getPackageName());
        activityTipIntent.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activityTipIntent.putExtra("dialogtype", 6);
        activityTipIntent.putExtra("mergeErrType", 4);
        activityTipIntent.putExtra("MainChId",channelId);
        if (channelId < 800000) {
            if(selectedArea == 1||selectedArea == 2){
                activityTipIntent.putExtra("errContent", "LBConfig.AREA_CN");
                startActivity(activityTipIntent);
            }
        } else   if(channelId > 800000){
            if(selectedArea == 0){
                activityTipIntent.putExtra("errContent", "LBConfig.AREA_OVS or LBConfig.AREA_TW");
                startActivity(activityTipIntent);
            }
        }
    }

	/**
	 * 向服务器请求版本更新
	 */
	private List<UpdateInfo> queryUpdateInfo(int versionCode, boolean clearStat)
	{
		String ver = "";
		// The cache path uses the "v2_" prefix, so it keeps its own timestamps apart from the
		// normal path.
		if(clearStat)
		{
			ver = "v2_";
		}

		logd("queryUpdateInfo entered..");
		long last_time = PreferencesHelper.getLong(this, "lebian_module_base", ver + "last_time", 0);
		long now = System.currentTimeMillis();
		// More than an hour (3600000 ms) after the stored ver + "last_time", the saved domain
		// overrides are removed.
		if(now - last_time > 3600000)
		{
			//恢复默认域名
			PreferencesHelper.remove(this, "lebian_module_base", "sDomain");
			PreferencesHelper.remove(this, "lebian_module_base", "lDomain");
		}

		List<UpdateInfo> ret = new ArrayList<>();

		long chksdkInterval = PreferencesHelper.getLong(this, "lebian_module_base", "chksdk_interval", 10000L);
		// Rate limit with a default of 10000 ms. With the default, a check 4 seconds ago returns
		// an empty list without a request. Math.abs makes a stored time in the future also count
		// as recent.
		if (Math.abs(now - PreferencesHelper.getLong(this, "lebian_module_base", ver + "last_chksdk", 0L)) < chksdkInterval)
		{
			return ret;
		}

		// The timestamp is written before the request, so a failed request still uses up the
		// interval.
		PreferencesHelper.putLong(this, "lebian_module_base", ver + "last_chksdk", now);

		StringBuilder sb = new StringBuilder(baseUtil.getUrlRoot() + "chksdkupdate.php");
		sb.append("?chid=" + baseUtil.getMainChannelId());
        sb.append("&sdkver=" + versionCode);
        sb.append("&mainver=" + sdkManager.getMainVer());
        sb.append("&compver=" + sdkManager.getVMVer());
        sb.append("&mustver=" + sdkManager.getMustVer());
        sb.append("&uiver=" + sdkManager.getUIVer());

		try {
            // URLEncoder encodes spaces as '+', and replaceAll turns each '+' into %20. The same
            // applies to the encoded values below.
            sb.append("&cpmeta=" +
			        URLEncoder.encode(baseUtil.getClientChannelId(), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&type=" + baseUtil.getUseBwbxCode());

            sb.append("&pkg=" + getPackageName());
            String apkFile = getPackageResourcePath();
			sb.append("&vercode=" +
			        URLEncoder.encode(String.valueOf(baseUtil.getApkVersionCode(apkFile)), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&api=" + Build.VERSION.SDK_INT);
            sb.append("&release=" + Build.VERSION.RELEASE);

            String uid = PreferencesHelper.getString(this, "lebian_module_userinfo", "uid", null);
            if(uid != null)
                sb.append("&uid=" + uid);

            String sysABI = BaseUtil.getSystemProperty("ro.product.cpu.abi");
            // The system property is reported only when it equals "x86", ignoring case; otherwise
            // Build.CPU_ABI is sent.
            sysABI = (!"x86".equalsIgnoreCase(sysABI))?Build.CPU_ABI:sysABI;
            sb.append("&abi=" + URLEncoder.encode(sysABI, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abi2=" + URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abilist=" + URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abilist32=" + URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abilist64=" + URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&product=" + URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));

            String imei = baseUtil.getDeviceImei(this);
            String imsi = baseUtil.getImsi(this);
            String andid = baseUtil.getAndroidId(this);
            // Device identifiers are appended only when non-empty, and without URL encoding.
            if(imei != null && imei.length() > 0)
            {
                sb.append("&imei=" + imei);
            }
            if(imsi != null && imsi.length() > 0)
            {
                sb.append("&imsi=" + imsi);
            }
            if(andid != null && andid.length() > 0)
            {
                sb.append("&andid=" + andid);
            }

            //collect enhance-packages name
            if (CompatClassLoader.hasEnhancePackages()) {
                sb.append("&ename=" + CompatClassLoader.getEnhancePackageNames());
            }

            NetworkResponse nr = NetworkUtil.request(sb.toString(), this);

            // On a non-200 reply, checkDomain refreshes the domains. Everything from
            // "chksdkupdate.php" on is then joined to the newly read URL root, so only the root
            // changes. For example, "R1chksdkupdate.php?chid=5" becomes
            // "R2chksdkupdate.php?chid=5".
            if (nr.code != 200) {
                checkDomain();

                String s = sb.toString();
                int cut = s.indexOf("chksdkupdate.php");

                nr = NetworkUtil.request(baseUtil.getUrlRoot() +
                        s.substring(cut, s.length()), this);
            }

            // There is no further retry: a second failure leaves the list empty.
            if (nr.code == 200) {
                ByteArrayInputStream bais = new ByteArrayInputStream(nr.body.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(bais, "UTF-8");
                int event = parser.getEventType();

                while (event != XmlPullParser.END_DOCUMENT) {
                    if(event == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        if (tag.equalsIgnoreCase("info")) {
                            String tp = parser.getAttributeValue(null, "tp");
                            String flag = parser.getAttributeValue(null, "flag");
                            String source = parser.getAttributeValue(null, "source");
                            String vcode = parser.getAttributeValue(null, "vcode");
                            String vsize = parser.getAttributeValue(null, "vsize");
                            String vmd5 = parser.getAttributeValue(null, "vmd5");

                            // An "info" element becomes an UpdateInfo only when all six attributes
                            // are present. A non-numeric vcode or vsize throws
                            // NumberFormatException, which the catch handles, so the entries
                            // parsed before it are returned.
                            if(tp != null && flag != null && source != null && vcode != null && vsize != null && vmd5 != null)
                            {
                                logd("queryUpdateInfo flag=" + flag + ", source=" + source + ", vcode=" + vcode + ", vsize=" + vsize + ", vmd5=" + vmd5 + ", type=" + tp);
                                ret.add(new UpdateInfo(tp, flag, source, Integer.parseInt(vcode), Long.parseLong(vsize), vmd5));
                            }
                        }
                    }
                    event = parser.next();
                }
                bais.close();
            }
        } catch (Exception e) {
            logd("queryUpdateInfo e=" + e);
            e.printStackTrace();
        }
		// Exceptions never leave this method; callers always get a list, possibly empty.
		return ret;
	}

	private void checkSecurityId()
    {
        String securityId = baseUtil.getSecId();
        // A null id or "def.d" opens the prompt activity with dialog type 13.
        if(securityId==null||securityId.equals("def.d")){
            final Intent activityTipIntent = new Intent(
                "com.galtenor.open.action.startPromptActivity");
            activityTipIntent.setPackage(getPackageName());
            activityTipIntent.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activityTipIntent.putExtra("dialogtype", 13);
            activityTipIntent.putExtra("errMsg", "LEBIAN_SECID");
            startActivity(activityTipIntent);
        }
    }

    private void checkAuthorities()
    {
        StringBuilder errContent = new StringBuilder();
        String packageName = getPackageName();
        PackageManager manager = getPackageManager();
        if (manager != null)
        {
            PackageInfo packageInfo = null;
            try
            {
                packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            }
            catch (Exception e)
            {
                logd("checkAuthorities");
                e.printStackTrace();
            }

            if (packageInfo != null && packageInfo.providers != null)
            {
                for (ProviderInfo providerInfo : packageInfo.providers)
                {
                    final String klass = providerInfo.name;
                    // Only providers whose class name has the SDK's package prefix are examined.
                    if (klass == null || !klass.startsWith("com.galtenor"))
                    {
                        continue;
                    }
                    String authority = providerInfo.authority;
                    // Authorities prefixed with "<package>:" are accepted. The first one that
                    // isn't is reported, and the break stops the scan after it.
                    if (authority == null || authority.startsWith(packageName + ":"))
                    {
                        continue;
                    }

                    // Only the text before ":com" is shown. For example, "old.app:com.x.P" is
                    // reported as "old.app".
                    int cut = authority.indexOf(":com");
                    errContent.append("\r\n" +
                                    (cut >= 0 ? authority.substring(0, cut) : authority)
                            );
                    break;
                }
            }

            if (!TextUtils.isEmpty(errContent.toString()))
            {
                final Intent activityTipIntent = new Intent(
                        "com.galtenor.open.action.startPromptActivity");
                activityTipIntent.setPackage(packageName);
                activityTipIntent.setFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activityTipIntent.putExtra("dialogtype", 6);
                activityTipIntent.putExtra("mergeErrType", 2);
                activityTipIntent.putExtra("errContent", errContent.toString());
                startActivity(activityTipIntent);
            }
        }
    }

    private void checkPermissions()
    {
        StringBuilder errContent = new StringBuilder();
        String[] permissions = { "android.permission.GET_DETAILED_TASKS",
                android.Manifest.permission.REORDER_TASKS, android.Manifest.permission.INTERNET,
                android.Manifest.permission.WAKE_LOCK, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE };

        ArrayList<String> permissionList = new ArrayList<String>(Arrays.asList(permissions));

        // Below API 21, GET_TASKS is also required.
        if(Build.VERSION.SDK_INT < 21)
        {
            permissionList.add(android.Manifest.permission.GET_TASKS);
        }
        // 权限
        String packageName = getPackageName();
        PackageManager manager = getPackageManager();
        if (manager != null)
        {
            PackageInfo packageInfo = null;

            try
            {
                packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                if (packageInfo != null)
                {
                    final String[] permissionArray = packageInfo.requestedPermissions;
                    // When no permissions are declared, requestedPermissions is null and is
                    // treated as empty, so every required permission is reported.
                    List<String> permissionArrayList = (permissionArray == null) ?
                            new ArrayList<String>() : Arrays.asList(permissionArray);
                    for (String permission : permissionList)
                    {
                        if (!permissionArrayList.contains(permission))
                        {
                            // Each missing permission goes on its own line, and all of them are
                            // listed in one prompt with merge type 1.
                            errContent.append("\r\n" + permission);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(errContent.toString()))
            {
                final Intent activityTipIntent = new Intent(
                        "com.galtenor.open.action.startPromptActivity");
                activityTipIntent.setPackage(packageName);
                activityTipIntent.setFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activityTipIntent.putExtra("dialogtype",6);
                activityTipIntent.putExtra("mergeErrType", 1);
                activityTipIntent.putExtra("errContent", errContent.toString());
                startActivity(activityTipIntent);
            }
        }
    }

    private void checkFlagFile()
    {
        boolean checked = true;
        final String file = "lebianFlag.xml";
        InputStream inputStream = null;
        try
        {
            // The asset is opened only to test that it exists. An IOException, such as a missing
            // asset, is the only thing that marks the check as failed.
            inputStream = getAssets().open(file);
            if (inputStream == null)
            {
                return;
            }
        }
        catch (IOException e)
        {
            checked = false;
            e.printStackTrace();
        }
        finally
        {
            // The stream is closed on every path, since nothing is read from it.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                    inputStream = null;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (!checked)
        {
            final Intent activityTipIntent = new Intent(
                    "com.galtenor.open.action.startPromptActivity");
            activityTipIntent.setPackage(getPackageName());
            activityTipIntent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activityTipIntent.putExtra("dialogtype",6);
            activityTipIntent.putExtra("mergeErrType", 3);
            activityTipIntent.putExtra("errContent", "\r\nassets/" + file);
            startActivity(activityTipIntent);
        }
    }

	private void checkDomain()
	{
		logd("checkDomain entered");
		// Asks the server URL for replacement hosts, sending channel, client meta, type, SDK
		// version and an optional uid.
		StringBuilder sb = new StringBuilder(baseUtil.getServerUrl());
		sb.append("?chid=" + baseUtil.getMainChannelId());

        try {
            // If encoding the client meta fails, that parameter is left out and the request still
            // goes ahead.
            sb.append("&cpmeta=" + URLEncoder.encode(baseUtil.getClientChannelId(), "UTF-8"));
        } catch (Exception e) {
        }

        sb.append("&type=" + baseUtil.getUseBwbxCode());
        sb.append("&sdkver=" + baseUtil.getVersion());

        String uid = PreferencesHelper.getString(this, "lebian_module_userinfo", "uid", null);
        if(uid != null)
            sb.append("&uid=" + uid);

		// A USE_HTTP_OR_HTTPS value of 0 sends bssl=0; any other value sends bssl=1.
		sb.append((SettingsReader.getInt(this, "USE_HTTP_OR_HTTPS", 0) == 0) ? "&bssl=0" : "&bssl=1");

		try
		{
            NetworkResponse nr = NetworkUtil.request(sb.toString(), this);

            if (nr.code == 200) {
                ByteArrayInputStream bais = new ByteArrayInputStream(nr.body.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(bais, "UTF-8");
                int event = parser.getEventType();
                String sDomain = null;
                while (event != XmlPullParser.END_DOCUMENT) {
                    if(event == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        if (tag.equalsIgnoreCase("dlist")) {

                            sDomain = parser.getAttributeValue("", "sn");
                            String lDomain = parser.getAttributeValue("", "ln");
                            logd("replace sDomain:" + sDomain + " lDomain: sHTTP:" + parser.getAttributeValue("", "sl") );
                            // Each "dlist" element stores a non-empty sn and ln as sDomain and
                            // lDomain. It also stamps the unprefixed "last_time" that
                            // queryUpdateInfo compares against its one-hour limit.
                            if(sDomain != null && sDomain.length() > 0)
                            {
                                PreferencesHelper.putString(this, "lebian_module_base", "sDomain", sDomain);
                            }
                            if(lDomain != null && lDomain.length() > 0)
                            {
                                PreferencesHelper.putString(this, "lebian_module_base", "lDomain", lDomain);
                            }
                            PreferencesHelper.putLong(this, "lebian_module_base", "last_time", System.currentTimeMillis());
                        }
                    }
                    event = parser.next();
                }
                bais.close();
            }
        }
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onFinished(DownloadTask downloadTask) {
		// Status 4 unpacks the package. The type picks both the folder and the setters: "main",
		// "must" and "ui" each have their own, and any other type goes to "vm" and also sets the
		// vmupdate flag.
		if(downloadTask.status == 4)
		{
			String dir;
			UpdateInfo ui = (UpdateInfo)downloadTask.tag;
			ModuleManager manager = sdkManager;

			if(downloadTask.type.equals("main"))
			{
				dir = sdkManager.getDownloadDir() + "main/";
				// Version and flag are set before unpacking. If unzip throws, restoreVersion rolls
				// back this type's values.
				manager.setMainVer(ui.versionCode);
				manager.setMainFlag(ui.flag);
			}
			else if(downloadTask.type.equals("must"))
			{
				dir = sdkManager.getDownloadDir() + "must/";
				manager.setMustVer(ui.versionCode);
				manager.setMustFlag(ui.flag);
			}
			else if(downloadTask.type.equals("ui"))
			{
				dir = sdkManager.getDownloadDir() + "ui/";
				manager.setUIVer(ui.versionCode);
				manager.setUIFlag(ui.flag);
			}
			else
			{
				dir = sdkManager.getDownloadDir() + "vm/";
				manager.setVMVer(ui.versionCode);
				PreferencesHelper.putBoolean(this, "lebian_module_base", "vmupdate", true);
				manager.setVMFlag(ui.flag);
			}

			new File(dir).mkdirs();

			File srcFile = new File(downloadTask.savePath);

			try {
				BaseUtil.unzip(srcFile, dir);
				// Versions are saved only after the unpack succeeds. The downloaded archive is
				// deleted in the finally block either way.
				manager.saveVersions(false);
			} catch (Exception e) {
				e.printStackTrace();
				manager.restoreVersion(downloadTask.type);
			}finally{
				srcFile.delete();
			}

			logd("finish " + downloadTask.type);
		}
		else if(downloadTask.status == 5)
		{
			// Status 5 deletes the partial file.
			new File(downloadTask.savePath).delete();
		}

		// Runs for every status. The type is cancelled and the waiters woken inside the lock
		// syncDownloads holds while checking, so the woken loop sees the type after cancellation.
		synchronized (downloader)
		{
			downloader.cancel(downloadTask.type);
			downloader.notifyAll();
		}
	}

	@Override
	public void onDestroy()
	{
		logd("onDestroy");
		// Removes the foreground notification, if any, before the service shuts down.
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// A null intent, which the platform may deliver on restart, is ignored.
		if(intent == null)
			return;

		// The helper fields are refreshed for each intent, since the methods below read them.
		baseUtil = BaseUtil.getInstance(getApplicationContext());

        downloader = DownloadManager.getInstance();

		int from = intent.getIntExtra("from", 0);
		String action = intent.getAction();
		logd("from=" + from + ", action=" + action);

		// from == 4 uses a fresh ModuleManager created with true. syncDownloads then copies from
		// the shared instance into it.
		sdkManager = (from == 4) ?
				ModuleManager.newInstance(getApplicationContext(), true) :
				ModuleManager.getInstance(getApplicationContext());

		if(from == 4)
		{
			syncDownloads(intent.getIntExtra("sdkVersion", 0), true);

			// After the cache sync, nothing more happens while offline.
			if(!NetworkUtil.isConnected(this))
			{
				return;
			}

			// With no SDK, a background start with startGame is requested. startQuery is added
			// when the AUTO_CHECK_NEWVER_ONSTART setting is true, which is the default.
			if(!sdkManager.sdkExists())
			{
				Bundle bundle = new Bundle();

				bundle.putBoolean("startGame", true);

				if(SettingsReader.getBoolean(this, "AUTO_CHECK_NEWVER_ONSTART", true)) {
                    bundle.putBoolean("startQuery", true);
                }

				sdkManager.startBg(bundle);
			}
			else
			{
				try{
                    // A 3-second sleep when isUseBwbx is true. This blocks the worker thread, so
                    // later intents wait too.
                    if(BaseUtil.isUseBwbx(this)){
                        Thread.sleep(3000);
					}
					Intent _intent = new Intent("com.galtenor.assetsonly.action.BGService");
					_intent.setComponent(new ComponentName(this, "com.galtenor.assetsonly.main.BGService"));
					_intent.putExtra("target", "RescueService");
					// The original intent is forwarded to RescueService with vm set to true.
					_intent.putExtra("intent", intent);
					_intent.putExtra("vm", true);
					_intent.setPackage(getPackageName());
					BaseUtil.startService(_intent, this);
				}
				catch(Exception e)
				{
					Logger.debug("BaseService", "startBG ACTION_BGSERVICE_GENERIC e=" + e);
				}
			}
		}
		else if(from == 1)
		{
			// Read before syncDownloads, which may apply modules, so the choice reflects the state
			// before this download round.
			boolean needsStartGame = !sdkManager.sdkExists();

			if(NetworkUtil.isConnected(this))
			{
				syncDownloads(baseUtil.getVersion(), false);
				if(needsStartGame)
				{
					Bundle bundle = new Bundle();
					bundle.putBoolean("startGame", true);
					if(SettingsReader.getBoolean(this, "AUTO_CHECK_NEWVER_ONSTART", true)) {
                        bundle.putBoolean("startQuery", true);
                    }
					sdkManager.startBg(bundle);
				}
				else{

					try{
					    if(BaseUtil.isUseBwbx(this)){
					        Thread.sleep(3000);
					    }
						Intent _intent = new Intent("com.galtenor.assetsonly.action.BGService");
						_intent.setComponent(new ComponentName(this, "com.galtenor.assetsonly.main.BGService"));
						_intent.putExtra("target", "RescueService");
						_intent.putExtra("intent", intent);
						_intent.setPackage(getPackageName());
						BaseUtil.startService(_intent, this);
					}
					catch(Exception e)
					{
						Logger.debug("BaseService", "startBG ACTION_BGSERVICE_GENERIC e=" + e);
					}
				}
			}

            // These checks run on every from == 1 intent, online or not. Each one may open its own
            // prompt activity.
            checkPermissions();
            checkAuthorities();
			checkFlagFile();
            showAreaPrompt(this);
            checkSecurityId();
		}
		else if(from == 2)//处理转发的广播
		{
			// A forwarded broadcast travels in the "intent" extra; anything that isn't an Intent
			// is ignored.
			Parcelable p = intent.getParcelableExtra("intent");
			if(!(p instanceof Intent))
			{
				return;
			}
			Intent _intent = (Intent)p;
			String receivedAction = _intent.getAction();
			logd("forwarded action=" + receivedAction);
			if(receivedAction.equals("android.net.conn.CONNECTIVITY_CHANGE"))
			{
                logd("connected=" + NetworkUtil.isConnected(this));
				if(!NetworkUtil.isConnected(this))
				{
					return;
				}

				//距上次联网检查的时间间隔
				long last_time = PreferencesHelper.getLong(this, "lebian_module_base", "last_chk_nw", 0);
				long now = System.currentTimeMillis();
				// The interval is stored in minutes. The default of 10 gives 600000 ms, so a check
				// 5 minutes ago does nothing.
				int nw_interval = PreferencesHelper.getInt(this, "lebian_module_base", "nw_interval", 10) * 60 * 1000;

				if(now - last_time > nw_interval)
				{
					// The timestamp is stored before the sync, so a failed sync still waits a full
					// interval.
					PreferencesHelper.putLong(this, "lebian_module_base", "last_chk_nw", now);

					syncDownloads(baseUtil.getVersion(), false);

					if(!sdkManager.sdkExists())
					{
						return;
					}

					Bundle bundle = new Bundle();
					bundle.putBoolean("checkPeriod", true);
					sdkManager.startBg(bundle);

                    // The download-all request is sent only when the app is not in front and the
                    // try flag is set.
                    if(!BaseUtil.isTopActivityOwnApp(this)
                            && BaseUtil.hasTryFlag(this)) {
                        try {
                            Intent bwbxIntent = new Intent("com.galtenor.open.action.bwbxdla");
                            bwbxIntent.setPackage(getPackageName());
                            bwbxIntent.setComponent(new ComponentName(this, "com.galtenor.assetsonly.main.BGService"));
                            bwbxIntent.putExtra("netChange", true);
                            BaseUtil.startService(bwbxIntent, this);
                        } catch (Exception ex) {
                            Logger.debug("BaseService", "startBG ACT_BWBX_DOWLOADALL e=" + ex);
                        }
                    }
				}
			}
			else
			{
				// Any other forwarded broadcast is relayed to ReceiverService, but only once the
				// SDK exists.
				if(!sdkManager.sdkExists())
				{
					return;
				}

				try{
					Intent activityIntent = new Intent("com.galtenor.assetsonly.action.BGService");
					activityIntent.setComponent(new ComponentName(this, "com.galtenor.assetsonly.main.BGService"));
					activityIntent.putExtra("target", "ReceiverService");
					activityIntent.putExtra("intent", _intent);
					activityIntent.setPackage(getPackageName());
					BaseUtil.startService(activityIntent, this);
				}
				catch(Exception e)
				{
					Logger.debug("BaseService", "startBG ACTION_BGSERVICE_GENERIC e=" + e);
				}
			}
		}
		else if (action != null && action.equals("com.galtenor.kxqp.platform.action.CRASH_REPORT")) {
			if(!sdkManager.sdkExists())
			{
				return;
			}

			try{
				Intent activityIntent = new Intent("com.galtenor.assetsonly.action.BGService");
				activityIntent.setComponent(new ComponentName(this, "com.galtenor.assetsonly.main.BGService"));
				activityIntent.putExtra("target", "CrashReportService");
				activityIntent.putExtra("intent", intent);
				activityIntent.setPackage(getPackageName());
				BaseUtil.startService(activityIntent, this);
			}
			catch(Exception e)
			{
				Logger.debug("BaseService", "startBG CRASH_REPORT_SERVICE_ACTION e=" + e);
			}
		}
		else if (action != null && action.equals("com.galtenor.assetsonly.action.BaseService"))
		{
			if(!sdkManager.sdkExists())
			{
				return;
			}

			String reason = intent.getStringExtra("reason");
			// The reason "wakeup" targets StartQueryService. Any other reason forwards the intent
			// without a target extra.
			String target = (reason != null && reason.equals("wakeup")) ?
					"StartQueryService" : null;

			try{
				Intent activityIntent = new Intent("com.galtenor.assetsonly.action.BGService");
				activityIntent.setComponent(new ComponentName(this, "com.galtenor.assetsonly.main.BGService"));
				if(target != null)
					activityIntent.putExtra("target", target);
				activityIntent.putExtra("intent", intent);
				activityIntent.setPackage(getPackageName());
				BaseUtil.startService(activityIntent, this);
			}
			catch(Exception e)
			{
				Logger.debug("BaseService", "startBG ACTION_BGSERVICE_GENERIC e=" + e);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs before the intent is queued for the worker thread. The foreground request therefore
		// happens before onHandleIntent starts its work for this intent.
		if(intent != null)
		{
			foregroundRequested = intent.getBooleanExtra("startForground", false);
			logd("onStartCommand:startForground= " + foregroundRequested);
			if(foregroundRequested)
			{
				startForegroundNotification();
			}
		}
		// The superclass queues the intent and returns the start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Both logd and logi write at debug level under the same tag.
	 */
	private void logd(String output)
	{
		Logger.debug("BaseService", output);
	}

	private void logi(String output)
	{
		Logger.debug("BaseService", output);
	}
}
