package com.rennolio.weizhuan.activity;

import android.view.ViewGroup;

import com.rennolio.weizhuan.R;
import com.tencent.smtt.sdk.WebView;

import static org.robolectric.Shadows.shadowOf;

/** Reaches MainActivity's X5 WebView and the system WebView under it. */
class TestPages {

    static WebView webView(MainActivity main) {
        return (WebView) ((ViewGroup) main.findViewById(R.id.layout_root)).getChildAt(0);
    }

    static android.webkit.WebView systemView(MainActivity main) {
        return (android.webkit.WebView) webView(main).getView();
    }

    static String lastUrl(MainActivity main) {
        return shadowOf(systemView(main)).getLastLoadedUrl();
    }
}
