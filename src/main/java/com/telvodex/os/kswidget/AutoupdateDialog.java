/*
 * Shows two choices, auto update on or off. A tap on either stores the choice on the owning
 * GsmSettingsActivity, then asks that activity to refresh its transparency and auto-update
 * display, then closes the dialog. The context must be a GsmSettingsActivity, or the cast throws
 * ClassCastException when a choice is tapped.
 */
package com.telvodex.os.kswidget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class AutoupdateDialog extends CustomDialog {

    int accountType;
    int widgetId;

    public AutoupdateDialog(Context context, int type, int widget) {
        super(context);
        accountType = type;
        widgetId = widget;
    }

    @Override
    public void init() {
        final TextView auto_update_on = getWrappedDialog().findViewById(R.id.auto_update_on);
        final TextView auto_update_off = getWrappedDialog().findViewById(R.id.auto_update_off);
        View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two views below get this listener, so any id other than auto_update_on
                // means auto_update_off and turns auto update off.
                if (v.getId() == R.id.auto_update_on) {
                    ((GsmSettingsActivity)context).setIsAutoUpdateNew(true);
                } else {
                    ((GsmSettingsActivity)context).setIsAutoUpdateNew(false);
                }
                ((GsmSettingsActivity)context).refreshTransparentAndAutoUpdate();
                // Dismissed only after the activity has been told to refresh.
                dismiss();
            }
        };

        auto_update_on.setOnClickListener(lis);
        auto_update_off.setOnClickListener(lis);
    }

    @Override
    public int getLayoutId() {
        return R.layout.autoupdate_dialog;
    }

}
