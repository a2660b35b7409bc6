/*
 * Request parameter names and values for the WeChat OAuth calls made in WXEntryActivity. The
 * *_KEY, ACCESS_TOKEN and OPENID constants name query parameters, and the other constants are sent
 * as their values.
 */
package com.rennolio.weizhuan.wxapi;

public class WeChatConstant {

    public static final String APP_ID_KEY = "appid";
    public static final String APP_SECRET_KEY = "secret";

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static final String APP_CODE_KEY = "code";
    public static final String GRANT_TYPE_KEY = "grant_type";

    public static final String AUTHORIZATION_CODE = "authorization_code";
    public static final String REFRESH_TOKEN = "refresh_token";

    public static final String ACCESS_TOKEN = "access_token";
    public static final String OPENID = "openid";

    /**
     * REQ_SCOPE and REQ_STATE are not used in WXEntryActivity.
     */
    public static final String REQ_SCOPE="snsapi_userinfo";
    public static final String REQ_STATE="app_hello_read";
}
