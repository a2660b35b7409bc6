/*
 * Hosts a dialog whose content comes from an IDialogInitListener: onCreateDialog asks the listener
 * to build it, onStart removes the dimming behind it, and a cancel is passed back to the listener.
 */
package com.rennolio.weizhuan.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Window;
import android.view.WindowManager;

public class CommonDialogFragment extends AppCompatDialogFragment {

    private IDialogInitListener mIDialogInitListener;


    /**
     * The listener is kept only in this field, not in the arguments bundle; whenever it is null
     * the base class builds a plain dialog and cancels are not forwarded.
     */
    public static CommonDialogFragment newInstance(IDialogInitListener listener, boolean cancelable) {
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        commonDialogFragment.setCancelable(cancelable);
        commonDialogFragment.mIDialogInitListener = listener;
        return commonDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mIDialogInitListener == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return mIDialogInitListener.getDialog(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            //设置背景透明
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // 0 turns off the dimming behind the window; it is set in onStart because the dialog
            // exists only after onCreateDialog.
            attributes.dimAmount = 0.0f;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mIDialogInitListener != null) {
            mIDialogInitListener.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
