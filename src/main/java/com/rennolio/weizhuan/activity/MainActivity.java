/*
 * Hosts the home screen as a full-screen WebView that loads the signed-in user's home page and
 * talks to that page through a JavaScript bridge. init() runs in onCreate and again on each
 * onNewIntent, and it needs AppCache.user: with no user it logs out to LoginActivity instead.
 * Otherwise it builds the title bar and WebView, configures and loads the page, and watches the
 * clipboard for a marked code that is posted to the server as a master binding. Bridge calls and
 * WebView callbacks drive the title bar, share sheets, poster sharing and an APK
 * download-and-install flow. The lifecycle methods pause, disable and finally tear down the
 * WebView and clipboard listener.
 */
package com.rennolio.weizhuan.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.maning.updatelibrary.InstallUtils;
import com.pedaily.yc.ycdialoglib.loading.ViewLoading;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.rennolio.weizhuan.R;
import com.rennolio.weizhuan.app.AppCache;
import com.rennolio.weizhuan.bean.BaseResponse;
import com.rennolio.weizhuan.bean.ShareBean;
import com.rennolio.weizhuan.http.api.ApiFactory;
import com.rennolio.weizhuan.http.callback.HttpCallBack;
import com.rennolio.weizhuan.share.ShareHelper;
import com.rennolio.weizhuan.util.DeviceHelper;
import com.rennolio.weizhuan.util.FileUtil;
import com.rennolio.weizhuan.util.PreferenceHelper;
import com.rennolio.weizhuan.widget.dialog.DialogFragmentHelper;
import com.rennolio.weizhuan.widget.dialog.IDialogResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {

    /**
     * Created fresh by each initViews call and added to rootLayout; onNewIntent and onDestroy
     * remove and destroy it and set it to null, so later callbacks check for null before use.
     */
    private WebView mWebView;
    private WebSettings webSettings;
    private ShareHelper mShareHelper;
    private ImageView backImage;
    private TextView titleText;
    private static final String TRADITIONAL_APP_NAME = "祢好閲渎";
    private static final String FAMILIAR_APP_NAME = "你好阅读";
    private FrameLayout rootLayout;
    /**
     * Page titles that count as top-level pages: a received title found here hides the back arrow.
     * initViews appends the three entries, so the list is cleared before every re-init.
     */
    private List<String> homeTitleList = new ArrayList<>();
    /**
     * Set from each received page title; true means the current page is not a top-level page, and
     * the title-bar back button only navigates while it is true.
     */
    private boolean isBack = false;
    private ClipboardManager mClipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener mOnPrimaryClipChangedListener;
    private DeviceHelper mDeviceHelper;
    /**
     * Prefix of inline PNG data URLs; the download listener treats any download URL containing it
     * as an invite poster.
     */
    private static final String BASE_64 = "data:image/png;base64";
    /**
     * Window in milliseconds within which a second back press at the root page closes the
     * activity.
     */
    private static final long EXIT_INTERVAL = 2000;
    /**
     * Time of the last back press that showed the exit hint; 0 means none yet, so the first press
     * always shows the hint.
     */
    private long mLastBackClickTime = 0;
    /**
     * Shared parser for the JSON strings the page passes to the bridge methods.
     */
    private Gson mGson = new Gson();

    /**
     * 初始化沉浸式
     * Init immersion bar.
     */
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
    }

    //退出登录
    private void logout() {
        // Clears the stored login first, so the login screen does not find the old session.
        PreferenceHelper.getInstance().logout();
        if (mShareHelper != null) {
            mShareHelper.clear();
        }
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from the login screen cannot
        // return to this page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_main);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-runs the whole setup for a new intent, for example after a fresh login, so the page
        // reloads with the current user's home URL and token.
        super.onNewIntent(intent);
        // 重新初始化前释放旧的剪贴板监听和WebView
        if (mClipboardManager != null && mOnPrimaryClipChangedListener != null) {
            mClipboardManager.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener);
        }
        if (mWebView != null) {
            rootLayout.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        // initViews adds the three top-level titles again, so the list is emptied first to hold
        // each title once.
        homeTitleList.clear();
        init();
    }

    /**
     * The user check comes first because getUrl and the bind request read AppCache.user without a
     * null check. Order matters below: initViews creates the WebView that initWebSettings
     * configures and loads.
     */
    private void init() {
        if (AppCache.user == null) {
            logout();
            return;
        }
        mShareHelper = ShareHelper.getInstance(this);
        mDeviceHelper = DeviceHelper.getInstance(this);
        initViews();
        initWebSettings();
        registerClipEvents();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Landscape lets content draw under the system bars; portrait fits system windows
            // again and restores the primary status bar color. Any exception from the bar library
            // is caught and only printed.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//切换成横屏
                mImmersionBar.fitsSystemWindows(false).init();
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//切换成竖屏
                mImmersionBar.fitsSystemWindows(true).statusBarColor(R.color.colorPrimary).init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the title bar: the back arrow starts hidden and is shown later by onReceivedTitle,
     * while refresh is always visible and reloads the current page.
     */
    private void initViews() {
        homeTitleList.add("个人中心");
        homeTitleList.add("转发赚钱");
        homeTitleList.add("我要邀请");
        backImage = findViewById(R.id.img_back);
        backImage.setVisibility(View.GONE);
        findViewById(R.id.img_refresh).setVisibility(View.VISIBLE);
        titleText = findViewById(R.id.tv_title);
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are needed: history alone is not enough, the page must also not
                // be one of the top-level titles.
                if (mWebView.canGoBack() && isBack) {
                    mWebView.goBack();
                }
            }
        });
        findViewById(R.id.layout_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        });
        rootLayout = findViewById(R.id.layout_root);
        // The WebView is created in code rather than in the layout, so it can be removed and
        // destroyed cleanly in onNewIntent and onDestroy.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView = new WebView(this);
        mWebView.setLayoutParams(params);
        rootLayout.addView(mWebView);
    }

    /**
     * Shows a bottom sheet with three actions for one ShareBean; each share action stamps a scene
     * on the same bean before passing it to ShareHelper, then closes the sheet.
     */
    private void shareInvitationDialog(final ShareBean shareBean) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = View.inflate(this, R.layout.bottom_sheet_share_fragment, null);
        view.findViewById(R.id.layout_wx_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 微信好友
                shareBean.setScene(SendMessageToWX.Req.WXSceneSession);
                mShareHelper.shareWechat(shareBean);
                bottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.layout_wx_friend_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 朋友圈
                shareBean.setScene(SendMessageToWX.Req.WXSceneTimeline);
                mShareHelper.shareWechat(shareBean);
                bottomSheetDialog.dismiss();
            }
        });
        View copyLinkView = view.findViewById(R.id.layout_copy_link);
        // The copy-link row is shown only for invitation shares; article shares and poster shares,
        // whose type is null, hide it.
        if ("type_invitation".equals(shareBean.getType())) {
            copyLinkView.setVisibility(View.VISIBLE);
        } else {
            copyLinkView.setVisibility(View.GONE);
        }
        copyLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClipboardManager != null) {
                    // Keeps the URL up to and including the six-character marker "cutOff" and
                    // drops the rest; for example "abcutOffxyz" has the marker at index 2, so
                    // substring(0, 8) gives "abcutOff".
                    String shareUrl = shareBean.getUrl().substring(0, shareBean.getUrl().indexOf("cutOff") + 6);
                    Log.d("ClipboardManager", "shareUrl" + shareUrl);
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, shareUrl));
                    toast("已将邀请口令复制到剪切板");
                }
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebSettings() {
        // Enables JavaScript, DOM storage, databases and the app cache, each stored under a
        // private app directory, while blocking file URLs from reaching other origins.
        // LOAD_NO_CACHE makes every load fetch from the network.
        webSettings = mWebView.getSettings();
        //设置在webview中支持File协议
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //支持缩放
        webSettings.setSupportZoom(true);
        //出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(getDir("appcache", MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(getDir("databases", MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE)
                .getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(webSettings.getMixedContentMode());
        }
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The page reads device facts from the user agent, for example
        // "USpuperReader?devName=D&sysVersion=V&os=Android&brand=B&model=M" for device D, OS
        // version V, brand B and model M.
        String userAgent = "USpuperReader?devName=" + mDeviceHelper.getDevice() + "&sysVersion="
                + mDeviceHelper.getOSVersion() + "&os=Android&brand="
                + mDeviceHelper.getBrand() + "&model=" + mDeviceHelper.getModel();
        webSettings.setUserAgentString(userAgent);
        // Exposes JsInterface to page scripts as window.weizhuan. It is registered before loadUrl
        // so the first page already sees it.
        mWebView.addJavascriptInterface(new JsInterface(), "weizhuan");
        mWebView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        mWebView.setWebChromeClient(new YsycWebChromeClient());
        mWebView.setWebViewClient(new YsycWebViewClient());
        mWebView.setDownloadListener(new YsycDownloadListener());
        // Loading comes last, after the clients and download listener are set, so the first page's
        // callbacks reach them.
        mWebView.loadUrl(getUrl());
    }

    /**
     * Looks for a binding code both in the clipboard content present at startup and in every later
     * clipboard change. The text must contain either app-name constant and a "¥"; the piece after
     * the first "¥" is sent as the master id. For example "…¥12345¥…" yields texts[1] = "12345",
     * while text ending in the first "¥" gives a single piece and is ignored.
     */
    private void registerClipEvents() {
        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (mClipboardManager.hasPrimaryClip()
                && mClipboardManager.getPrimaryClip() != null
                && mClipboardManager.getPrimaryClip().getItemCount() > 0
                && !TextUtils.isEmpty(mClipboardManager.getPrimaryClip().getItemAt(0).getText())) {
            String oldText = mClipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            if ((oldText.contains(TRADITIONAL_APP_NAME) || oldText.contains(FAMILIAR_APP_NAME)) && oldText.contains("¥")) {
                String[] texts = oldText.split("¥");
                if (texts.length > 1) {
                    bindMaster(texts[1]);
                }
            }
        }

        mOnPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                if (mClipboardManager.hasPrimaryClip()
                        && mClipboardManager.getPrimaryClip() != null
                        && mClipboardManager.getPrimaryClip().getItemCount() > 0
                        && !TextUtils.isEmpty(mClipboardManager.getPrimaryClip().getItemAt(0).getText())
                        && mClipboardManager.getPrimaryClip().getItemAt(0).getText() != null) {
                    String primaryText = mClipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                    if ((primaryText.contains(TRADITIONAL_APP_NAME) || primaryText.contains(FAMILIAR_APP_NAME)) && primaryText.contains("¥")) {
                        String[] texts = primaryText.split("¥");
                        if (texts.length > 1) {
                            bindMaster(texts[1]);
                        }
                    }
                }
            }
        };

        // The listener is kept in a field so onNewIntent and onDestroy can unregister it;
        // otherwise each re-init would add another listener.
        mClipboardManager.addPrimaryClipChangedListener(mOnPrimaryClipChangedListener);
    }

    //组装加载地址
    private String getUrl() {
        String versionName = mDeviceHelper.getAppVersionName();
        // Appends the query to the stored home URL; for example home URL H, version 1.0 and token
        // T give "H?phoneType=android&versionName=1.0&statusBarHeight=0&tokenId=T".
        return AppCache.user.getHomeurl() + "?phoneType=android&versionName=" + versionName + "&statusBarHeight=0&tokenId=" + AppCache.user.getTokenId();
    }

    //绑定师徒关系
    public RequestBody getBindMasterRequestBody(String masterId) {
        // Produces the JSON body {"tokenid": <token>, "masterId": <id>} with a UTF-8 JSON media
        // type.
        Map<String, String> map = new HashMap<>();
        map.put("tokenid", AppCache.user.getTokenId());
        map.put("masterId", masterId);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map));
    }

    private void bindMaster(String masterId) {
        // Sent asynchronously. Both callbacks are empty, so success or failure leaves no trace in
        // the UI and a failed binding is not retried.
        ApiFactory.getInstance().getUserApi().bindMaster(getBindMasterRequestBody(masterId)).enqueue(new HttpCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse t) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void invitePosterDialog(String url) {
        // The URL is the inline image from the download listener. If saving it returns null,
        // nothing is shown.
        final File shareFile = FileUtil.saveInvitePoster(MainActivity.this, url);
        if (null == shareFile) {
            return;
        }
        DialogFragmentHelper.showConfirmDialog(getSupportFragmentManager(), "邀请海报已保存至相册，请确认分享?", new IDialogResultListener<String>() {

            @Override
            public void onDataResult(String result) {
            }

            @Override
            public void onPositive() {
                // Builds an image share of the saved file. No type is set, so the share sheet
                // hides the copy-link row.
                ShareBean shareBean = new ShareBean();
                shareBean.setImg(shareFile.getAbsolutePath());
                shareBean.setTransaction("img");
                shareInvitationDialog(shareBean);
            }

            @Override
            public void onNegative() {

            }
        }, true);
    }

    /**
     * Asks the user to fetch the browser APK; only confirming starts the download, and cancelling
     * does nothing.
     */
    private void downloadApkDialog() {
        DialogFragmentHelper.showConfirmDialog(getSupportFragmentManager(), "你还未下载UC浏览器,下载uc浏览器分享文章，获取阅读收益。", new IDialogResultListener<String>() {
            @Override
            public void onDataResult(String result) {

            }

            @Override
            public void onPositive() {
                downloadApk("http://downloads.example/uc/UCBrowser_V12.2.4.1004_android_pf145_bi800_Build181218112859.apk");
            }

            @Override
            public void onNegative() {

            }


        }, true);
    }

    /**
     * Downloads into the app's external files directory under a fixed name, so each download
     * replaces the previous file. Only onComplete acts, handing the path to the install-permission
     * check.
     */
    private void downloadApk(String apkUrl) {
        //下载
        InstallUtils.with(this)
                //必须-下载地址
                .setApkUrl(apkUrl)
                //非必须-下载保存的文件的完整路径+文件名
                .setApkPath(getExternalFilesDir(null) + "/upay_UCBrowser.apk")
                //非必须-下载回调
                .setCallBack(new InstallUtils.DownloadCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(String path) {
                        //安装APK
                        checkInstall(path);
                    }

                    @Override
                    public void onLoading(long total, long current) {

                    }

                    @Override
                    public void onFail(Exception e) {

                    }

                    @Override
                    public void cancle() {

                    }
                })
                //开始下载
                .startDownload();
    }

    /**
     * 检查权限后的回调
     *
     * @param apkDownloadPath 下载安装包的路径
     */
    private void checkInstall(final String apkDownloadPath) {
        // Installs at once if the install permission is granted; otherwise it shows a settings
        // dialog and installs only if the permission is granted from the settings screen. Every
        // other outcome ends silently.
        InstallUtils.checkInstallPermission(MainActivity.this, new InstallUtils.InstallPermissionCallBack() {
            @Override
            public void onGranted() {
                installApk(apkDownloadPath);
            }

            @Override
            public void onDenied() {
                DialogFragmentHelper.showSettingDialog(getSupportFragmentManager(), new IDialogResultListener<String>() {
                    @Override
                    public void onDataResult(String result) {

                    }

                    @Override
                    public void onPositive() {
                        InstallUtils.openInstallPermissionSetting(MainActivity.this, new InstallUtils.InstallPermissionCallBack() {
                            @Override
                            public void onGranted() {
                                installApk(apkDownloadPath);
                            }

                            @Override
                            public void onDenied() {

                            }
                        });
                    }

                    @Override
                    public void onNegative() {

                    }

                });
            }
        });
    }

    /**
     * 开启安装
     * @param apkPath 安装包路径
     */
    private void installApk(String apkPath) {
        // Only a successful start of the installer is reported to the user; a failure is ignored.
        InstallUtils.installAPK(MainActivity.this, apkPath, new InstallUtils.InstallCallBack() {

            @Override
            public void onSuccess() {
                toast("正在安装程序");
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    /**
     * 双击退出
     */
    @Override
    public void onBackPressed() {
        // Web history is consumed first. At the root page the first press shows a hint and records
        // the time, and a second press more than 2000 ms later only shows the hint again: press at
        // 10000 and 11500 differ by 1500, so the activity closes; press at 10000 and 12500 differ
        // by 2500, so the hint shows again.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (System.currentTimeMillis() - mLastBackClickTime > EXIT_INTERVAL) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mLastBackClickTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mWebView) {
            // Pauses JavaScript timers and the view while the activity is in the background;
            // onResume undoes both.
            mWebView.pauseTimers();
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mWebView) {
            mWebView.resumeTimers();
            mWebView.onResume();
            // Turns JavaScript back on, because onStop switches it off whenever the activity
            // leaves the screen.
            webSettings.setJavaScriptEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != webSettings) {
            webSettings.setJavaScriptEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mClipboardManager != null && mOnPrimaryClipChangedListener != null) {
            mClipboardManager.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener);
        }
        if (mShareHelper != null) {
            mShareHelper.clear();
        }
        if (mWebView != null) {
            // Replaces the page with an empty HTML document before teardown, so page scripts stop
            // before the view is destroyed.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // The two branches do the same steps in a different order: below Lollipop the view is
            // destroyed before it is detached from rootLayout, from Lollipop on it is detached
            // first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mWebView.removeAllViews();
                mWebView.destroy();
                if (rootLayout != null) {
                    rootLayout.removeView(mWebView);
                }
            } else {
                if (rootLayout != null) {
                    rootLayout.removeView(mWebView);
                }
                mWebView.removeAllViews();
                mWebView.destroy();
            }
            mWebView = null;
        }
    }

    /**
     * Methods the page calls through window.weizhuan. Anything that touches views or dialogs is
     * posted to the UI thread with runOnUiThread.
     */
    class JsInterface {
        /**
         * token过期
         */
        @JavascriptInterface
        public void loginFailure() {
            // Called by the page when the token has expired; it clears the session and replaces
            // this screen with login.
            logout();
        }

        /**
         * 分享文章
         */
        @JavascriptInterface
        public void shareArticle(String json) {
            // Needs the browser that isUCBrowser() checks for; without it the user is offered the
            // APK download instead. Share mode 0 opens the shareUrl in that browser's fixed
            // component, and any other mode shows the in-app share sheet as a webpage article
            // share.
            if (DeviceHelper.getInstance(MainActivity.this).isUCBrowser()) {
                ShareBean shareBean = mGson.fromJson(json, ShareBean.class);
                if (shareBean.getShareMode() == 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareBean.getShareUrl()));
                    intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
                    startActivity(intent);
                } else {
                    shareBean.setTransaction("webpage");
                    shareBean.setType("type_article");
                    // JS回调运行在WebView的桥接线程, 对话框须在主线程创建
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareInvitationDialog(shareBean);
                        }
                    });
                }
            } else {
                downloadApkDialog();
            }
        }

        /**
         * 分享邀请码
         */
        @JavascriptInterface
        public void shareInvitation(String json) {
            // Same flow as shareArticle, but the bean is typed as an invitation, which also shows
            // the copy-link row in the share sheet.
            if (DeviceHelper.getInstance(MainActivity.this).isUCBrowser()) {
                ShareBean shareBean = mGson.fromJson(json, ShareBean.class);
                if (shareBean.getShareMode() == 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareBean.getShareUrl()));
                    intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
                    startActivity(intent);
                } else {
                    shareBean.setTransaction("webpage");
                    shareBean.setType("type_invitation");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareInvitationDialog(shareBean);
                        }
                    });
                }
            } else {
                downloadApkDialog();
            }
        }
    }

    /**
     * Only handles download URLs that contain the inline PNG prefix, treating them as invite
     * posters; all other downloads are ignored.
     */
    class YsycDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            if (url.contains(BASE_64)) {
                invitePosterDialog(url);
            }
        }
    }

    /**
     * Keeps the title bar in step with the page and hides the loading view once progress reaches
     * 100. The JS dialog overrides only defer to the default handling.
     */
    class YsycWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // A title found inside the current URL is skipped, so a page that reports its own
            // address leaves the previous title and back-button state in place.
            if (!webView.getUrl().contains(title)) {
                // A title outside the top-level list counts as a sub-page, so the back arrow is
                // shown; the three home titles hide it.
                isBack = !homeTitleList.contains(title);
                if (isBack) {
                    backImage.setVisibility(View.VISIBLE);
                } else {
                    backImage.setVisibility(View.GONE);
                }
                titleText.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            if (newProgress == 100) {
                // Pairs with ViewLoading.show in onPageStarted. A load that never reports 100
                // leaves the loading view up.
                ViewLoading.dismiss(MainActivity.this);
            }
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            return super.onJsAlert(webView, url, message, jsResult);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
            return super.onJsConfirm(webView, url, message, jsResult);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }
    }

    /**
     * Shows the loading view at each page start and lets the default client handle all navigation.
     * Any SSL error stops that load.
     */
    class YsycWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            ViewLoading.show(MainActivity.this);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            // The request-based overload forwards to the string-URL overload, so both routes give
            // the same navigation decision.
            return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书无效时中止加载
            sslErrorHandler.cancel();
        }
    }
}
