package com.rennolio.weizhuan.http.api;

import com.rennolio.weizhuan.wxapi.WXAccessTokenInfo;
import com.rennolio.weizhuan.wxapi.WXUserInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 微信开放平台接口
 */
public interface WeChatApi {

    //通过code获取access_token
    @GET("sns/oauth2/access_token")
    Call<WXAccessTokenInfo> getAccessToken(@QueryMap Map<String, Object> data);

    //检验access_token是否有效
    @GET("sns/auth")
    Call<WXAccessTokenInfo> checkAccessToken(@QueryMap Map<String, Object> data);

    //刷新access_token
    @GET("sns/oauth2/refresh_token")
    Call<WXAccessTokenInfo> refreshAccessToken(@QueryMap Map<String, Object> data);

    //获取用户个人信息
    @GET("sns/userinfo")
    Call<WXUserInfo> getUserInfo(@QueryMap Map<String, Object> data);
}
