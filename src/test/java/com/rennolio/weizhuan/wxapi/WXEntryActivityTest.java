package com.rennolio.weizhuan.wxapi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.rennolio.weizhuan.Hosts;
import com.rennolio.weizhuan.R;
import com.rennolio.weizhuan.activity.LoginActivity;
import com.rennolio.weizhuan.activity.MainActivity;
import com.rennolio.weizhuan.app.AppCache;
import com.rennolio.weizhuan.stub.BackendServer;
import com.rennolio.weizhuan.util.PreferenceHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static com.rennolio.weizhuan.Hosts.backend;
import static com.rennolio.weizhuan.Hosts.wechat;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** WeChat sign-in and share results, through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * The PreferenceHelper singleton that the assertions read stored sign-in state from.
     */
    private final PreferenceHelper prefs = PreferenceHelper.getInstance();

    @Before
    public void start() throws Exception {
        Hosts.start();
    }

    /**
     * Reduces the Intent that Hosts.signIn returns for this code to its target class name, so
     * tests compare it with MAIN or LOGIN; answer does the same for a hand-built WeChat response.
     */
    private String signIn(String code) throws Exception {
        return Hosts.signIn(code).getComponent().getClassName();
    }

    private String answer(BaseResp resp) throws Exception {
        return Hosts.answer(resp).getComponent().getClassName();
    }

    private static final String MAIN = MainActivity.class.getName();
    private static final String LOGIN = LoginActivity.class.getName();

    @Test
    public void firstSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // Clicking the login button should start WeChat's own entry activity with the auth
        // request, and the scope and state extras must match WeChatConstant.
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", request.getComponent().getClassName());
        assertEquals(WeChatConstant.REQ_SCOPE, request.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals(WeChatConstant.REQ_STATE, request.getStringExtra("_wxapi_sendauth_req_state"));

        // phone state granted, but the system (Android 10 on) refuses the IMEI
        shadowOf(Hosts.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(Hosts.app().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertEquals(MAIN, signIn(wechat.authorize("wx-first")));
        // The stored IMEI must still be non-empty although the system call is refused.
        assertFalse(prefs.getImei().isEmpty());
        // the system's fixed MAC from Android 6 on is no device's own
        assertNotEquals("02:00:00:00:00:00", prefs.getMacAddress());
        // authorize gave this openid the unionid "union-wx-first", and the back end keys users by
        // openid and unionid, so a non-null id shows both values reached it.
        assertNotNull(backend.userId("wx-first", "union-wx-first"));
        assertTrue(AppCache.user.getTokenId().startsWith("token-"));
        // homeurl is the back end's own url() with "home" appended.
        assertEquals(backend.url() + "home", prefs.getUser().getHomeurl());
        assertTrue(prefs.isLogin());
    }

    @Test
    public void savedTokens() throws Exception {
        // The first sign-in stores the WeChat tokens. "no-code" below was never issued by
        // authorize, so wechat would answer an exchange of it with errcode 40029; reaching MAIN
        // with it means the saved tokens were used.
        signIn(wechat.authorize("wx-saved"));
        // a live saved token signs in without a code
        assertEquals(MAIN, signIn("no-code"));
        // an expired one is refreshed
        String expired = prefs.getWeChatAccessToken();
        // expire marks the token, so /sns/auth answers 42001 for it and a refresh is needed.
        wechat.expire(expired);
        assertEquals(MAIN, signIn("no-code"));
        // The refresh hands back a new access-N token but keeps the same refresh token.
        assertNotEquals(expired, prefs.getWeChatAccessToken());
        // a refused refresh ends on the login screen, and a fresh code signs in again
        wechat.expire(prefs.getWeChatAccessToken());
        // With the refresh token also expired, /sns/oauth2/refresh_token answers 42002.
        wechat.expire(prefs.getWeChatRefreshToken());
        assertEquals(LOGIN, signIn("no-code"));
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isLogin());
        // A new authorize issues a fresh code, so this sign-in gets a new refresh token as well.
        assertEquals(MAIN, signIn(wechat.authorize("wx-saved")));
        // no refresh token: the login screen
        wechat.expire(prefs.getWeChatAccessToken());
        prefs.setWeChatRefreshToken("");
        assertEquals(LOGIN, signIn("no-code"));
        // The toast here differs from the one for the expired refresh above.
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedSignIn() throws Exception {
        // Auth responses are built by hand here; denial and cancellation each end on LOGIN with
        // their own toast.
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertEquals(LOGIN, answer(denied));
        assertEquals("拒绝授权", ShadowToast.getTextOfLatestToast());
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals(LOGIN, answer(cancelled));
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        // unknown-code never came from authorize, so the token exchange gets errcode 40029 and
        // sign-in ends on LOGIN.
        assertEquals(LOGIN, signIn("unknown-code"));

        // refuse makes authorizationLogin answer code 503 with this message for wx-down, before
        // any user is registered.
        backend.refuse("wx-down", 503, "服务维护中");
        assertEquals(LOGIN, signIn(wechat.authorize("wx-down")));
        assertEquals("message: 服务维护中\n code: 503", ShadowToast.getTextOfLatestToast());
        // 503 is not ACCOUNT_BAN (10019), so no ban flag may be set.
        assertFalse(AppCache.isAccountBan);
    }

    @Test
    public void bannedAccount() throws Exception {
        // ACCOUNT_BAN is 10019; the refused sign-in's message is expected later as the text of an
        // alert dialog.
        backend.refuse("wx-banned", BackendServer.ACCOUNT_BAN, "账号已被封禁");
        assertEquals(LOGIN, signIn(wechat.authorize("wx-banned")));
        // A fresh LoginActivity is built and the main looper idled, so pending work runs before
        // the latest dialog is read.
        Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("账号已被封禁", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void shareResult() throws Exception {
        // The two arrays pair by index: for example ERR_OK expects 分享成功, and ERR_COMM, the last
        // entry, expects 未知错误.
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED, BaseResp.ErrCode.ERR_COMM};
        String[] toasts = {"分享成功", "取消分享", "分享失败", "未知错误"};
        for (int i = 0; i < codes.length; i++) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = codes[i];
            // A new WXEntryActivity is built for each code from the Intent Hosts wraps around the
            // share response; it must finish itself and leave the matching toast.
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, Hosts.wechatAnswer(resp)).setup().get();
            assertTrue(entry.isFinishing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
