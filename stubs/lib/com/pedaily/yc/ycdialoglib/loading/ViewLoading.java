/*
 * Stand-in for the ycdialoglib library's ViewLoading, which no registry here serves.
 * Written from the app's calls: show(Context) puts up a modal loading dialog, dismiss(Context) takes it down.
 */
package com.pedaily.yc.ycdialoglib.loading;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class ViewLoading {

    private static Dialog dialog;

    public static void show(Context context) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss(Context context) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
