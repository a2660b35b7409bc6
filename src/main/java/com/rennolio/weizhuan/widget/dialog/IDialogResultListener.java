/*
 * Callbacks through which a shown dialog reports its outcome to the caller.
 */
package com.rennolio.weizhuan.widget.dialog;

public interface IDialogResultListener<T> {
    // 回调有数据的情况下
    void onDataResult(T result);

    // 回调为点击积极按钮的情况下
    void onPositive();

    // 回调为点击消极按钮的情况下
    void onNegative();
}
