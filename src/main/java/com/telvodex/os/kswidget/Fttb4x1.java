/*
 * Widget provider whose only change from CustomProvider is the fttb_4x1 layout.
 */
package com.telvodex.os.kswidget;

public class Fttb4x1 extends CustomProvider {

    @Override
    public int getLayoutId() {
        return R.layout.fttb_4x1;
    }

}
