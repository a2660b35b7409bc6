/*
 * Application start-up that initialises PreferenceUtil and then creates and registers the single
 * IWXAPI instance that the app uses for WeChat.
 */
package com.rennolio.weizhuan.app;

import android.app.Application;

import com.rennolio.weizhuan.util.PreferenceUtil;
import com.rennolio.weizhuan.wxapi.WeChatConstant;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseApplication extends Application {

    /**
     * Assigned in onCreate; LoginActivity and ShareHelper read it, so it is null until the
     * application has been created.
     */
    public static IWXAPI mIWechatApi;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceUtil.init(this);
        //注册到微信
        mIWechatApi = WXAPIFactory.createWXAPI(this, WeChatConstant.APP_ID, false);
        mIWechatApi.registerApp(WeChatConstant.APP_ID);
    }
}
