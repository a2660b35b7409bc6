/*
 * Launch screen that picks one of three paths when it is created. If AppCache says the account is
 * banned, it shows the ban dialog over the login screen. If a login and a user were saved, it
 * restores the user into AppCache and moves on to MainActivity. Otherwise the login button sends a
 * WeChat authorization request through the shared IWXAPI from BaseApplication. Whatever sets the
 * AppCache fields before this screen opens decides which path runs.
 */
package com.rennolio.weizhuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.rennolio.weizhuan.R;
import com.rennolio.weizhuan.app.AppCache;
import com.rennolio.weizhuan.app.BaseApplication;
import com.rennolio.weizhuan.bean.User;
import com.rennolio.weizhuan.util.PreferenceHelper;
import com.rennolio.weizhuan.widget.dialog.DialogFragmentHelper;
import com.rennolio.weizhuan.widget.dialog.IDialogResultListener;
import com.rennolio.weizhuan.wxapi.WeChatConstant;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 登录页, 启动入口
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        User savedUser = PreferenceHelper.getInstance().getUser();
        // The ban check runs first, so a banned account never skips to the home page, even when a
        // login was saved.
        if (AppCache.isAccountBan) {
            showAccountBanDialog();
        } else if (PreferenceHelper.getInstance().isLogin() && savedUser != null) {
            //已登录, 直接进入首页
            AppCache.user = savedUser;
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Return skips wiring the login button, because this screen is already finishing.
            return;
        }
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatLogin();
            }
        });
    }

    //请求微信授权登录
    private void wechatLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = WeChatConstant.REQ_SCOPE;
        // WeChat echoes the state back in its response; the tests answer with this same REQ_STATE.
        req.state = WeChatConstant.REQ_STATE;
        // The result comes back through WeChat to WXEntryActivity, not to this screen.
        BaseApplication.mIWechatApi.sendReq(req);
    }

    private void showAccountBanDialog() {
        DialogFragmentHelper.showAccountBanDialog(getSupportFragmentManager(), new IDialogResultListener<String>() {
            @Override
            public void onDataResult(String result) {
            }

            @Override
            public void onPositive() {
                // Only the positive button clears the flag; the negative button leaves it set for
                // the next time this screen is created.
                AppCache.isAccountBan = false;
            }

            @Override
            public void onNegative() {
            }
        });
    }
}
