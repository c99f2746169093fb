package com.pelbelia.common;

import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.StringUtil;
import com.pelbelia.common.utils.WordUtil;

/**
 * The signed-in user, as the sign-in step saved it in SpUtil, and the server address setting.
 */
public class CommonAppConfig {

    public static final String SP_HOST = "host";
    public static final String SP_UID = "uid";
    public static final String SP_TOKEN = "token";
    public static final String SP_USER_INFO = "userInfo";

    private static final CommonAppConfig sInstance = new CommonAppConfig();

    public static CommonAppConfig getInstance() {
        return sInstance;
    }

    /**
     * The server address: the "host" setting when one is saved, else the built-in address.
     */
    public String getHost() {
        String host = SpUtil.getInstance().getStringValue(SP_HOST);
        return StringUtil.isEmpty(host) ? WordUtil.getString(com.pelbelia.common.R.string.host) : host;
    }

    public String getUid() {
        return SpUtil.getInstance().getStringValue(SP_UID);
    }

    public String getToken() {
        return SpUtil.getInstance().getStringValue(SP_TOKEN);
    }

    public UserBean getUserBean() {
        String json = SpUtil.getInstance().getStringValue(SP_USER_INFO);
        return StringUtil.isEmpty(json) ? null : JSON.parseObject(json, UserBean.class);
    }

    public static boolean isAppExist(String pkg) {
        try {
            CommonAppContext.sInstance.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
