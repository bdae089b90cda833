/*
 * Stores payment data in an SQLite database with two tables. dh_transdata holds the records that
 * DHTransService retries. dh_order holds overseas orders, each also written to a text file by
 * OrderFileStore, so queryOrder can fall back to that file. Each insert, query and delete opens
 * the database through the synchronized getters and closes it before returning. Rows are written
 * from toContentValues and read back by cursorToTransData, which fills the order-only fields only
 * when the cursor has a dhorder column.
 */
package com.dh.platform.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dh.DHSDKHelper;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHTransData;

import java.util.ArrayList;

/**
 * 支付本地化数据存储
 *
 */
public class TransDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework run onUpgrade on databases created with a lower one.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_NAME = "dhtrans";

    public static final String TABLE_TRANS_DATA = "dh_transdata";

    public static final String TABLE_ORDER = "dh_order";

    /**
     * Assigned once, under the class lock, by getInstance.
     */
    private static TransDatabase sInstance;

    /**
     * Retry table: an id plus the thirteen columns toContentValues writes.
     */
    private static final String CREATE_TRANS_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_TRANS_DATA
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "gameid varchar(100),areaid varchar(100),userid varchar(100),username varchar(100),"
            + "roleid varchar(100),proid varchar(100),proname varchar(100),pronum varchar(50),price varchar(100),"
            + "channel varchar(50),memo varchar(3000), sdkmemo varchar(3000),payurl varchar(500))";

    /**
     * Already contains currency, region and remark, so a database that creates this table here
     * needs none of the ALTER statements in onUpgrade.
     */
    private static final String CREATE_ORDER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "dhorder varchar(100),isSDKOrder varchar(10),"
            + "gameid varchar(1000),areaid varchar(1000),userid varchar(1000),username varchar(1000),"
            + "roleid varchar(1000),proid varchar(1000),proname varchar(1000),pronum varchar(1000),price varchar(1000),"
            + "channel varchar(50),memo varchar(4000), sdkmemo varchar(4000),payurl varchar(1000),"
            + "currency varchar(10),region INTEGER DEFAULT 1,remark varchar(4000))";

    /**
     * Projection for the retry table; it has no dhorder column, so cursorToTransData skips the
     * order fields for these rows.
     */
    private static final String[] TRANS_DATA_COLUMNS = {"id", "gameid", "areaid", "userid", "username",
            "roleid", "proid", "proname", "pronum", "price", "channel", "memo", "sdkmemo", "payurl"};

    private static final String[] ORDER_COLUMNS = {"id", "dhorder", "isSDKOrder", "gameid", "areaid", "userid", "username",
            "roleid", "proid", "proname", "pronum", "price", "channel", "memo", "sdkmemo", "payurl", "currency",
            "region", "remark"};

    /**
     * 获取数据库操作类单例实例
     */
    public static TransDatabase getInstance(Context ctx) {
        // The outer check avoids the lock once the instance exists; the inner check stops two
        // threads that both saw null from creating two helpers. Later calls ignore their ctx.
        if (sInstance == null) {
            synchronized (TransDatabase.class) {
                if (sInstance == null) {
                    sInstance = new TransDatabase(ctx);
                }
            }
        }

        return sInstance;
    }

    /**
     * 初始化
     */
    public TransDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is new, and creates both tables in their current shape.
        try {
            db.execSQL(CREATE_TRANS_DATA_TABLE);
            db.execSQL(CREATE_ORDER_TABLE);
            Log.d("onCreate: " + CREATE_TRANS_DATA_TABLE);
            Log.d("onCreate: " + CREATE_ORDER_TABLE);
        } catch (SQLException ex) {
            new DHException(ex).log();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        if (newVersion > oldVersion) {
            // Branches on the target version only. 1 to 2 creates dh_order, and 1 to 3 takes the
            // oldVersion < 2 path and creates it whole. 2 to 3 adds region, currency and remark
            // with ALTER TABLE.
            switch (newVersion) {
                case 2:
                    try {
                        db.execSQL(CREATE_ORDER_TABLE);
                        Log.d("onCreate: " + CREATE_ORDER_TABLE);
                    } catch (SQLException ex) {
                        new DHException(ex).log();
                    }
                    break;
                case 3:
                    if (oldVersion < 2) {
                        // 旧库还没有订单表，直接按完整结构创建
                        try {
                            db.execSQL(CREATE_ORDER_TABLE);
                            Log.d("onCreate: " + CREATE_ORDER_TABLE);
                        } catch (SQLException ex) {
                            new DHException(ex).log();
                        }
                        break;
                    }
                    final String addregion = "ALTER TABLE " + TABLE_ORDER
                            + " ADD COLUMN region INTEGER DEFAULT 1";
                    final String addcurrency = "ALTER TABLE " + TABLE_ORDER
                            + " ADD COLUMN currency VARCHAR(10)";
                    final String addremark = "ALTER TABLE " + TABLE_ORDER
                            + " ADD COLUMN remark VARCHAR(4000)";
                    // The three ALTER statements share one try, so if one throws, the ones after
                    // it are not run and the error is only logged.
                    try {
                        db.execSQL(addregion);
                        db.execSQL(addcurrency);
                        db.execSQL(addremark);
                        Log.d("onUpdate: " + addregion + "\n" + addcurrency + "\n" + addremark);
                    } catch (SQLException ex) {
                        new DHException(ex).log();
                    }
                    break;
            }
        }
    }

    /**
     * 获取可写的数据库实例
     */
    public synchronized SQLiteDatabase getWritableDb() {
        // This getter and getReadableDb hold the instance lock, as insertRow and the query and
        // delete methods that call them also do.
        return getWritableDatabase();
    }

    /**
     * 获取可读数据库实例
     */
    public synchronized SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }

    /**
     * 海外版本保存支付订单，同时在本地保存一份txt
     *
     * @param transData 订单信息
     */
    public long saveOrder(DHTransData transData) {
        // When isOversea is false, nothing is written and 1 is returned.
        long rowId = 1;
        if (DHAPPUtils.isOversea(DHSDKHelper.getInstance().getActivity())) {
            // Starts from the columns both tables share, then adds the order-only ones.
            final ContentValues cv = toContentValues(transData);
            cv.put("dhorder", transData.dhorder);
            // Stored as text; cursorToTransData reads it back with Boolean.valueOf.
            cv.put("isSDKOrder", transData.isSDKOrder + "");
            cv.put("currency", transData.currency);
            cv.put("region", transData.region);
            cv.put("remark", transData.remark);
            Log.d("save data to disk " + transData.toString());
            // 本地保存一份txt
            OrderFileStore.save(DHSDKHelper.getInstance().getActivity(), transData.dhorder, transData);
            rowId = insertRow(TABLE_ORDER, cv);
        }
        return rowId;
    }


    /**
     * 存储补单所需参数
     */
    public long saveTransData(DHTransData transData) {
        final ContentValues cv = toContentValues(transData);
        // These rows are what DHTransService reads through queryAllTransData and removes with
        // deleteTransData after a successful upload.
        return insertRow(TABLE_TRANS_DATA, cv);
    }

    /**
     * Fills only the thirteen columns both tables have; id is assigned by AUTOINCREMENT.
     */
    public ContentValues toContentValues(DHTransData transData) {
        final ContentValues cv = new ContentValues();
        cv.put("gameid", transData.getGameid());
        cv.put("areaid", transData.getAreaid());
        cv.put("userid", transData.getUserid());
        cv.put("username", transData.getUsername());
        cv.put("roleid", transData.getRoleid());
        cv.put("proid", transData.getProid());
        cv.put("proname", transData.getProname());
        cv.put("pronum", transData.getPronum());
        cv.put("price", transData.getPrice());
        cv.put("channel", transData.getChannel());
        cv.put("memo", transData.getMemo());
        cv.put("sdkmemo", transData.getSdkmemo());
        cv.put("payurl", transData.getPayurl());
        return cv;
    }

    /**
     * 向数据库插入数据
     *
     * @param table         目标表名
     * @param contentValues 数据
     * @return 插入记录的行ID，失败为-1
     */
    private synchronized long insertRow(String table, ContentValues contentValues) {
        long rowId = -1;
        SQLiteDatabase db = getWritableDb();
        try {
            // insertOrThrow throws on a constraint or SQL error; the catch logs it, so rowId stays
            // -1.
            rowId = db.insertOrThrow(table, null, contentValues);
        } catch (Exception e) {
            new DHException(e).log();
        } finally {
            if (db != null) {
                // Each insert closes the database; the next call reopens it through getWritableDb.
                db.close();
            }
        }
        Log.d("insert " + table + " complete, rowId:" + rowId + "params:" + contentValues.toString());
        return rowId;
    }

    /**
     * 查询所有交易数据
     */
    public synchronized ArrayList<DHTransData> queryAllTransData() {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDb();
        ArrayList<DHTransData> transInfos = new ArrayList<>();
        try {
            // With no selection, every row of the retry table is returned.
            cursor = db.query(TABLE_TRANS_DATA, TRANS_DATA_COLUMNS, null, null, null, null, null);
            // An empty table gives an empty list; if the query throws, the rows read so far are
            // kept and the error is logged.
            while ((cursor != null) && (cursor.moveToNext())) {
                transInfos.add(cursorToTransData(cursor));
            }
        } catch (Exception e) {
            new DHException(e).log();
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
            if ((db != null) && (db.isOpen())) {
                db.close();
            }
        }
        Log.d("find trans complete, transInfos:" + transInfos.toString());
        return transInfos;
    }

    /**
     * 游标转TransData对象
     *
     * @param cursor 查询游标
     * @return TransData对象
     */
    private DHTransData cursorToTransData(Cursor cursor) {
        DHTransData transInfo = new DHTransData();
        // getColumnIndex gives -1 for a column not in the projection; each name read before the
        // dhorder check is in both projections.
        transInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
        transInfo.setGameid(cursor.getString(cursor.getColumnIndex("gameid")));
        transInfo.setAreaid(cursor.getString(cursor.getColumnIndex("areaid")));
        transInfo.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
        transInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
        transInfo.setRoleid(cursor.getString(cursor.getColumnIndex("roleid")));

        transInfo.setProid(cursor.getString(cursor.getColumnIndex("proid")));
        transInfo.setProname(cursor.getString(cursor.getColumnIndex("proname")));
        transInfo.setPronum(cursor.getString(cursor.getColumnIndex("pronum")));
        transInfo.setPrice(cursor.getString(cursor.getColumnIndex("price")));

        transInfo.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
        transInfo.setMemo(cursor.getString(cursor.getColumnIndex("memo")));
        transInfo.setSdkmemo(cursor.getString(cursor.getColumnIndex("sdkmemo")));
        transInfo.setPayurl(cursor.getString(cursor.getColumnIndex("payurl")));
        // 补单表的查询结果中没有订单相关的列
        if (cursor.getColumnIndex("dhorder") >= 0) {
            transInfo.dhorder = cursor.getString(cursor.getColumnIndex("dhorder"));
            // Only the text "true", in any letter case, gives true; null or any other text gives
            // false.
            transInfo.isSDKOrder = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isSDKOrder")));

            transInfo.currency = cursor.getString(cursor.getColumnIndex("currency"));
            // A row that gained region through the ALTER in onUpgrade reads back the default 1.
            transInfo.region = cursor.getInt(cursor.getColumnIndex("region"));
            transInfo.remark = cursor.getString(cursor.getColumnIndex("remark"));
        }
        return transInfo;
    }

    /**
     * 根据dhorder查询所需参数
     */
    public synchronized DHTransData queryOrder(String dhorder) {
        // When DHTextUtils.isEmpty is true for dhorder, null is returned without a query.
        if (!DHTextUtils.isEmpty(dhorder)) {
            Cursor cursor = null;
            SQLiteDatabase db = getReadableDb();
            DHTransData transInfo = null;
            try {
                cursor = db.query(TABLE_ORDER, ORDER_COLUMNS, "dhorder = ?", new String[]{dhorder}, null, null, null);
                // If several rows share the dhorder, the loop keeps the last one read.
                while ((cursor != null) && (cursor.moveToNext())) {
                    transInfo = cursorToTransData(cursor);
                }
            } catch (Exception e) {
                new DHException(e).log();
            } finally {
                if ((cursor != null) && (!cursor.isClosed())) {
                    cursor.close();
                }
                if ((db != null) && (db.isOpen())) {
                    db.close();
                }
            }
            Log.d("find trans order complete, transInfo:" + transInfo);
            // The text file is read only when no row matched or the query threw, and only when
            // isOversea is true, the same condition under which saveOrder writes it.
            if (transInfo == null) {
                // 从本地txt里面读取
                if (DHAPPUtils.isOversea(DHSDKHelper.getInstance().getActivity())) {
                    transInfo = OrderFileStore.load(DHSDKHelper.getInstance().getActivity(), dhorder);
                    if (transInfo != null) {
                        Log.d("local data from txt " + transInfo.toString());
                    } else {
                        Log.d("local data from txt is null");
                    }
                }
            }
            return transInfo;
        }
        return null;
    }

    /**
     * 删除补单所需参数
     *
     * @param id 根据id删除
     * @return 删除的记录数
     */
    public synchronized int deleteTransData(long id) {
        SQLiteDatabase db = null;
        int rows = 0;
        try {
            db = getWritableDb();
            String whereClause = "id = ?";
            String[] whereArgs = new String[]{id + ""};
            // Returns 0 when no row has that id or the delete throws; otherwise 1, since id is the
            // primary key.
            rows = db.delete(TABLE_TRANS_DATA, whereClause, whereArgs);
        } catch (Exception e) {
            new DHException(e).log();
        } finally {
            if ((db != null) && (db.isOpen())) {
                db.close();
            }
        }
        Log.d("del trans complete, rows:" + rows + ", where id = " + id);
        return rows;
    }
}
