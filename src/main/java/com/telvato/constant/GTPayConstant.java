/*
 * Holds the map keys that describe a payment order (order, role, custom data and item fields) and
 * the integer codes for a payment result.
 */
package com.telvato.constant;

public class GTPayConstant {
    /**
     * The detailed pay overload in TelvaToSDK puts each of these keys into the map it passes to
     * pay(Map, CallbackListener).
     */
    public static final String PAY_ORDERID = "orderId";
    public static final String PAY_ROLEID = "roleId";
    public static final String PAY_ROLENAME = "roleName";
    public static final String PAY_CUSTOM = "custom";

    public static final String ITEM_ID = "itemId";
    public static final String ITEM_NAME = "itemName";
    public static final String ITEM_COUNT = "itemCount";
    public static final String ITEM_UNITPRICE = "itemUnitPrice";

    // 支付结果
    public static final int PAYRESULT_SUCCESS = 0;
    /**
     * Result codes run from 0 for success to 3 for a network error.
     */
    public static final int PAYRESULT_FAIL = 1;
    public static final int PAYRESULT_CANCEL = 2;
    public static final int PAYRESULT_NETWORK_ERROR = 3;

}
