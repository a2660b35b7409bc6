/*
 * Signed-in user returned by the backend login; tokenId and homeurl make up the home page URL, as
 * the tests check.
 */
package com.rennolio.weizhuan.bean;

/**
 * 登录用户
 */
public class User {

    private String tokenId;
    // 首页地址
    private String homeurl;

    public String getTokenId() {
        return tokenId;
    }

    public String getHomeurl() {
        return homeurl;
    }
}
