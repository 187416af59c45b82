/*
 * Shows a dialog with four transparency options. The text of the tapped option goes to the owning
 * GsmSettingsActivity, which is asked to refresh, and then the dialog closes. The class fills the
 * init and getLayoutId hooks of CustomDialog.
 */
package com.telvodex.os.kswidget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class TransparencyDialog extends CustomDialog {

    int accountType;
    int widgetId;

    public TransparencyDialog(Context context, int accountType, int widgetId) {
        super(context);
        this.accountType = accountType;
        this.widgetId = widgetId;
    }

    @Override
    public void init() {
        TextView trans_0 = getWrappedDialog().findViewById(R.id.trans_0);
        TextView trans_25 = getWrappedDialog().findViewById(R.id.trans_25);
        TextView trans_50 = getWrappedDialog().findViewById(R.id.trans_50);
        TextView trans_75 = getWrappedDialog().findViewById(R.id.trans_75);

        // One listener serves all four options. It saves the tapped view's visible text, so the
        // option labels themselves are the values passed on, and the cast requires the dialog's
        // context to be a GsmSettingsActivity.
        View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String toSave = ((TextView)view).getText().toString();
                ((GsmSettingsActivity)context).setTransparencyNew(toSave);
                ((GsmSettingsActivity)context).refreshTransparentAndAutoUpdate();
                // Closes only after the activity has stored the new value and refreshed.
                dismiss();
            }
        };

        trans_0.setOnClickListener(lis);
        trans_25.setOnClickListener(lis);
        trans_50.setOnClickListener(lis);
        trans_75.setOnClickListener(lis);
    }

    @Override
    public int getLayoutId() {
        return R.layout.transparency_dialog;
    }

}
