/*
 * Stores the widget's state in two SharedPreferences files and reads account data from a second
 * one. Per-account results are kept under paired GSM and FTTB keys, and account type picks which
 * set is used. Per-widget settings live under keys built from the widget id. Ext and int check
 * flags are staged in memory and written only by saveFromPendingSettings. A comma-terminated list
 * of widget ids is held under one key and kept free of duplicates. Every synchronized method locks
 * the class, so the staged map and the read-modify-write list updates do not interleave.
 */
package com.telvodex.os.kswidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Locale;

public class PrefHelper {


	/**
	 * File for the widget's own state; all setters in this class write here.
	 */
	public static final String PREF_NAME = "ks_widget";
	
	public static final String GSM_SUCCESS_TIME = "GSM_SUCCESS_TIME"; // когда был успешный запрос
	public static final String FTTB_SUCCESS_TIME = "FTTB_SUCCESS_TIME";
	public static final String GSM_SUCCESS_BALANCE = "GSM_SUCCESS_BALANCE"; // чему получили баланс
	public static final String FTTB_SUCCESS_BALANCE = "FTTB_SUCCESS_BALANCE";
	public static final String GSM_SUCCESS_BONUSES = "GSM_SUCCESS_BONUSES"; // полученные бонусы
	public static final String FTTB_SUCCESS_BONUSES = "FTTB_SUCCESS_BONUSES";
	public static final String GSM_SUCCESS_TARIFF = "GSM_SUCCESS_TARIFF"; // полученный тариф
	public static final String FTTB_SUCCESS_TARIFF = "FTTB_SUCCESS_TARIFF";
	public static final String GSM_UPDATE_TIME = "GSM_UPDATE_TIME"; // когда следующее обновление данных
	public static final String FTTB_UPDATE_TIME = "FTTB_UPDATE_TIME";
	public static final String GSM_ERROR = "GSM_ERROR"; // какая ошибка произошла
	public static final String FTTB_ERROR = "FTTB_ERROR";
	/**
	 * Single int with default -1, written by setHomelessProp.
	 */
	public static final String HOMELESS_PROP = "HOMELESS_PROP";
	public static final String WIDGETS_TO_UPDATE = "WIDGET_TO_UPDATE"; // перечень номеров update widgets
	
	public static final String HOMELESS_UPDATE_TIME = "HOMELESS_UPDATE_TIME"; // время последнего обновления свойств
	public static final String HOMELESS_CHECKSUM = "HOMELESS_CHECKSUM"; // проверочная сумма свойств
	
	/**
	 * Followed by ":" and the widget id, e.g. "NEED_INIT:5", unlike the other prefixes, which are
	 * joined to the id directly, e.g. "TRANSPARENCY5".
	 */
	public static final String NEEDINIT_PREFIX = "NEED_INIT";
	public static final String TRANSPARENCY_PREFIX = "TRANSPARENCY";
	public static final String AUTOUPDATE_PREFIX = "AUTOUPDATE";
	public static final String SKIP_PREFIX = "AUTOUPDATE_SKIP";
	
	/**
	 * Staged check flags keyed as in getExtCheck and getIntCheck, guarded by the class lock;
	 * nothing here reaches disk until saveFromPendingSettings.
	 */
	private static HashMap<String, Boolean> pendingSettings = new HashMap<String, Boolean>();

	
	/**
	 * Second preferences file, holding tokens, account keys, ICC, API URL and locale; this class
	 * only reads it.
	 */
	public static final String EXT_PREFERENCES_NAME = "auth_creds";
	public static final String EXT_TOKEN_GSM_KEY = "gsm_token";
	public static final String EXT_TOKEN_FTTB_KEY = "fttb_token";
	public static final String EXT_ICC = "ICC";
	public static final String EXT_USSD_INTERCEPTOR = "USSD_INTERCEPTOR";
	public static final String EXT_ACCOUNT_GSM_KEY = "gsm_key";
	public static final String EXT_ACCOUNT_FTTB_KEY = "fttb_key";
	public static final String EXT_API_URL = "API_URL";
	public static final String EXT_LOCALE_KEY = "WIDGET_LOCALE";
	
	
	/**
	 * Discards staged flags without saving them.
	 */
	public synchronized static void clearPendingSettings() {
		pendingSettings.clear();
	}
	
	/**
	 * Writes every staged flag in one commit, then empties the map, so a second call with nothing
	 * staged commits an empty edit.
	 */
	public synchronized static void saveFromPendingSettings(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit(); 
		
		for (String key : pendingSettings.keySet()) {
			editor.putBoolean(key, pendingSettings.get(key));
		}
		
		editor.commit();
		
		clearPendingSettings();
	}

	/**
	 * Any accountType other than GSM is stored under the FTTB keys. A success also resets that
	 * account's error code to 0 and stamps the success time with the current wall-clock millis.
	 */
	public synchronized static void saveSuccess(String balance, String bonuses, String tariff, long nextUpdateTime, Context ctx, int accountType) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		
		if (accountType == AccountType.ACCOUNT_TYPE_GSM) {
			pref.edit().putInt(GSM_ERROR, 0)
				.putLong(GSM_SUCCESS_TIME, System.currentTimeMillis())
				.putLong(GSM_UPDATE_TIME, nextUpdateTime)
				.putString(GSM_SUCCESS_BALANCE, balance)
				.putString(GSM_SUCCESS_BONUSES, bonuses)
				.putString(GSM_SUCCESS_TARIFF, tariff)
				.commit();
		}
		else {
			pref.edit().putInt(FTTB_ERROR, 0)
				.putLong(FTTB_SUCCESS_TIME, System.currentTimeMillis())
				.putLong(FTTB_UPDATE_TIME, nextUpdateTime)
				.putString(FTTB_SUCCESS_BALANCE, balance)
				.putString(FTTB_SUCCESS_BONUSES, bonuses)
				.putString(FTTB_SUCCESS_TARIFF, tariff)
				.commit();
		}
	}
	
	/**
	 * Null when no success has been saved for that account; as with the other getters, any type
	 * other than GSM reads the FTTB key.
	 */
	public synchronized static String getLastSuccessBalance(Context ctx, int accountType) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		
		if (accountType == AccountType.ACCOUNT_TYPE_GSM) {
			return pref.getString(GSM_SUCCESS_BALANCE, null);
		}
		else {
			return pref.getString(FTTB_SUCCESS_BALANCE, null);
		}
	}
	
	public synchronized static String getLastSuccessBonuses(Context ctx, int accountType) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		
		if (accountType == AccountType.ACCOUNT_TYPE_GSM) {
			return pref.getString(GSM_SUCCESS_BONUSES, null);
		}
		else {
			return pref.getString(FTTB_SUCCESS_BONUSES, null);
		}
	}
	
	public synchronized static String getLastSuccessTariff(Context ctx, int accountType) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		
		if (accountType == AccountType.ACCOUNT_TYPE_GSM) {
			return pref.getString(GSM_SUCCESS_TARIFF, null);
		}
		else {
			return pref.getString(FTTB_SUCCESS_TARIFF, null);
		}
	}
	
	/**
	 * 0 both after a success and when no error was ever stored, so callers cannot tell these cases
	 * apart.
	 */
	public synchronized static Integer getError(Context ctx, int accountType) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		if (accountType == AccountType.ACCOUNT_TYPE_GSM) {
			return pref.getInt(GSM_ERROR, 0);
		}
		else {
			return pref.getInt(FTTB_ERROR, 0);
		}
	}
	
	/**
	 * 0 when no success has been recorded.
	 */
	public synchronized static Long getSuccessTime(Context ctx, int accountType) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		if (accountType == AccountType.ACCOUNT_TYPE_GSM) {
			return pref.getLong(GSM_SUCCESS_TIME, 0);
		}
		else {
			return pref.getLong(FTTB_SUCCESS_TIME, 0);
		}
	}
	
	/**
	 * 0 when unset or after resetUpdateTime.
	 */
	public synchronized static Long getNextUpdateTime(Context ctx, int accountType) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		if (accountType == AccountType.ACCOUNT_TYPE_GSM) {
			return pref.getLong(GSM_UPDATE_TIME, 0);
		}
		else {
			return pref.getLong(FTTB_UPDATE_TIME, 0);
		}
	}
	
	/**
	 * Setting the next update time to 0 puts it in the same state as a never-set value.
	 */
	public synchronized static void resetUpdateTime(Context ctx, int accountType) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		if (accountType == AccountType.ACCOUNT_TYPE_GSM) {
			pref.edit().putLong(GSM_UPDATE_TIME, 0).commit();
		}
		else {
			pref.edit().putLong(FTTB_UPDATE_TIME, 0).commit();
		}
	}
	
	public synchronized static void setError(Context ctx, int error, int accountType) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		if (accountType == AccountType.ACCOUNT_TYPE_GSM) {
			pref.edit().putInt(GSM_ERROR, error).commit();
		}
		else {
			pref.edit().putInt(FTTB_ERROR, error).commit();
		}
	}
	
	/**
	 * Reads the saved flag under "widgetId:extNumber", e.g. "5:2"; defaults to false. Values
	 * staged by setExtCheck are not seen until saved.
	 */
	public synchronized static Boolean getExtCheck(Context ctx, int widgetId, int extNumber) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(widgetId + ":" + extNumber, false);
	}
	
	/**
	 * True if any of the five balance-type ext flags is saved as true; a widget with no saved
	 * flags reads as not initialised.
	 */
	public synchronized static Boolean isInit(Context ctx, int widgetId) {
		return getExtCheck(ctx, widgetId, BalanceType.BALANCE_TYPE_MAIN) || getExtCheck(ctx, widgetId, BalanceType.BALANCE_TYPE_MONEY) || getExtCheck(ctx, widgetId, BalanceType.BALANCE_TYPE_TIME) || getExtCheck(ctx, widgetId, BalanceType.BALANCE_TYPE_SMS) || getExtCheck(ctx, widgetId, BalanceType.BALANCE_TYPE_INET);
	}
	
	/**
	 * Stores false for the need-init key; this class has no getter for it.
	 */
	public synchronized static void setResetNeedInit(Context ctx, int widgetId) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putBoolean(NEEDINIT_PREFIX + ":" + widgetId, false).commit();
	}
	

	/**
	 * Key "widgetId:extNumber:intNumber", e.g. "5:2:1"; unlike ext flags, an unset int flag reads
	 * as true.
	 */
	public synchronized static Boolean getIntCheck(Context ctx, int widgetId, int extNumber, int intNumber) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(widgetId + ":" + extNumber + ":" + intNumber, true);
	}
	
	/**
	 * Stages only; the value is lost if clearPendingSettings runs before saveFromPendingSettings.
	 */
	public synchronized static void setExtCheck(int widgetId, int extNumber, boolean value) {
		pendingSettings.put(widgetId + ":" + extNumber, value);
	}
	
	public synchronized static void setIntCheck(int widgetId, int extNumber, int intNumber, boolean value) {
		pendingSettings.put(widgetId + ":" + extNumber + ":" + intNumber, value);
	}
	
	/**
	 * Stored under the bare widget id, e.g. "5", which cannot collide with the check keys because
	 * those contain ":".
	 */
	public synchronized static void setAccountType(Context ctx, int widgetId, int type) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putInt(Integer.toString(widgetId), type).commit();
	}
	
	public synchronized static void setTransparency(Context ctx, int widgetId, String transparency) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(TRANSPARENCY_PREFIX + widgetId, transparency).commit();
	}
	
	public synchronized static void setIsAutoupdate(Context ctx, int widgetId, boolean isAutoupdate) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putBoolean(AUTOUPDATE_PREFIX + widgetId, isAutoupdate).commit();
	}

	
	/**
	 * Unset means auto-update is on.
	 */
	public synchronized static Boolean getIsAutoupdate(Context ctx, int widgetId) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(AUTOUPDATE_PREFIX + widgetId, true);
	}
	
	/**
	 * Defaults to "0%" when no transparency was set.
	 */
	public synchronized static String getTransparency(Context ctx, int widgetId) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		return pref.getString(TRANSPARENCY_PREFIX + widgetId, "0%");
	}
	
	/**
	 * -1 when the widget has no stored type.
	 */
	public synchronized static int getAccountTypeByWidgetId(Context ctx, int widgetId) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		return pref.getInt(Integer.toString(widgetId), -1);
	}
	
	/**
	 * When Test.isTest is set, the Test token fields are returned and the stored value is not
	 * read; null otherwise if absent.
	 */
	public synchronized static String getToken(Context ctx, int accountType) {
		SharedPreferences pref = ctx.getSharedPreferences(EXT_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (accountType == AccountType.ACCOUNT_TYPE_GSM) {
			return Test.isTest ? Test.testTokenGsm : pref.getString(EXT_TOKEN_GSM_KEY, null);
		}
		else {
			return Test.isTest ? Test.testTokenFttb : pref.getString(EXT_TOKEN_FTTB_KEY, null);
		}
	}
	
	public synchronized static String getICC(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(EXT_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return pref.getString(EXT_ICC, null);
	}
	
	/**
	 * Unset reads as true.
	 */
	public synchronized static boolean getUssdInterceptor(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(EXT_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(EXT_USSD_INTERCEPTOR, true);
	}
	
	
	
	
	
	/**
	 * Same Test.isTest switch as getToken; any non-GSM type falls to the FTTB key.
	 */
	public synchronized static String getAccount(Context ctx, int accountType) {
		SharedPreferences pref = ctx.getSharedPreferences(EXT_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (accountType == AccountType.ACCOUNT_TYPE_GSM) {
			return Test.isTest ? Test.testAccountGsm : pref.getString(EXT_ACCOUNT_GSM_KEY, null);
		}
		else { // fttb
			return Test.isTest ? Test.testAccountFttb : pref.getString(EXT_ACCOUNT_FTTB_KEY, null);
		}
	}
	

	/**
	 * Does nothing when no locale is stored. Otherwise "ua" is checked before "ru",
	 * case-insensitively and as a substring, so "ua" or "UA_ru" both give uk_UA; anything else
	 * gives en_US. The new Configuration carries only the locale and is applied to this Context's
	 * resources.
	 */
	public static void setLocale(Context ctx) {
		String appLocale = ctx.getSharedPreferences(EXT_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(EXT_LOCALE_KEY, null);
		if (appLocale != null) {
			Configuration config = new Configuration();
			if (appLocale.toLowerCase().contains("ua")) {
				config.locale = new Locale("uk", "UA");
			}
			else if (appLocale.toLowerCase().contains("ru")) {
				config.locale = new Locale("ru", "RU");
			}
			else {
				config.locale = new Locale("en", "US");
			}
			ctx.getResources().updateConfiguration(config, null);
		}
	}
	
	/**
	 * Falls back to "ua" when unset, while setLocale leaves the configuration unchanged in that
	 * case.
	 */
	public static String getAppLocale(Context ctx) {
		return ctx.getSharedPreferences(EXT_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(EXT_LOCALE_KEY, "ua");
	}
	
	public synchronized static void setIsFirstUpdateSkip(Context ctx, int widgetId, boolean isFirstUpdateSkip) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putBoolean(SKIP_PREFIX + widgetId, isFirstUpdateSkip).commit();
	}

	/**
	 * Unset reads as true.
	 */
	public synchronized static Boolean getIsFirstUpdateSkip(Context ctx, int widgetId) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(SKIP_PREFIX + widgetId, true);
	}

	public synchronized static String getApiUrl(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(EXT_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return pref.getString(EXT_API_URL, null);
	}
	
	public synchronized static int getHomelessProp(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		return pref.getInt(HOMELESS_PROP, -1);
	}
	
	
	public synchronized static void setHomelessProp(Context ctx, int value) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putInt(HOMELESS_PROP, value).commit();
	}
	
	/**
	 * When unset, returns the current time, so a caller comparing against it sees zero elapsed
	 * time rather than a very old stamp.
	 */
	public synchronized static long getHomelessUpdateTime(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		return pref.getLong(HOMELESS_UPDATE_TIME, System.currentTimeMillis()); // по умолчанию текущее время
	}
	
	
	public synchronized static void setHomelessUpdateTime(Context ctx, long time) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putLong(HOMELESS_UPDATE_TIME, time).commit();
	}
	
	
	public synchronized static long getHomelessChecksum(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		return pref.getLong(HOMELESS_CHECKSUM, 0); // нулевой чексум
	}
	
	
	public synchronized static void setHomelessChecksum(Context ctx, long value) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putLong(HOMELESS_CHECKSUM, value).commit();
	}
	
	
	
	
	/**
	 * The list is ids each followed by ",", e.g. "3,11,". Prefixing "," lets the check match whole
	 * ids: adding 1 to "11," tests ",11," for ",1,", finds no match and appends to give "11,1,".
	 * An id already present is left as is.
	 */
	public synchronized static void addWidget2Update(Context ctx, Integer widgetId) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		 
		String sId = widgetId + ",";
		
		String oldList = pref.getString(WIDGETS_TO_UPDATE, "");
		// сравниваем целые номера, чтобы "1," не совпадал с "11,"
		if (!("," + oldList).contains("," + sId)) {
			String newList = oldList + sId;
			pref.edit().putString(WIDGETS_TO_UPDATE, newList).commit();
		}
	}
	
	
	/**
	 * Empty stored list gives a zero-length array. Otherwise split drops the trailing empty piece
	 * after the final comma, so "11,1," yields [11, 1] in insertion order.
	 */
	public synchronized static int[] getWidgets2Update(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		String oldList = pref.getString(WIDGETS_TO_UPDATE, "");
		
		int[] res;
		
		if (oldList.length() == 0) {
			res = new int[0];
		}
		else {
			String[] sWidgets = oldList.split(",");
			res = new int[sWidgets.length];
			
			for (int i = 0; i < sWidgets.length; i++) {
				// Throws NumberFormatException if the stored string holds anything other than
				// comma-terminated integers.
				res[i] = Integer.parseInt(sWidgets[i]);
			}
		}
		
		return res;
	}
	
	
	/**
	 * Removing 1 from "1,11,": ",1,11," becomes ",11," after replacing ",1," with ",", and
	 * substring(1) strips the added comma to leave "11,". Removing an id that is not listed
	 * rewrites the same string.
	 */
	public synchronized static void removeWidget2Update(Context ctx, Integer widgetId) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		
		String s = widgetId + ",";
		String oldList = pref.getString(WIDGETS_TO_UPDATE, "");
		// удаляем только целый номер, не задевая другие (например "11,")
		String newList = ("," + oldList).replace("," + s, ",").substring(1);
		pref.edit().putString(WIDGETS_TO_UPDATE, newList).commit();
	}
	
	
	/**
	 * Empties the list; getWidgets2Update then returns a zero-length array.
	 */
	public synchronized static void removeWidgets2Update(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(WIDGETS_TO_UPDATE, "").commit();
	}

}
