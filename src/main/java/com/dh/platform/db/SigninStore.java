/*
 * Keeps recent sign-in records (DHSigninInfo) in a local SQLite database through an afinal FinalDb
 * that is built on first use and then reused. The public methods save, look up and delete records
 * by uid, and every successful save trims the table down to the three newest rows by time. When
 * the stored database version is older, the upgrade listener adds the accountview column and then
 * the region column. It fills accountview from uname for old rows and drops rows whose uname
 * starts with "guest@". Callers reach the shared instance through getInstance, and the context
 * given to later calls matters only while the database is first built.
 */
package com.dh.platform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHSigninInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.table.TableInfo;

public class SigninStore {

	/**
	 * Set by the first getInstance call and kept afterwards; contexts passed to later getInstance
	 * calls are ignored.
	 */
	private static SigninStore instance;
	/**
	 * Raising this makes FinalDb call onUpgrade with the stored version as oldVersion, so each new
	 * step belongs in the switch below as another case.
	 */
	public static final int DB_VERSION = 3;
	public static final String DB_NAME = "dhsignin.db";
	private Context mContext;
	private FinalDb finalDb;
	/**
	 * Handed to every DaoConfig in getDb, so schema changes for older databases go through
	 * onUpgrade.
	 */
	private UpgradeListener updateListener = new UpgradeListener();

	private class UpgradeListener implements FinalDb.DbUpdateListener {
		@Override
		public void onUpgrade(SQLiteDatabase sqlite, int oldVersion, int newVersion) {
			Log.d("oldVersion:" + oldVersion + ", newVersion:" + newVersion);

			// When the table is absent there is nothing to alter, so every column change is
			// skipped.
			if (checkTableExists(sqlite, TableInfo.get(DHSigninInfo.class))) {
				// Cases fall through on purpose: a version-1 database gets accountview and then
				// region, a version-2 one only region, and any other old version matches no case.
				switch (oldVersion) {
				case 1:
					// Each step catches its own SQLException, so a failed ALTER is logged and the
					// next step still runs.
					try {
						sqlite.execSQL("alter table DHSigninInfo add column accountview varchar(100)");
						Log.d("add accountview");
						// Runs right after the column is added, while accountview is still empty
						// on every existing row, so each row is examined.
						updateAccountViews(sqlite);
					} catch (SQLException e) {
						new DHException(e).log();
					}
					// fall through
				case 2:
					try {
						sqlite.execSQL("alter table DHSigninInfo add column region varchar(100)");
						Log.d("add region");
					} catch (SQLException e) {
						new DHException(e).log();
					}
					break;
				}
			}
		}
	}

	public SigninStore(Context context) {
		this.mContext = context;
	}

	public static SigninStore getInstance(Context context) {
		if (instance == null) {
			instance = new SigninStore(context);
		}
		return instance;
	}

	/**
	 * Builds the FinalDb once with the name, version, upgrade listener and a debug flag read from
	 * the "dh_log" config entry, then checks that the DHSigninInfo table exists. Later calls
	 * return the same object whatever context they pass.
	 */
	public FinalDb getDb(Context context) {
		if (finalDb == null) {
			FinalDb.DaoConfig daoConfig = new FinalDb.DaoConfig();
			daoConfig.setContext(context);
			daoConfig.setDbName(DB_NAME);
			daoConfig.setDbVersion(DB_VERSION);
			daoConfig.setDbUpdateListener(updateListener);
			boolean isDebug = DHFramework.getInstance().getConf(context).DATA.getBoolean("dh_log");
			daoConfig.setDebug(isDebug);
			finalDb = FinalDb.create(daoConfig);
			finalDb.checkTableExist(DHSigninInfo.class);
		}
		return finalDb;
	}

	/**
	 * Works on the raw SQLiteDatabase handed to onUpgrade, not on the FinalDb from getDb.
	 */
	private void updateAccountViews(SQLiteDatabase db) {
		Log.d("update accountview");
		List<DHSigninInfo> allInfos = queryAllInfos(db);
		Log.d(allInfos.toString());
		for (DHSigninInfo signinInfo : allInfos) {
			String accountview = signinInfo.getAccountview();
			if (DHTextUtils.isEmpty(accountview)) {
				// For rows with an empty accountview, a uname starting with "guest@" deletes the
				// row, and any other uname is copied into accountview, e.g. uname "bob" gives
				// accountview "bob".
				if (signinInfo.getUname().startsWith("guest@")) {
					deleteByUid(db, signinInfo.getUid());
				} else {
					updateAccountView(db, signinInfo.getUid(), signinInfo.getUname());
				}
			}
		}
	}

	private void updateAccountView(SQLiteDatabase db, String uid, String accountview) {
		try {
			String whereClause = "uid = ?";
			String[] whereArgs = new String[] { uid + "" };
			ContentValues params = new ContentValues();
			params.put("accountview", accountview);
			// Errors are logged and not rethrown, so one failed row does not stop the loop in
			// updateAccountViews.
			db.update("DHSigninInfo", params, whereClause, whereArgs);
		} catch (Exception e) {
			new DHException(e).log();
		}
	}

	private void deleteByUid(SQLiteDatabase db, String uid) {
		int result = 0;
		try {
			String whereClause = "uid = ?";
			String[] whereArgs = new String[] { uid + "" };
			result = db.delete("DHSigninInfo", whereClause, whereArgs);
		} catch (Exception e) {
			new DHException(e).log();
		}
		// result stays 0 when the delete threw, so the log line then reports zero rows.
		Log.d("del signin complete, rows:" + result + ", " + "where uid = " + uid);
	}

	// A table already marked as checked counts as existing
	private boolean checkTableExists(SQLiteDatabase db, TableInfo table) {
		boolean r = false;

		// Counts sqlite_master entries of type table with this name; a count above zero marks the
		// TableInfo as checked, so later calls skip the query. A query error is logged and the
		// method returns false.
		if (!table.isCheckDatabese()) {
			Cursor cursor = null;
			try {
				String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='"
						+ table.getTableName() + "' ";

				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						r = true;
						table.setCheckDatabese(r);
					}
				}
			} catch (Exception e) {
				new DHException(e).log();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} else {
			r = true;
		}

		return r;
	}

	private List<DHSigninInfo> queryAllInfos(SQLiteDatabase db) {
		List<DHSigninInfo> list = new ArrayList<DHSigninInfo>();
		Cursor c = null;
		try {
			// Reads only uid, uname and accountview, which is all updateAccountViews needs; other
			// fields keep their defaults. On error it returns whatever rows were read so far.
			c = db.query("DHSigninInfo", new String[] { "uid", "uname", "accountview" }, null, null, null, null, null);
			while (c != null && c.moveToNext()) {
				DHSigninInfo data = new DHSigninInfo();
				data.setUid(c.getString(c.getColumnIndex("uid")));
				data.setUname(c.getString(c.getColumnIndex("uname")));
				data.setAccountview(c.getString(c.getColumnIndex("accountview")));
				list.add(data);
			}
		} catch (Exception e) {
			new DHException(e).log();
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	public boolean save(Context context, DHSigninInfo userInfo) {
		boolean saveResult = false;
		// A null context or record returns false without touching the database.
		if (context != null && userInfo != null) {
			FinalDb finalDb = getDb(context);
			saveResult = finalDb.addOrUpdate(userInfo);
			if (saveResult) {
				// Trimming follows only a successful write, so a failed save never deletes older
				// rows.
				trimOldInfos(context);
			}
		} else {
			Log.e("userinfo is null or Context is null");
		}
		return saveResult;
	}

	public boolean saveSigninInfo(Context context, String uid, String uname, String token, String accountview,
			String region) {
		DHSigninInfo signInfo = new DHSigninInfo();
		signInfo.setUid(uid);
		signInfo.setUname(uname);
		signInfo.setAccountview(accountview);
		signInfo.setToken(token);
		signInfo.setRegion(region);
		// Milliseconds since the epoch; this is the sort key that findRecentInfos and trimOldInfos
		// order by.
		signInfo.setTime(System.currentTimeMillis());
		Log.d("add sign info: " + signInfo.toString());

		return save(context, signInfo);
	}

	public List<DHSigninInfo> findRecentInfos(Context context) {
		List<DHSigninInfo> accounts = null;
		if (context != null) {
			FinalDb finalDb = getDb(context);
			// Newest first, at most three rows; the result is null when context is null.
			accounts = finalDb.findAll(DHSigninInfo.class, "time DESC LIMIT 3");
		} else {
			Log.e("Context is null");
		}
		return accounts;
	}

	public DHSigninInfo findByUid(Context context, String uid) {
		DHSigninInfo account = null;
		if (context != null) {
			FinalDb finalDb = getDb(context);
			// uid serves as the record id; the result is null when no row matches or the context
			// is null.
			account = finalDb.findById(uid, DHSigninInfo.class);
		} else {
			Log.e("Context is null");
		}
		return account;
	}

	// Keeps only the three most recent sign-in records
	private void trimOldInfos(Context context) {
		if (context != null) {
			FinalDb finalDb = getDb(context);
			// "LIMIT 3,-1" skips the three newest rows and returns all older ones, since SQLite
			// reads a negative limit as no limit; with five rows the two oldest come back and are
			// each deleted by uid.
			List<DHSigninInfo> accounts = finalDb.findAll(DHSigninInfo.class, "time DESC LIMIT 3,-1");
			if (accounts != null && accounts.size() > 0) {
				for (DHSigninInfo userInfo : accounts) {
					removeByUid(context, userInfo.getUid());

				}
			}
		} else {
			Log.e("Context is null");
		}
	}

	public boolean removeByUid(Context context, String uid) {
		boolean deleteResult = false;
		if (context != null && !DHTextUtils.isEmpty(uid)) {
			FinalDb finalDb = getDb(context);
			// Returns true once deleteById is called, whether or not a row with that uid existed.
			finalDb.deleteById(DHSigninInfo.class, uid);
			deleteResult = true;
		} else {
			Log.e("Context is null or uid is null");
		}

		return deleteResult;
	}

	public boolean clearAll(Context context) {
		boolean deleteResult = false;
		if (context != null) {
			FinalDb finalDb = getDb(context);
			// Removes every sign-in row but leaves the table in place.
			finalDb.deleteAll(DHSigninInfo.class);
			deleteResult = true;
		} else {
			Log.e("Context is null");
		}
		return deleteResult;
	}

}
