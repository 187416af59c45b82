package com.telvodex.ks.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the contacts sync adapter to the system.
 */
public class SyncService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// The application context is passed, so the adapter's getContext() is never this service.
		return new SyncAdapter(getApplicationContext(), true).getSyncAdapterBinder();
	}
}
