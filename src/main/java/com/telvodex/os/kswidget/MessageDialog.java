/*
 * Shows a dialog from the message_dialog layout with a message text and a continue button.
 */
package com.telvodex.os.kswidget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class MessageDialog extends CustomDialog {
    int widgetId;
    String message;
    int accountType;

    public MessageDialog(Context context, int accountType,String message) {
        super(context);
        this.accountType = accountType;
        this.message = message;
    }

    @Override
    public void init() {

        TextView messageV = getWrappedDialog().findViewById(R.id.message);
        TextView cont = getWrappedDialog().findViewById(R.id.cont_but);

        messageV.setText(message);

        // The onContinuePressed hook runs before dismiss() is called.
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinuePressed();
                dismiss();
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.message_dialog;
    }



    /**
     * Empty here; overriding it is how to react to the continue button.
     */
    public void onContinuePressed() {
    }

}
