/*
 * Lazily built singleton that holds two Retrofit proxies, one for the app backend and one for the
 * WeChat open platform, each with its own base URL. The constructor reads the override properties
 * only once, so tests must set them before the first getInstance call. Both clients parse JSON
 * with Gson and post their callbacks to the main looper.
 */
package com.rennolio.weizhuan.http.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 接口实例. 两个地址是设置: JVM 属性 weizhuan.api.url / weizhuan.wechat.url 可替换它们
 */
public class ApiFactory {

    private static final String API_URL = "https://api.weizhuan.example/";
    private static final String WECHAT_URL = "https://api.weixin.qq.com/";

    /**
     * volatile makes the double-checked lock in getInstance hand other threads an instance that is
     * fully built.
     */
    private static volatile ApiFactory mInstance = null;

    private final UserApi userApi;
    private final WeChatApi weChatApi;

    private ApiFactory() {
        // System.getProperty falls back to the constant only when the property is unset.
        userApi = create(System.getProperty("weizhuan.api.url", API_URL)).create(UserApi.class);
        weChatApi = create(System.getProperty("weizhuan.wechat.url", WECHAT_URL)).create(WeChatApi.class);
    }

    public static ApiFactory getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (mInstance == null) {
            synchronized (ApiFactory.class) {
                if (mInstance == null) {
                    mInstance = new ApiFactory();
                }
            }
        }
        return mInstance;
    }

    private static Retrofit create(String baseUrl) {
        // Bound to the main looper, so callbacks from enqueue run on the UI thread and may touch
        // views.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                //回调在主线程执行
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();
    }

    public UserApi getUserApi() {
        return userApi;
    }

    public WeChatApi getWeChatApi() {
        return weChatApi;
    }
}
