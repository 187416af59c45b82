/*
 * Receives broadcasts and only calls Log.i, which does nothing, so a broadcast here has no effect.
 */
package com.telvodex.ks.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HomelessReceiver extends BroadcastReceiver {
     @Override
     public void onReceive(Context context, Intent intent) {
    	 Log.i("****************** in Receiver");
     }
}
