package com.galbelix.android.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class PushService extends Service {

	// 添加到通知
	final private Vector<NotifyInfo> notifyList = new Vector<NotifyInfo>();

	private Thread thread;

	static public void StartNotification(String _id, long _notifyTime,
			String _txt) {
		Activity activity = UnityPlayer.currentActivity;
		Intent service = new Intent(activity, PushService.class);

		service.putExtra("Id", _id);
		service.putExtra("NotifyTime", _notifyTime);
		service.putExtra("Txt", _txt);

		service.putExtra("MainActivityClassName", activity.getClass().getName());
		activity.startService(service);
		Log.e("push_service", "startService");
	}

	static public void StopNotification() {
		try {
			Activity activity = UnityPlayer.currentActivity;
			Intent service = new Intent(UnityPlayer.currentActivity,
					PushService.class);

			activity.stopService(service);
			Log.e("push_service", "StopService");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.e("push_service", "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		notifyList.clear();
		
		Context context = getApplicationContext();

		SharedPreferences preferences = context.getSharedPreferences(
				"NotifyIdList", MODE_PRIVATE);

		String idListstring = preferences.getString("idList", "");
		String className=preferences.getString("unityMainActivityName", "");
		Log.e("push_service", "push_service onCreate");
		Log.e("push_service", "get IdListStr：" + idListstring);

		if (idListstring.equals("") == false) {
			String[] idList = idListstring.split(",");

			List<String> list = new ArrayList<String>();
			Collections.addAll(list, idList);

			for (int x = 0; x < list.size(); ++x) {
				String id = list.get(x);

				SharedPreferences itemPref = context.getSharedPreferences(id,
						MODE_PRIVATE);

				long notifyTime = itemPref.getLong("NotifyTime", 0);
				String Txt = itemPref.getString("Txt", "");

				Log.e("push_service", "get------- Id:" + id + " notifyTime:"
						+ notifyTime + " Txt:" + Txt);
				
				// 只恢复尚未到时间的通知
				if (System.currentTimeMillis() / 1000 < notifyTime) {
					NotifyInfo notifyInfo = new NotifyInfo();
					notifyInfo.Id = id;
					notifyInfo.NotifyTime = notifyTime;
					notifyInfo.Txt = Txt;
					notifyInfo.ClassName=className;
					notifyList.add(notifyInfo);
				}
			}
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		final Context context = getApplicationContext();

		Log.e("push_service", "push_service start");

		if (intent != null) {
			String _id = intent.getStringExtra("Id");
			long _notifyTime = intent.getLongExtra("NotifyTime", 0);
			String _txt = intent.getStringExtra("Txt");
			String _className = intent.getStringExtra("MainActivityClassName");
			
			Log.e("push_service", "Id:" + _id + " notifyTime:" + _notifyTime
					+ " Txt:" + _txt);

			SharedPreferences preferences = context.getSharedPreferences(
					"NotifyIdList", MODE_PRIVATE);

			String idListstring = preferences.getString("idList", "");

			List<String> list;

			if (idListstring.equals("")) {
				list = new ArrayList<String>();
			} else {
				String[] idList = idListstring.split(",");
				list = new ArrayList<String>();
				Collections.addAll(list, idList);
			}

			if (list.indexOf(_id) == -1)
				list.add(_id);

			String tmp = "";

			for (int x = 0; x < list.size(); ++x) {
				String id = list.get(x);
				if (x == 0)
					tmp += id;
				else
					tmp += "," + id;
			}

			SharedPreferences.Editor preferenceEditor = preferences.edit();

			preferenceEditor.putString("idList", tmp);
			Log.e("push_service", "put idList:" + tmp);

			preferenceEditor.putString("unityMainActivityName", _className);
			Log.e("push_service", "save unityMainActivityName:" + _className);
			preferenceEditor.commit();

			SharedPreferences itemPref = context.getSharedPreferences(_id,
					MODE_PRIVATE);

			SharedPreferences.Editor itemEditor = itemPref.edit();
			itemEditor.putLong("NotifyTime", _notifyTime);
			itemEditor.putString("Txt", _txt);
			itemEditor.commit();

			NotifyInfo notifyInfo = new NotifyInfo();
			notifyInfo.Id = _id;
			notifyInfo.NotifyTime = _notifyTime;
			notifyInfo.Txt = _txt;
			notifyInfo.ClassName=_className;
			
			notifyList.add(notifyInfo);
		}

		if (thread == null) {
			thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					while (true) {
						try {
							Thread.sleep(1000);

							for (int x = (notifyList.size() - 1); x >= 0; --x) {
								NotifyInfo notifyInfo = notifyList.get(x);
								// 当前时间戳（秒），与通知时间比较
								long currentTime = System.currentTimeMillis() / 1000;
								Log.e("NotifyTime", "currentTime: " + currentTime + "  NotifyTime:" + notifyInfo.NotifyTime 
										+ " ClassName:"+ notifyInfo.ClassName);
								if (currentTime > notifyInfo.NotifyTime) {
									notifyList.remove(x);
									
									try {
										
										Class _class =Class.forName(notifyInfo.ClassName);

										
										NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										// 点击通知时打开主Activity
										Intent activityIntent =new Intent(context,_class);
										PendingIntent contextIntent = PendingIntent.getActivity(context, 0,activityIntent, 0);
											
										Notification.Builder builder = new Notification.Builder(context);
										builder.setContentIntent(contextIntent)
												.setWhen(System.currentTimeMillis())
												.setAutoCancel(true)
												.setContentTitle(getApplicationName())
												.setContentText(notifyInfo.Txt);
										
										Resources resources=context.getResources();
										Log.e("getPackageName", context.getPackageName());
										builder.setSmallIcon(resources.getIdentifier("app_icon", "drawable", context.getPackageName()));
										Uri uri = RingtoneManager
												.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
										builder.setSound(uri);

										// 震动
										long[] vibrates = { 1000, 1000 };
										builder.setVibrate(vibrates);
										// LED灯
										builder.setLights(Color.GREEN, 3000,
												3000);
										Notification notify = builder.build();
										if (notify != null) {
											Log.e("notifacation", "notifacation is ok");
											Log.e("notifyList size", "notifyList size:" + notifyList.size() + "Class:" + _class);
											manager.notify(
												Integer.parseInt(notifyInfo.Id),
												notify);
										
									}
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			thread.start();
		}
	}

	@Override
	public void onDestroy() {
		SharedPreferences preferencesIds = getApplicationContext()
				.getSharedPreferences("NotifyIdList", MODE_PRIVATE);// 删除ids

		SharedPreferences.Editor preferences = preferencesIds.edit();
		preferences.putString("idList", "");// 删除ids
		Log.e("push_service", "Clear----- idList:");
		preferences.commit();// 删除ids
		notifyList.clear();

		System.exit(0);

		super.onDestroy();
		Log.e("push_service", "push_service destroy-----------------");
	}
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}
}
