/*
 * Shows three ready-made alert dialogs inside CommonDialogFragment: an account-ban notice, a
 * general confirm prompt and a prompt to allow APK installs. Each call passes an anonymous
 * IDialogInitListener whose getDialog builds the AlertDialog when the fragment creates its dialog,
 * and whose onCancel does nothing. Button clicks are reported through IDialogResultListener's
 * onPositive or onNegative. onDataResult is never called here, and a dialog closed by cancelling
 * reports nothing.
 */
package com.rennolio.weizhuan.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

import com.rennolio.weizhuan.app.AppCache;

public class DialogFragmentHelper {

    /**
     * Button labels: OK, Cancel and Settings.
     */
    private static final String DIALOG_POSITIVE = "确定";
    private static final String DIALOG_NEGATIVE = "取消";
    private static final String DIALOG_SETTING = "设置";

    /**
     * Tags under which each dialog fragment is added, one per dialog kind, so a caller can find it
     * with findFragmentByTag.
     */
    private static final String TAG_HEAD = "DialogFragmentHelper";
    private static final String TIP_TAG = TAG_HEAD + ":tip";
    private static final String CONFIRM_TAG = TAG_HEAD + ":confirm";
    private static final String SETTING_TAG = TAG_HEAD + ":setting";


    /**
     * 账号被封提示窗
     *
     * @param fm       FragmentManager实例
     * @param listener 回调结果监听器
     */
    public static void showAccountBanDialog(FragmentManager fm, IDialogResultListener<String> listener) {
        // Not cancelable, with only a positive button, so the dialog closes only through that
        // button.
        CommonDialogFragment tipDialogFragment = CommonDialogFragment.newInstance(new IDialogInitListener() {
            @Override
            public Dialog getDialog(Context context) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("账号封禁");
                // AppCache.accountBanTip is read when the dialog is built, not when this method is
                // called.
                builder.setMessage(AppCache.accountBanTip);
                builder.setPositiveButton(DIALOG_POSITIVE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onPositive();
                        }
                    }
                });
                return builder.create();
            }

            @Override
            public void onCancel() {
            }
        }, false);
        tipDialogFragment.show(fm, TIP_TAG);
    }

    /**
     * 普通提示窗
     *
     * @param fm       FragmentManager实例
     * @param content  提示内容
     * @param listener 回调结果监听器
     */
    public static void showConfirmDialog(FragmentManager fm, final String content,
                                         final IDialogResultListener<String> listener, boolean isCancelable) {
        // The caller chooses cancelable; when true, back or an outside touch closes it with no
        // callback to the listener.
        CommonDialogFragment tipDialogFragment = CommonDialogFragment.newInstance(new IDialogInitListener() {
            @Override
            public Dialog getDialog(Context context) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // No title, only the given content.
                builder.setMessage(content);
                builder.setPositiveButton(DIALOG_POSITIVE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onPositive();
                        }
                    }
                });
                // With a null listener both buttons just close the dialog.
                builder.setNegativeButton(DIALOG_NEGATIVE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onNegative();
                        }
                    }
                });
                return builder.create();
            }

            @Override
            public void onCancel() {
            }
        }, isCancelable);
        tipDialogFragment.show(fm, CONFIRM_TAG);
    }

    /**
     * 设置提示窗
     *
     * @param fm       FragmentManager实例
     * @param listener 回调结果监听器
     */
    public static void showSettingDialog(FragmentManager fm, IDialogResultListener<String> listener) {
        // Not cancelable, so the user must choose Settings or Cancel; what Settings opens is left
        // to the caller's onPositive.
        CommonDialogFragment tipDialogFragment = CommonDialogFragment.newInstance(new IDialogInitListener() {
            @Override
            public Dialog getDialog(Context context) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("温馨提示");
                builder.setMessage("必须授权才能安装APK，请设置允许安装");
                builder.setPositiveButton(DIALOG_SETTING, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onPositive();
                        }
                    }
                });
                builder.setNegativeButton(DIALOG_NEGATIVE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onNegative();
                        }
                    }
                });
                return builder.create();
            }

            @Override
            public void onCancel() {
            }
        }, false);
        tipDialogFragment.show(fm, SETTING_TAG);
    }
}
