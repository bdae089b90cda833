/*
 * Plain data holder for overseas payment information: a result code, an h5 flag whose two values
 * are named by LOCALPAY and H5PAY, a point count that starts at zero, and a list of PayItem
 * entries, one for each payment option with its link, price and sort key.
 */
package com.dh.platform.entities;

import java.util.List;

public class DHOverseaPayInfo {
    public static final int LOCALPAY = 0;//购买结果本地通知，不启动webview
    public static final int H5PAY = 1;//购买结果通过h5页面通知

    public int result;
    public int h5;
    public List<PayItem> payList;
    public int dhPoint = 0;
    /**
     * This is a non-static inner class, so a PayItem can only be created through an enclosing
     * DHOverseaPayInfo instance.
     */
    public class PayItem {
        public String icon;//付款类型ICON
        public String payName;//付款方式描述
        public int typeId;//付款类型id
        public String currency;//付款货币简称
        public int df;
        public int rate;
        public int price;//面值
        public String linkUrl;//付款链接
        public int sort;//排序用的
        public String remark;
        public String proId;
        public String proName;
        public String productList;
    }
}
