/*
 * Runs a contacts sync for the local account by ignoring the account, extras and provider it is
 * given and asking ContactsManager to rebuild the synthetic entries from the adapter's Context.
 */
package com.telvodex.ks.contacts;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * Contacts sync of the local account: it rebuilds the synthetic phonebook entries.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
			SyncResult syncResult) {
		ContactsManager.reinit(getContext());
	}
}
