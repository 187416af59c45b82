package com.telvodex.os.kswidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

/**
 * Base of the settings screen's dialogs: wraps a Dialog that shows getLayoutId(). init() runs when
 * the dialog is shown, after the subclass has set its own fields.
 */
public abstract class CustomDialog {

    protected Context context;

    private final Dialog dialog;

    public CustomDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // A window feature must be requested before any content is set. That is why this is done
        // here and not in show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public Dialog getWrappedDialog() {
        return dialog;
    }

    public abstract void init();

    public abstract int getLayoutId();

    public void show() {
        // The layout is set before init(), so init() can look up its views. Each show() sets it
        // again.
        dialog.setContentView(getLayoutId());
        init();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }
}
