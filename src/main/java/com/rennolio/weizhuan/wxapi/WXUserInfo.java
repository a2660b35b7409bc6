/*
 * Gson target for WeChat's userinfo reply; the field names are the JSON keys, so no mapping
 * annotations are needed.
 */
package com.rennolio.weizhuan.wxapi;

/**
 * 微信 userinfo 接口的返回
 */
public class WXUserInfo {

    private String openid;
    private String unionid;
    private String headimgurl;
    private String country;
    private String province;
    private String city;
    private String nickname;
    /**
     * A primitive int, so a reply without sex reads as 0.
     */
    private int sex;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }
}
