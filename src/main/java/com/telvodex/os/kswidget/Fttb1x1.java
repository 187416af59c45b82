/*
 * Widget provider whose only change from CustomProvider is the fttb_1x1 layout.
 */
package com.telvodex.os.kswidget;

public class Fttb1x1 extends CustomProvider {

    @Override
    public int getLayoutId() {
        return R.layout.fttb_1x1;
    }

}
