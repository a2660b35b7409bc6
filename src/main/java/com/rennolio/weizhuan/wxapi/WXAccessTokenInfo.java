/*
 * Gson target for WeChat's token, auth and refresh replies. The field names match the JSON keys,
 * which is why they contain underscores. OpenCallBack leaves errcode for the caller to check.
 */
package com.rennolio.weizhuan.wxapi;

/**
 * 微信 access_token / auth / refresh_token 接口的返回
 */
public class WXAccessTokenInfo {

    private String access_token;
    private String refresh_token;
    private String openid;
    /**
     * A String, so a reply without errcode reads as null rather than 0.
     */
    private String errcode;
    private String errmsg;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
