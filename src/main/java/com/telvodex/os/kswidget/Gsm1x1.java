/*
 * Widget provider whose only change from CustomProvider is the gsm_1x1 layout.
 */
package com.telvodex.os.kswidget;

public class Gsm1x1 extends CustomProvider {

    @Override
    public int getLayoutId() {
        return R.layout.gsm_1x1;
    }
}
