package com.galtenor.assetsonly.base;

import android.content.Context;

import com.dh.stub.LebianServer;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test helpers: module zips as the Lebian server serves them, and the SDK's settings pointing at the stand-in. */
public final class LebianModules {

	/** A module zip holding the jar (itself a zip with one class-less entry). */
	public static byte[] zip(String jarName) throws Exception {
		return zipOf(jarName, zipOf("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n".getBytes()));
	}

	private static byte[] zipOf(String name, byte[] content) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/** Area TW, whose update root is the sDomain preference: the stand-in; the domain freshly checked. */
	public static void pointAt(Context context, LebianServer server) {
		SettingsReader.setIntSetting(context, "SELECTED_AREA", 2);
		PreferencesHelper.putString(context, "lebian_module_base", "sDomain", server.domain());
		PreferencesHelper.putLong(context, "lebian_module_base", "last_time", System.currentTimeMillis());
	}
}
