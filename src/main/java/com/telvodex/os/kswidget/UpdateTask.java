/*
 * Refreshes one account's balance, bonuses, tariff and auto-update interval for either a
 * GsmSettingsActivity or a home-screen widget id. doInBackground starts a busy state on the
 * caller's thread. A worker thread then either skips the request or fetches one batch response,
 * checks each section's error code, and stores the data or the error through PrefHelper. The
 * outcome is posted back through the handler to onPostExecute.
 */
package com.telvodex.os.kswidget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.telvodex.os.kswidget.mapping.Response;
import com.telvodex.os.kswidget.mapping.SimpleResponse;

public class UpdateTask {

	public static final String TAG = UpdateTask.class.getName();
	/**
	 * Static and shared by all tasks; when set, the next widget result toasts its error, then it
	 * is cleared.
	 */
	public static boolean showMessage = false;

	/**
	 * Bound to the thread that called doInBackground, which therefore needs a Looper; the worker
	 * posts every result through it.
	 */
	Handler handler;
	Object toUpdate;
	Context context;
	String widgetType;
	int accountType;
	int widgetId;
	int updateType;

	/**
	 * Runs on the caller's thread. params must be, in order: Context, Integer account type, target
	 * (Activity or Integer widget id), Integer widget id, String widget type, Integer update type.
	 */
	protected void doInBackground(Object... params) {
		handler = new Handler();
		context = (Context) params[0];
		accountType = (Integer) params[1];
		toUpdate = params[2];
		widgetId = (Integer) params[3];
		widgetType = (String) params[4];
		updateType = (Integer) params[5];
		if (toUpdate instanceof Activity) {
			((GsmSettingsActivity) toUpdate).runOnUiThread(new Runnable() {
				public void run() {
					((GsmSettingsActivity) toUpdate).startAnimation();
				}
			});
		} else {
			CustomProvider.updateWidgetById((Integer) toUpdate, context, true);
		}

		new Thread() {

			@Override
			public void run() {
				final String token = PrefHelper.getToken(context, accountType);
				String balance = null;
				String bonuses = null;
				String tariff = null;
				String nextUpdateTimeText = null;
				long successTime = PrefHelper.getSuccessTime(context, accountType);
				// A successful update happened less than 15 seconds ago: skip the request
				if (System.currentTimeMillis() - successTime < 15000 && System.currentTimeMillis() > successTime) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.post(new Runnable() {
						public void run() {
							onPostExecute(0);
						}
					});
					return;

				} else if (PrefHelper.getNextUpdateTime(context, accountType) > System.currentTimeMillis()
						&& updateType == UpdateType.FROM_WIDGET_AUTO && successTime < System.currentTimeMillis()) {
					// An automatic widget refresh before the stored next-update time also reports
					// success without a request.
					handler.post(new Runnable() {
						public void run() {
							onPostExecute(0);
						}
					});
					return;
				}
				int errorCode = 0;
				SimpleResponse autoUpdateResponse = null;
				try {

					// One call returns all four sections; each parseBatch result that stays null
					// later forces error -1.
					String batchResult = ServiceHelper.getInstance(PrefHelper.getApiUrl(context)).getAllData(token,
							PrefHelper.getAppLocale(context), widgetType, Integer.toString(updateType));

					if (batchResult != null) {
						balance = ServiceHelper.parseBatch("getBalance", batchResult);
						bonuses = ServiceHelper.parseBatch("getBonuses", batchResult);
						tariff = ServiceHelper.parseBatch("getTariff", batchResult);
						nextUpdateTimeText = ServiceHelper.parseBatch("getAutoUpdateTime", batchResult);
					}
					// Parse failure here is ignored, leaving errorCode 0 so the per-section checks
					// decide.
					try {
						Response fullResponse = JsonHelper.toObject(batchResult, Response.class);
						errorCode = fullResponse.errorCode;
					} catch (Exception e) {

					}

					// Sections are checked in order, and the first nonzero code wins because each
					// later check needs errorCode == 0.
					if (balance != null && errorCode == 0) {
						Response balanceResponse = JsonHelper.toObject(balance, Response.class);
						errorCode = balanceResponse.errorCode;
					}
					if (bonuses != null && errorCode == 0) {
						Response bonusesResponse = JsonHelper.toObject(bonuses, Response.class);
						errorCode = bonusesResponse.errorCode;
					}
					if (tariff != null && errorCode == 0) {
						SimpleResponse tariffResponse = JsonHelper.toObject(tariff, SimpleResponse.class);
						errorCode = tariffResponse.errorCode;
					}
					if (nextUpdateTimeText != null && errorCode == 0) {
						autoUpdateResponse = JsonHelper.toObject(nextUpdateTimeText, SimpleResponse.class);
						errorCode = autoUpdateResponse.errorCode;
					}
					// Every section reported 0 but one is absent, so report generic error -1, as
					// any exception does.
					if (errorCode == 0 && (balance == null || bonuses == null || tariff == null || nextUpdateTimeText == null)) {
						errorCode = -1;
					}
				} catch (Exception e) {
					errorCode = -1;
				}

				if (errorCode == 0) {
					// The server value is in minutes, e.g. "30" gives 30*60*1000 = 1,800,000 ms
					// from now; a value that is not a number sets no wait.
					long nextUpdateTime = System.currentTimeMillis();
					try {
						// autoUpdateResponse is non-null here because errorCode 0 requires
						// nextUpdateTimeText; a null value makes parseLong throw
						// NumberFormatException.
						nextUpdateTime += Long.parseLong(autoUpdateResponse.value)*60l * 1000;
					} catch (NumberFormatException e) {
					}
					PrefHelper.saveSuccess(balance, bonuses, tariff, nextUpdateTime, context, accountType);
				} else {
					PrefHelper.setError(context, errorCode, accountType);
				}
				final Integer innerError = errorCode;
				handler.post(new Runnable() {
					public void run() {
						// A non-Activity context without a token gets no onPostExecute call.
						if (context instanceof Activity || token != null) {
							onPostExecute(innerError);
						}
					}
				});
			}

		}.start();
	}

	/**
	 * Runs on the handler's thread; widgets are redrawn on success and error alike.
	 */
	protected void onPostExecute(Integer errorCode) {
		if (toUpdate instanceof Activity) {
			((GsmSettingsActivity) toUpdate).stopAnimation();
			if (errorCode == 0) {
				((GsmSettingsActivity) toUpdate).initFromPref();
			} else {
				((GsmSettingsActivity) toUpdate).showError(errorCode);

			}
		} else {
			if (errorCode == 0) {
				CustomProvider.updateWidgetById((Integer) toUpdate, context);
			} else {
				CustomProvider.updateWidgetById((Integer) toUpdate, context);
				if (showMessage) {
					Toast.makeText(context, ErrorHelper.getErrorMessageByCode(errorCode, context), Toast.LENGTH_SHORT).show();
				}
			}
			showMessage = false;
		}

	}

	protected void onCancelled(String s) {

	}

	/**
	 * Calls doInBackground synchronously on the current thread.
	 */
	public void allVersionsExecute(Object... params) {
		doInBackground(params);
	}

}
