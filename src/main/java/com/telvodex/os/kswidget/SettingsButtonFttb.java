/*
 * Subclass of SettingsButton that returns the same layout resource as its parent, so it inflates
 * and behaves identically.
 */
package com.telvodex.os.kswidget;

import android.content.Context;
import android.util.AttributeSet;

public class SettingsButtonFttb extends SettingsButton {

    public SettingsButtonFttb (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.settings_button;
    }

}
