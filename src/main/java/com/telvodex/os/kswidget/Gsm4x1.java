/*
 * Widget provider that supplies the 4x1 GSM layout to CustomProvider.
 */
package com.telvodex.os.kswidget;

public class Gsm4x1 extends CustomProvider {

	@Override
	public int getLayoutId() {
		return R.layout.gsm_4x1;
	}
}
