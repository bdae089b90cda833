/*
 * Keeps a small local SQLite store of recent sign-in records through FinalDb, shared as one
 * instance from getIntance. getDb builds the FinalDb handle on first use with a fixed name,
 * version 3 and an upgrade listener, and every public read or write goes through it. add writes a
 * record and then trims the table to the three newest by time. The inner listener migrates older
 * schemas on the raw SQLiteDatabase and uses the private helpers to backfill rows.
 */
package com.dh.platform.channel.esoul.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.table.TableInfo;

public class DHSigninDBHelper {

    public static final String dbName = "dhsignin.db";
    public static final int dbVersion = 3;
    /**
     * Shared instance returned by getIntance; it keeps the context from the first call.
     */
    private static DHSigninDBHelper helper;
    private FinalDb db;
    private Context mContext;
    /**
     * Built at field initialisation so it exists before getDb hands it to DaoConfig; as an inner
     * class it can call the private raw-database helpers.
     */
    private DHSigninDbUpdateListener dbUpdateListener = new DHSigninDbUpdateListener();

    public DHSigninDBHelper(Context context) {
        mContext = context;
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static DHSigninDBHelper getIntance(Context context) {
        if (helper == null) {
            helper = new DHSigninDBHelper(context);
        }
        return helper;
    }

    /**
     * 获取本地数据库对象
     */
    public FinalDb getDb(Context context) {
        // The handle is created once, so only the first caller's context configures it; later
        // context arguments are only null-checked by callers.
        if (db == null) {
            FinalDb.DaoConfig daoConfig = new FinalDb.DaoConfig();
            daoConfig.setContext(context);
            //设置数据库名
            daoConfig.setDbName(dbName);
            //设置数据库版本
            daoConfig.setDbVersion(dbVersion);
            //设置升级事件监听
            daoConfig.setDbUpdateListener(dbUpdateListener);
            // Debug output follows the framework config flag "dh_log".
            boolean debug = DHFramework.getInstance().getConf(context).DATA
                    .getBoolean("dh_log");
            daoConfig.setDebug(debug);
            db = FinalDb.create(daoConfig);
            db.checkTableExist(DHSigninInfo.class);
        }
        return db;
    }

    /**
     * Backfills the new accountview column after a version 1 upgrade: a row with empty accountview
     * is deleted if its uname starts with "guest@", otherwise its accountview is set to its uname.
     * Example: "guest@x" is removed, "alice" gets accountview "alice".
     */
    private void updateAccountView(SQLiteDatabase sqLiteDatabase) {
        Log.d("update accountview");
        List<DHSigninInfo> list = findAll(sqLiteDatabase);
        Log.d(list.toString());
        for (DHSigninInfo signinInfo : list) {
            String accountview = signinInfo.getAccountview();
            if (DHTextUtils.isEmpty(accountview)) {
                if (signinInfo.getUname().startsWith("guest@")) {
                    delAccount(sqLiteDatabase, signinInfo.getUid());
                } else {
                    updateAccount(sqLiteDatabase, signinInfo.getUid(), signinInfo.getUname());
                }
            }
        }
    }

    /**
     * Matches by uid as a bound argument; failures are logged and not rethrown.
     */
    private void updateAccount(SQLiteDatabase db, String uid, String accountview) {
        try {
            String where = "uid = ?";
            String[] whereValue = {uid + ""};
            ContentValues cv = new ContentValues();
            cv.put("accountview", accountview);
            db.update("DHSigninInfo", cv, where, whereValue);
        } catch (Exception e) {
            new DHException(e).log();
        }
    }

    /**
     * row stays 0 if the delete throws, so the log then reports 0 rows.
     */
    private void delAccount(SQLiteDatabase db, String uid) {
        int row = 0;
        try {
            String where = "uid = ?";
            String[] whereValue = {uid + ""};
            row = db.delete("DHSigninInfo", where, whereValue);
        } catch (Exception e) {
            new DHException(e).log();
        }
        Log.d("del signin complete, rows:" + row + ", where uid = " + uid);
    }

    /**
     * Uses the flag cached on TableInfo to skip the query; otherwise counts matching rows in
     * sqlite_master and caches true when the count is above 0. Returns false when the table is
     * missing or the query fails.
     */
    private boolean tableIsExist(SQLiteDatabase db, TableInfo table) {
        if (table.isCheckDatabese()) {
            return true;
        }

        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='"
                    + table.getTableName() + "' ";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    table.setCheckDatabese(true);
                    return true;
                }
            }
        } catch (Exception e) {
            new DHException(e).log();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Reads only uid, uname and accountview, so other fields stay at their defaults; a failure
     * yields the rows read so far and the list is never null.
     */
    private List<DHSigninInfo> findAll(SQLiteDatabase db) {
        List<DHSigninInfo> array = new ArrayList<DHSigninInfo>();
        Cursor cursor = null;
        try {
            cursor = db.query("DHSigninInfo", new String[]{"uid", "uname", "accountview"},
                    null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                DHSigninInfo dhSigninInfo = new DHSigninInfo();
                dhSigninInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                dhSigninInfo.setUname(cursor.getString(cursor.getColumnIndex("uname")));
                dhSigninInfo.setAccountview(cursor.getString(cursor.getColumnIndex("accountview")));
                array.add(dhSigninInfo);
            }
        } catch (Exception e) {
            new DHException(e).log();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return array;
    }


    /**
     * 增加到本地SIGN信息列表
     */
    public boolean add(Context context, DHSigninInfo signinInfo) {
        //增加或修改本地SIGN信息
        boolean isSuccess = false;
        if (context != null && signinInfo != null) {
            FinalDb db = getDb(context);
            isSuccess = db.addOrUpdate(signinInfo);
            // Trimming runs only after a successful write, so the new record is counted among the
            // newest three.
            if (isSuccess) {
                deleteLimit3ToEnd(context);
            }
        } else {
            Log.e("userinfo is null or Context is null");
        }
        return isSuccess;
    }


    public boolean addSignInfo(Context context, String uid, String uname,
                               String token, String accountview, String region) {
        DHSigninInfo signinInfo = new DHSigninInfo();
        signinInfo.setUid(uid);
        signinInfo.setUname(uname);
        signinInfo.setAccountview(accountview);
        signinInfo.setToken(token);
        signinInfo.setRegion(region);
        // The current time is what findRecentInfos and deleteLimit3ToEnd order by.
        signinInfo.setTime(System.currentTimeMillis());
        Log.d("add sign info: " + signinInfo.toString());
        return add(context, signinInfo);
    }


    /**
     * 从本地SIGN信息列表获取最近登录的3个用户信息
     */
    public List<DHSigninInfo> findRecentInfos(Context context) {
        List<DHSigninInfo> recentInfos = null;
        if (context != null) {
            FinalDb db = getDb(context);
            // At most three records, newest first; the method returns null when context is null.
            recentInfos = db.findAll(DHSigninInfo.class,
                    "time DESC LIMIT 3");
        } else {
            Log.e("Context is null");
        }
        return recentInfos;
    }

    /**
     * 根据ID从本地SIGN信息列表获取用户信息
     */
    public DHSigninInfo findUserById(Context context, String uid) {
        DHSigninInfo userinfo = null;
        if (context != null) {
            FinalDb db = getDb(context);
            // uid is used as the entity id, the same key deleteUserById uses.
            userinfo = db.findById(uid, DHSigninInfo.class);
        } else {
            Log.e("Context is null");
        }
        return userinfo;
    }

    /**
     * 删除最近3条以外的记录
     */
    private void deleteLimit3ToEnd(Context context) {
        if (context != null) {
            FinalDb db = getDb(context);
            // In SQLite, LIMIT 3,-1 skips the first three rows and has no upper bound, so
            // everything older than the newest three is returned. Example: with five rows, the two
            // oldest are deleted.
            List<DHSigninInfo> userinfos = db.findAll(DHSigninInfo.class,
                    "time DESC LIMIT 3,-1");
            if (userinfos != null && userinfos.size() > 0) {
                for (DHSigninInfo userinfo : userinfos) {
                    deleteUserById(context, userinfo.getUid());
                }
            }
        } else {
            Log.e("Context is null");
        }
    }

    /**
     * 根据ID从本地SIGN信息列表删除用户
     */
    public boolean deleteUserById(Context context, String uid) {
        boolean isSuccess = false;
        // Null or empty uid is rejected; true only means the delete was issued, not that a row
        // matched.
        if (context != null && !DHTextUtils.isEmpty(uid)) {
            FinalDb db = getDb(context);
            db.deleteById(DHSigninInfo.class, uid);
            isSuccess = true;
        } else {
            Log.e("Context is null or uid is null");
        }
        return isSuccess;
    }


    public boolean deleteAll(Context context) {
        boolean isSuccess = false;
        if (context != null) {
            FinalDb db = getDb(context);
            // Clears every stored sign-in record; reports true whenever context is non-null.
            db.deleteAll(DHSigninInfo.class);
            isSuccess = true;
        } else {
            Log.e("Context is null");
        }
        return isSuccess;
    }

    /**
     * 数据库升级监听器
     */
    private class DHSigninDbUpdateListener implements FinalDb.DbUpdateListener {

        /**
         * Runs only when the DHSigninInfo table already exists. Steps are chained by oldVersion:
         * from 1 it adds accountview, backfills it, then falls into case 2 and adds region; from 2
         * only region is added; any other value changes nothing. A SQLException is logged and
         * skips the remaining steps.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("oldVersion:" + oldVersion + ", newVersion:" + newVersion);
            if (tableIsExist(db, TableInfo
                    .get(DHSigninInfo.class))) {
                try {
                    switch (oldVersion) {
                        case 1:
                            db.execSQL("alter table DHSigninInfo add column accountview varchar(100)");
                            Log.d("add accountview");
                            updateAccountView(db);
                        // Case 1 has no break on purpose, so a version 1 database also receives
                        // the version 2 column.
                        case 2:
                            db.execSQL("alter table DHSigninInfo add column region varchar(100)");
                            Log.d("add region");
                            break;
                    }
                } catch (SQLException e) {
                    new DHException(e).log();
                }
            }
        }
    }
}
