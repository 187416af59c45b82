/*
 * Lets the system add the app's local contacts account. addAccount creates no account itself: it
 * returns a result bundle holding an Intent for AuthenticatorActivity, and AccountManager then
 * starts that activity. The intent carries the caller's AccountAuthenticatorResponse so the
 * activity can answer the request. Every other authenticator call returns null, and the stored
 * Context is used only to build that Intent.
 */
package com.telvodex.ks.contacts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Authenticator of the local com.telvodex.ks.contacts account: adding an account opens
 * AuthenticatorActivity, which creates it. There is nothing else to authenticate.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

	private final Context context;

	public AccountAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Intent intent = new Intent(context, AuthenticatorActivity.class);
		// The response travels under KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, the key the account
		// framework uses to hand it to an authenticator activity.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle result = new Bundle();
		// A KEY_INTENT entry tells AccountManager to launch this intent rather than treat the
		// bundle as a finished account.
		result.putParcelable(AccountManager.KEY_INTENT, intent);
		return result;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		return null;
	}
}
