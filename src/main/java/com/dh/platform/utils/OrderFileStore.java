/*
 * Keeps a DES-encrypted JSON copy of an order in a text file named after its order id;
 * TransDatabase reads it when the database has no matching row. The order id is both the file name
 * and the DES key, so save, load and delete must all be given the same dhorder.
 */
package com.dh.platform.utils;

import android.content.Context;

import com.dh.framework.utils.DHDESUtils;
import com.dh.framework.utils.DHFileUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.entities.DHTransData;

/**
 * 保存data数据到txt
 */
public class OrderFileStore {

    public static void save(Context context, String dhorder, DHTransData transData) {
        // 这里进行des加密
        String dataJson = DHJsonUtils.toJson(transData);
        String dataJsonEncry = DHDESUtils.encryptDES(dataJson, dhorder);

        String filePath = getPath(context, dhorder);
        DHFileUtils.writeStringToFile(dataJsonEncry, filePath, false);
    }

    public static DHTransData load(Context context, String dhorder) {
        String path = getPath(context, dhorder);
        String result = DHFileUtils.readFile(path);
        DHTransData data = null;
        try {
            // 这里进行des解密
            result = DHDESUtils.decryptDES(result, dhorder);
            data = DHJsonUtils.fromJson(result, DHTransData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void delete(Context context, String dhorder) {
        String filePath = getPath(context, dhorder);
        DHFileUtils.deleteFile(filePath);
    }

    private static String getPath(Context context, String dhorder) {
        String dir = DHFileUtils.getOrderCacheDir(context);
        // E.g. a cache dir of /d and order A1 give /d/A1.txt.
        return new StringBuilder().append(dir).append("/").append(dhorder).append(".txt").toString();
    }
}
