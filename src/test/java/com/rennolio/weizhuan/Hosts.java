package com.rennolio.weizhuan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.rennolio.weizhuan.app.AppCache;
import com.rennolio.weizhuan.stub.BackendServer;
import com.rennolio.weizhuan.stub.WeChatOpenServer;
import com.rennolio.weizhuan.wxapi.WeChatConstant;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The parties around the app in tests: the server stand-ins, and the WeChat app in the package manager. */
public class Hosts {

    public static WeChatOpenServer wechat;
    public static BackendServer backend;

    /** Starts the stand-ins once, points the app at them, installs WeChat and clears the app's memory. */
    public static void start() throws Exception {
        if (wechat == null) {
            wechat = (WeChatOpenServer) new WeChatOpenServer(WeChatConstant.APP_ID, WeChatConstant.APP_SECRET).start();
            backend = (BackendServer) new BackendServer().start();
            System.setProperty("weizhuan.wechat.url", wechat.url());
            System.setProperty("weizhuan.api.url", backend.url());
        }
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
        AppCache.user = null;
        AppCache.isAccountBan = false;
        AppCache.accountBanTip = null;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** WeChat's answer to the app, sent through the SDK's own channel: the intent that reaches WXEntryActivity. */
    public static Intent answer(BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = app().getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendresp?appid=" + WeChatConstant.APP_ID;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app(), args);
        return shadowOf(app()).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /** Runs the main looper until the activity starts another one (returned) or finishes; 10 s at most. */
    public static Intent await(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null || activity.isFinishing()) {
                return shadowOf(activity).getNextStartedActivity();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing happened");
    }
}
