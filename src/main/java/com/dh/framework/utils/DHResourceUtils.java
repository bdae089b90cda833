/*
 * Looks up resource IDs by name and type at run time through Resources.getIdentifier for the
 * context's own package, returning 0 when not found or when the context is null.
 */
package com.dh.framework.utils;

import android.content.Context;

public class DHResourceUtils {
    /** layout 布局 */
    private static final String RESOURCE_LAYOUT = "layout";
    /** id 资源表纤细 */
    private static final String RESOURCE_ID     = "id";
    /** 样式 */
    private static final String RESOURCE_STYLE  = "style";
    /** 图片资源 */
    private static final String RESOURCE_DRAWABLE = "drawable";
    /** 文字资源 */
    private static final String RESOURCE_STRING = "string";

    public static int getId(String id, Context activity) {
        return gerResourcesId(id, RESOURCE_ID, activity);
    }

    public static int getLayout(String layoutName, Context activity) {
        return gerResourcesId(layoutName, RESOURCE_LAYOUT, activity);
    }

    public static int getStyle(String styleName, Context activity) {
        return gerResourcesId(styleName, RESOURCE_STYLE, activity);
    }

    public static int getDrawable(String drawableName, Context activity) {
        return gerResourcesId(drawableName, RESOURCE_DRAWABLE, activity);
    }

    public static int getStringId(String resId, Context activity) {
        return gerResourcesId(resId, RESOURCE_STRING, activity);
    }

    /**
     * If no string resource has that name the ID is 0, and Resources.getString(0) throws
     * Resources.NotFoundException; a null context gives an empty string.
     */
    public static String getString(String resId, Context activity) {
        return activity !=null
                ? activity.getResources().getString(getStringId(resId, activity))
                : "";
    }

    /**
     * 0 is getIdentifier's not-found value, so the loop stops at the first non-zero ID; e.g. a
     * missing name is queried three times and still returns 0.
     */
    private static int gerResourcesId(String resName, String resourcesType, Context activity) {
        int resId = 0;
        int tryCount = 0;
        if (activity != null) { //资源ID获取失败时,最多重试3次
            while (resId == 0 && tryCount < 3) {
                resId = activity.getResources().getIdentifier(resName, resourcesType, activity.getPackageName());
                tryCount++;
            }
        }
        return resId;
    }
}
