/*
 * Adds a fixed account of type com.telvodex.ks.contacts, turns on automatic contact sync for it,
 * and finishes at once. It hands the account manager a result bundle with the same name and type
 * and a fixed token.
 */
package com.telvodex.ks.contacts;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
	private AccountManager mAccountManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i("AuthenticatorActivity");
		
        final Intent res = new Intent();
        res.putExtra(AccountManager.KEY_ACCOUNT_NAME, "My IxroRex");
        res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.telvodex.ks.contacts");
        res.putExtra(AccountManager.KEY_AUTHTOKEN, "12345");
        
        // The name and type must match the values ContactsManager writes into its raw contacts and
        // uses when deleting them.
        final Account account = new Account("My IxroRex", "com.telvodex.ks.contacts");
        mAccountManager = AccountManager.get(this);
        mAccountManager.addAccountExplicitly(account, null, null);
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        
        // The bundle goes to the account manager when the activity finishes.
        setAccountAuthenticatorResult(res.getExtras());
        setResult(RESULT_OK, res);
        finish();
	}
}
