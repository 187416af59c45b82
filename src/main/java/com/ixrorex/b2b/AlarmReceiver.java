/*
 * Handles alarm broadcasts by reinitialising the contacts manager with the receiving context and
 * then logging the event at info level.
 */
package com.ixrorex.b2b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvodex.ks.contacts.ContactsManager;
import com.telvodex.ks.contacts.Log;

public class AlarmReceiver extends BroadcastReceiver {
	 

@Override
public void onReceive(Context context, Intent intent) {
	ContactsManager.reinit(context);
	Log.i("ALARM EVENT");
	
}
}
