/*
 * Widget provider that supplies the 3x2 GSM layout to CustomProvider.
 */
package com.telvodex.os.kswidget;

public class Gsm3x2 extends CustomProvider {

	@Override
	public int getLayoutId() {
		return R.layout.gsm_3x2;
	}
}
