/*
 * Saves the referrer extra, when the broadcast carries one, under KEY_UTM in a private preferences
 * file, then hands the same broadcast to the analytics campaign receiver so its tracking still
 * runs.
 */
package com.ixrorex.b2b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;

public class CampaignReceiver extends BroadcastReceiver {
	
	public static final String PREFERENCE_UTM = "com.ixrorex.mykyivstar.UTM";
	public static final String KEY_UTM = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrerString = intent.getStringExtra("referrer");
		
		if (referrerString != null) {
			SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFERENCE_UTM, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(KEY_UTM, referrerString);
			// apply writes to disk in the background, but reads in this process see the new value
			// at once.
			editor.apply();
		}
		// Runs whether or not a referrer was present.
		new CampaignTrackingReceiver().onReceive(context, intent);
		
	}
}
