/*
 * Integer codes for the two account kinds; ButtonCheckValidator passes them to MessageDialog.
 */
package com.telvodex.os.kswidget;

public class AccountType {
	public static final int ACCOUNT_TYPE_GSM = 0;
	public static final int ACCOUNT_TYPE_FTTB = 1;
}
