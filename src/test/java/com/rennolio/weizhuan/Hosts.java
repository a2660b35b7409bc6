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
import com.rennolio.weizhuan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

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
    public static Intent wechatAnswer(BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = app().getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendresp?appid=" + WeChatConstant.APP_ID;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app(), args);
        return shadowOf(app()).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /** WXEntryActivity handles WeChat's answer: the screen it goes on to. */
    public static Intent answer(BaseResp resp) throws InterruptedException {
        return await(Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(resp)).setup().get());
    }

    /** WeChat answers the login request with this code: the screen the app goes on to. */
    public static Intent signIn(String code) throws InterruptedException {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = WeChatConstant.REQ_STATE;
        return answer(resp);
    }

    /** Runs the main looper until done holds; 10 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing happened");
    }

    /** Runs the main looper until the activity starts another one (returned) or finishes. */
    public static Intent await(final Activity activity) throws InterruptedException {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }
}
