package com.pelbelia.common.pay.wx;

import com.pelbelia.common.CommonAppContext;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Keeps the WeChat SDK's API object for the app id that the server's pay parameters name.
 */
public class WxApiWrapper {

    private static final WxApiWrapper sInstance = new WxApiWrapper();
    private String mAppID;
    private IWXAPI mWxApi;

    public static WxApiWrapper getInstance() {
        return sInstance;
    }

    public void setAppID(String appID) {
        if (mWxApi == null || !appID.equals(mAppID)) {
            mAppID = appID;
            mWxApi = WXAPIFactory.createWXAPI(CommonAppContext.sInstance, appID);
            mWxApi.registerApp(appID);
        }
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }
}
