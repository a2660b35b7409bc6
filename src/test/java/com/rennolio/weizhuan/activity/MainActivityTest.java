/*
 * Robolectric tests that drive MainActivity end to end against the servers started by Hosts. Each
 * scenario signs a new openid in through a WeChat answer, opens the intent that comes back, and
 * then works the WebView, back key, dialogs and clipboard. Requests the app sends to WeChat show
 * up as started activities aimed at the com.tencent.mm package, which Hosts installs. Network
 * results arrive on the main looper through Retrofit, so the tests wait with Hosts.idleUntil or
 * idle the looper. The page's weizhuan object is taken from the shadow WebView and called either
 * on the test thread or from a separate thread.
 */
package com.rennolio.weizhuan.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.rennolio.weizhuan.Hosts;
import com.rennolio.weizhuan.R;
import com.rennolio.weizhuan.app.AppCache;
import com.rennolio.weizhuan.stub.DownloadServer;
import com.rennolio.weizhuan.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import static android.os.Looper.getMainLooper;
import static com.rennolio.weizhuan.Hosts.app;
import static com.rennolio.weizhuan.Hosts.backend;
import static com.rennolio.weizhuan.Hosts.wechat;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home page and its back key, the page's weizhuan object (session expiry, sharing), the UC download, posters and master binding. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by open; every test that uses them calls open first.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView web;

    @Before
    public void start() throws Exception {
        Hosts.start();
    }

    static WebView systemView(MainActivity main) {
        // The first child of layout_root is a com.tencent.smtt WebView, and its getView returns
        // the system WebView that Robolectric shadows and records loads on.
        return (WebView) ((com.tencent.smtt.sdk.WebView) ((ViewGroup) main.findViewById(R.id.layout_root)).getChildAt(0)).getView();
    }

    static String lastUrl(MainActivity main) {
        // The last URL passed to loadUrl on that system WebView.
        return shadowOf(systemView(main)).getLastLoadedUrl();
    }

    /** Signs openid in through WeChat and opens the home page it leads to. */
    private void open(String openid) throws Exception {
        // wechat.authorize issues a login code for openid; signIn hands it to WXEntryActivity and
        // returns the intent for the screen it moves on to.
        Intent home = Hosts.signIn(wechat.authorize(openid));
        controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        main = controller.get();
        web = systemView(main);
    }

    private MainActivity.JsInterface page() {
        // The object registered under the name the page uses, weizhuan.
        return (MainActivity.JsInterface) shadowOf(web).getJavascriptInterface("weizhuan");
    }

    /** The page calls the app on the WebView's bridge thread, not on the main thread. */
    private void fromPage(final Consumer<MainActivity.JsInterface> call) throws InterruptedException {
        // Taken before the thread starts, so the shadow lookup stays on the test thread.
        final MainActivity.JsInterface page = page();
        Thread bridge = new Thread(() -> call.accept(page));
        bridge.start();
        // join waits for the call to return; idle then runs what it posted to the main looper,
        // such as showing the share sheet.
        bridge.join();
        shadowOf(getMainLooper()).idle();
    }

    private static void installUcBrowser() {
        PackageInfo uc = new PackageInfo();
        uc.packageName = "com.UCMobile";
        // With this package present, shareMode 0 opens the link directly; without it the app
        // offers a download instead, which getUcBrowser covers.
        shadowOf(app().getPackageManager()).installPackage(uc);
    }

    private static AlertDialog clickLatestDialog(int button) {
        // Idle before the lookup so a dialog posted from a callback is shown; idle after the click
        // so its handlers run.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    /** The request the app sent to WeChat. */
    private static Intent sentToWeChat() {
        // getNextStartedActivity consumes the intent, so each call returns the next request.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent;
    }

    @Test
    public void homePage() throws Exception {
        open("wx-home");
        // The URL is homeurl plus fixed query parameters and the user's tokenId; statusBarHeight
        // is 0 under Robolectric.
        assertEquals(AppCache.user.getHomeurl() + "?phoneType=android&versionName=1.0.0&statusBarHeight=0&tokenId="
                + AppCache.user.getTokenId(), lastUrl(main));
        // The app appends the device brand and model to the user agent.
        assertTrue(web.getSettings().getUserAgentString().endsWith("&brand=" + Build.BRAND + "&model=" + Build.MODEL));

        // A page start shows a loading dialog, and progress 100 hides it.
        shadowOf(web).getWebViewClient().onPageStarted(web, lastUrl(main), null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(web, 100);
        assertFalse(loading.isShowing());

        // With history and a non-home title, the back arrow shows and the back area goes back
        // once.
        shadowOf(web).setCanGoBack(true);
        chrome.onReceivedTitle(web, "文章详情");
        assertEquals("文章详情", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_back).getVisibility());
        main.findViewById(R.id.layout_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The title 转发赚钱 hides the arrow, and back then does nothing, so the count stays at 1.
        chrome.onReceivedTitle(web, "转发赚钱");
        assertEquals(View.GONE, main.findViewById(R.id.img_back).getVisibility());
        main.findViewById(R.id.layout_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        main.findViewById(R.id.layout_refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // a new intent reloads the page in a new WebView, in place of the old one
        controller.newIntent(new Intent(main, MainActivity.class));
        // One child after the new intent means the old view was removed, and its destroy was
        // called.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.layout_root)).getChildCount());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void noUserGoesToLogin() {
        // Hosts.start left AppCache.user null, so MainActivity sends the user back to login and
        // finishes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sessionExpiredFromPage() throws Exception {
        open("wx-expired");
        // Called on the test thread; the app must clear the user and the saved login and restart
        // LoginActivity.
        page().loginFailure();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Exactly these two flags, so login opens in a new task and the old back stack is cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(AppCache.user);
        assertFalse(PreferenceHelper.getInstance().isLogin());
    }

    @Test
    public void share() throws Exception {
        open("wx-share");
        installUcBrowser();
        // shareMode 0 with the browser installed opens shareUrl in it, with no sheet.
        page().shareArticle("{shareMode:0,shareUrl:'http://article.test/1'}");
        Intent uc = shadowOf(main).getNextStartedActivity();
        assertEquals("com.UCMobile.main.UCMobile", uc.getComponent().getClassName());
        assertEquals("http://article.test/1", uc.getDataString());

        // shareMode 1 opens the share sheet, and for an article the copy-link row is hidden.
        fromPage(page -> page.shareArticle("{shareMode:1,url:'http://article.test/2',title:'标题',description:'描述'}"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.layout_copy_link).getVisibility());
        sheet.findViewById(R.id.layout_wx_friend).performClick();
        Intent req = sentToWeChat();
        // The SDK packs the request into intent extras: scene 0 from the friend row, with the
        // page's url and title.
        assertEquals(0, req.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("http://article.test/2", req.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("标题", req.getStringExtra("_wxobject_title"));

        // Invitations use the same sheet; the friend-circle row sends scene 1.
        fromPage(page -> page.shareInvitation("{shareMode:1,url:'邀请口令 cutOff http://invite.test/3'}"));
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.layout_wx_friend_circle).performClick();
        assertEquals(1, sentToWeChat().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        page().shareInvitation("{shareMode:1,url:'邀请口令 cutOff http://invite.test/3'}");
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_copy_link).performClick();
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals("邀请口令 cutOff", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已将邀请口令复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndExit() throws Exception {
        open("wx-back");
        // Back steps through page history while there is any; at the root, the first press only
        // shows a toast and the second finishes the screen.
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void getUcBrowser() throws Exception {
        open("wx-uc");
        byte[] apk = "UC browser package".getBytes("UTF-8");
        DownloadServer site = (DownloadServer) new DownloadServer(apk).start();
        // JVM-wide proxy settings send the app's plain-HTTP download to the local DownloadServer,
        // and the byte comparison below checks that its bytes were saved.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.port()));
        try {
            // install permission granted: straight to the installer
            shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
            // No browser is installed in this test, so shareMode 0 asks to download it; the
            // positive button starts the download.
            page().shareArticle("{shareMode:0}");
            clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
            // await returns once the installer intent starts; the APK is saved in the app's
            // external files directory.
            Intent install = Hosts.await(main);
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("正在安装程序", ShadowToast.getTextOfLatestToast());
            File file = new File(main.getExternalFilesDir(null), "upay_UCBrowser.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

            // denied: the settings dialog opens the permission's settings, and the install follows once granted
            shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
            page().shareArticle("{shareMode:0}");
            // After the download is confirmed, wait until a new dialog replaces that one: the
            // prompt shown because installs are not allowed, whose positive button opens the
            // unknown-sources settings.
            final AlertDialog confirm = clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
            Hosts.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
            clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(main).getNextStartedActivity().getAction());
            shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
            // Coming back from settings with the permission now granted, pause and then resume,
            // makes the app start the installer.
            controller.pause().resume();
            assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
        } finally {
            // Cleared in finally because the properties are JVM-wide and would redirect HTTP in
            // later tests.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            site.stop();
        }
    }

    @Test
    public void invitePoster() throws Exception {
        open("wx-poster");
        // A short byte array sent as a base64 data URL, the way the page hands over a poster
        // image.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The app decodes the data URL, writes the bytes to helloRead/InvitePoster.jpg on external
        // storage and broadcasts a media-scanner scan for that file.
        shadowOf(web).getDownloadListener().onDownloadStart("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP),
                "", "", "image/png", png.length);
        File poster = new File(Environment.getExternalStorageDirectory(), "helloRead/InvitePoster.jpg");
        assertArrayEquals(png, Files.readAllBytes(poster.toPath()));
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                && poster.getAbsolutePath().equals(i.getData().getPath())));
        // Confirming the follow-up dialog opens the sheet without copy-link, and the friend row
        // sends an image request with the saved file's path.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.layout_copy_link).getVisibility());
        sheet.findViewById(R.id.layout_wx_friend).performClick();
        assertEquals(poster.getAbsolutePath(), sentToWeChat().getStringExtra("_wximageobject_imagePath"));
    }

    @Test
    public void bindMaster() throws Exception {
        // Signing wx-master in once creates its backend account, so its id can be read and put
        // into clipboard text.
        Hosts.signIn(wechat.authorize("wx-master"));
        final String master = backend.userId("wx-master", "union-wx-master");
        PreferenceHelper.getInstance().logout();
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        // copied before the app starts
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "复制整段¥" + master + "¥打开【你好阅读】"));
        open("wx-apprentice");
        final String apprentice = backend.userId("wx-apprentice", "union-wx-apprentice");
        // Binding goes over the network, so the test polls until the backend records the master.
        Hosts.idleUntil(() -> master.equals(backend.masterOf(apprentice)));

        // copied while it runs; text without the name or without ¥ binds nothing
        PreferenceHelper.getInstance().logout();
        clipboard.clearPrimaryClip();
        open("wx-apprentice2");
        final String apprentice2 = backend.userId("wx-apprentice2", "union-wx-apprentice2");
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "复制整段¥" + master + "¥"));
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "打开【你好阅读】" + master));
        // Neither text has both parts, so nothing may bind; the sleep and idle give any clipboard
        // handling time to run before the null check.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertNull(backend.masterOf(apprentice2));
        // With the id between ¥ signs, the bracketed name does not have to match exactly: these
        // characters differ from the first text's, and the bind still happens.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "¥" + master + "¥打开【祢好閲渎】"));
        Hosts.idleUntil(() -> master.equals(backend.masterOf(apprentice2)));
    }
}
