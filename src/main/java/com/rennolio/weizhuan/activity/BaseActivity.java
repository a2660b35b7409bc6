/*
 * Base screen whose onCreate sets up ImmersionBar right after the framework call, so content fits
 * below a primary-coloured status bar; toast shows a short message.
 */
package com.rennolio.weizhuan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.rennolio.weizhuan.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * Protected so subclasses can change the bar once initImmersionBar has run.
     */
    protected ImmersionBar mImmersionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersionBar();
    }

    /**
     * 初始化沉浸式
     */
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        // fitsSystemWindows(true) pads the content below the status bar, and init() applies the
        // settings built on the chain.
        mImmersionBar.fitsSystemWindows(true).statusBarColor(R.color.colorPrimary).init();
    }

    protected void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
