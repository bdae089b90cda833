package com.dh.platform.channel.esoul.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dh.platform.channel.esoul.entities.DHSigninInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J8's history rows on a device whose dhsignin.db is still version 1 (no accountview, no region). */
@RunWith(RobolectricTestRunner.class)
public class DHSigninDBUpgradeTest {

	@Test
	public void versionOneGetsBothColumnsAndKeepsItsRows() {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = new SQLiteOpenHelper(app, DHSigninDBHelper.dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE DHSigninInfo (uid TEXT PRIMARY KEY, uname TEXT, token TEXT, time INTEGER)");
				db.execSQL("INSERT INTO DHSigninInfo VALUES ('7', 'old_name', 't7', 1)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		old.close();

		DHSigninDBHelper helper = DHSigninDBHelper.getIntance(app);
		assertTrue(helper.addSignInfo(app, "8", "new_name", "t8", "new_name", "1"));
		List<DHSigninInfo> rows = helper.findRecentInfos(app);
		assertEquals(2, rows.size());
		assertEquals("new_name", rows.get(0).getAccountview());
		assertEquals("1", rows.get(0).getRegion());
		assertEquals("the old row is shown under its name", "old_name", rows.get(1).getAccountview());
	}
}
