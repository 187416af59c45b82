/*
 * Reinitialises the contacts manager on each broadcast it receives, without reading the intent.
 */
package com.ixrorex.b2b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvodex.ks.contacts.ContactsManager;

public class ChangeLocaleReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ContactsManager.reinit(context);
	}
}
