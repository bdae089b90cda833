/*
 * Assembles a DHTransData order request from the payment info, the receipt id, the channel id and
 * the app id from the framework config, with the request URL taken from DHUrl. Numeric fields are
 * converted to strings for the setters, and the receipt id fills both dhorder and sdkmemo.
 */
package com.dh.platform.pay;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.utils.ChannelHelper;
import com.dh.server.DHUrl;

public class OrderRequestBuilder {

    public static DHTransData createOrder(Context context, String amazonReceiptId, DHPlatformPayInfo dhsdkPayInfo) {
        String payurl = DHUrl.getRequestOrderUrl(context);
        int channelId = ChannelHelper.getChannelId(context);
        int gameId = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");
        int areaId = dhsdkPayInfo.getAreaId();
        String uid = dhsdkPayInfo.getUid();
        String roleId = dhsdkPayInfo.getRoleId();
        String proId = dhsdkPayInfo.getProId();
        int proNum = dhsdkPayInfo.getProNum();
        int price = dhsdkPayInfo.getPrice();

        DHTransData data = new DHTransData();
        data.dhorder = amazonReceiptId;
        data.setGameid("" + gameId);
        data.setAreaid("" + areaId);
        data.setUserid(uid);
        data.setUsername(dhsdkPayInfo.getUname());
        data.setRoleid(roleId);
        data.setProid("" + proId);
        data.setProname(dhsdkPayInfo.getProName());
        data.setPronum("" + proNum);
        data.setPrice("" + price);
        data.setChannel("" + channelId);
        data.setMemo(dhsdkPayInfo.getMemo());
        data.setSdkmemo(amazonReceiptId);
        data.setPayurl(payurl);
        // Sets the request's retry count to 3.
        data.retryCount = 3;
        data.currency = dhsdkPayInfo.getCurrency();
        data.remark = dhsdkPayInfo.getRemark();
        int region = dhsdkPayInfo.getRegion();
        int mode = DHFramework.getInstance().getConf(context).DATA.getInt("dh_mode", 1);
        // A region of -1 is replaced by the config's dh_mode, which defaults to 1; for example,
        // region -1 with no dh_mode gives 1, while region 2 stays 2.
        data.region = region != -1 ? region : mode;
        Log.d("request order:" + data.toString());
        return data;
    }
}
