/*
 * Supplies the Dialog a CommonDialogFragment shows and hears when it is cancelled.
 */
package com.rennolio.weizhuan.widget.dialog;

import android.app.Dialog;
import android.content.Context;

public interface IDialogInitListener {
    Dialog getDialog(Context context);

    void onCancel();
}
