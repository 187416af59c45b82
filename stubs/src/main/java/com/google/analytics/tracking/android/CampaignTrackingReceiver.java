/*
 * Stand-in for Google Analytics v3's install campaign receiver: it keeps the referrer of the
 * install broadcast for the tracker, in the "gaInstallData" preferences, and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    public static final String INSTALL_DATA = "gaInstallData";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null) {
            context.getSharedPreferences(INSTALL_DATA, Context.MODE_PRIVATE).edit()
                    .putString("referrer", referrer).apply();
        }
    }
}
