/*
 * Renders a home-screen balance widget from cached data and routes taps on it back into the same
 * provider. onUpdate, forceUpdate and the system update broadcast all end in updateWidgetById.
 * That method reads the stored token, the last successful balance and bonus JSON, and the
 * per-widget checkbox and transparency preferences from PrefHelper, draws the values as bitmaps
 * and attaches click PendingIntents. Those clicks return as broadcasts to the same concrete
 * provider, where onReceive opens the settings activity on a balance tab, starts an UpdateTask
 * refresh, or starts a login. Whether a widget is mobile or home internet is derived from its
 * initial layout, so every layout must map to the right account type.
 */
package com.telvodex.os.kswidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.telvodex.os.kswidget.mapping.Response;

import java.io.IOException;
import java.util.List;

/**
 * Concrete subclasses must supply getLayoutId; all rendering and click handling is shared static
 * code keyed by widget id.
 */
public abstract class CustomProvider extends AppWidgetProvider {
	
    public final static String TAG = CustomProvider.class.getName();
    
	// Intent extras keys
	public final static String EXTRAS_KEY_WIDGET_ID = CustomProvider.class
			.getPackage().getName() + ".widgetid";
	public final static String EXTRAS_KEY_IS_ACTIVITY = CustomProvider.class
			.getPackage().getName() + ".isactivity";
	/**
	 * Read only by the login action; when the extra is absent the receiver assumes a mobile (GSM)
	 * account.
	 */
	public final static String EXTRAS_KEY_IS_GSM = CustomProvider.class
			.getPackage().getName() + ".isgsm";

	/**
	 * Each clickable view gets its own action string, and onReceive tells the taps apart by these
	 * values, so renaming one requires changing both the intent builder and the receiver.
	 */
	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
	public static String ACTION_WIDGET_RECEIVER_ACT = "ActionReceiverWidgetAct";
	public static String ACTION_WIDGET_RECEIVER_ACT_MONEY = "ActionReceiverWidgetActMoney";
	public static String ACTION_WIDGET_RECEIVER_ACT_TIME = "ActionReceiverWidgetActTime";
	public static String ACTION_WIDGET_RECEIVER_ACT_SMS = "ActionReceiverWidgetActSms";
	public static String ACTION_WIDGET_RECEIVER_ACT_INET = "ActionReceiverWidgetActInet";
	public static String ACTION_WIDGET_RECEIVER_LOGIN = "ActionReceiverWidgetLogin";


	/**
	 * Redraws each widget from cached preferences only; no network request is made here.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		for (int i : appWidgetIds) {
			updateWidgetById(i, context);
		}
	}

	/**
	 * Removing the ids from the stored update list keeps forceUpdate from redrawing widgets that
	 * no longer exist.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

        for (int i : appWidgetIds) {
			PrefHelper.removeWidget2Update(context, i);
		}
	}

	/**
	 * Redraws every widget id that PrefHelper has recorded, using cached data only; an empty list
	 * returns without touching AppWidgetManager.
	 */
	public static void forceUpdate(Context context) {
		final int[] widgetIds = PrefHelper.getWidgets2Update(context);

		if (widgetIds.length == 0) {
			return;
		}

		for (int i : widgetIds) {
			updateWidgetById(i, context);
		}
	}

	/**
	 * super.onReceive runs first, so for ACTION_APPWIDGET_UPDATE the base class has already called
	 * onUpdate and redrawn the widgets before the branch below decides whether to fetch new data.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		String action = intent.getAction();
		// All six balance and update taps share this branch and are split by the isActivity extra:
		// the update button sends no such extra (false), so it refreshes, while the balance views
		// send true and open settings.
		if (ACTION_WIDGET_RECEIVER.equals(action) || ACTION_WIDGET_RECEIVER_ACT.equals(action)
                || ACTION_WIDGET_RECEIVER_ACT_MONEY.equals(action) || ACTION_WIDGET_RECEIVER_ACT_TIME.equals(action)
				|| ACTION_WIDGET_RECEIVER_ACT_SMS.equals(action) || ACTION_WIDGET_RECEIVER_ACT_INET.equals(action)) {
            // -1 means the extra was missing; such broadcasts are ignored in both sub-branches.
            int widgetId = intent.getIntExtra(EXTRAS_KEY_WIDGET_ID, -1);
            boolean isActivity = intent.getBooleanExtra(EXTRAS_KEY_IS_ACTIVITY, false);

			if (isActivity) {
				if (widgetId != -1) {
					Intent configIntent = new Intent(context, GsmSettingsActivity.class);

					// Balance shown in settings
					int tab = BalanceType.BALANCE_TYPE_MAIN;

					// At most one of these checks matches, so the tab defaults to MAIN for the
					// plain ACT action from bal_main; for example ACT_SMS yields BALANCE_TYPE_SMS.
					if (ACTION_WIDGET_RECEIVER_ACT_MONEY.equals(action)) {
						tab = BalanceType.BALANCE_TYPE_MONEY;
					}

					if (ACTION_WIDGET_RECEIVER_ACT_TIME.equals(action)) {
						tab = BalanceType.BALANCE_TYPE_TIME;
					}

					if (ACTION_WIDGET_RECEIVER_ACT_SMS.equals(action)) {
						tab = BalanceType.BALANCE_TYPE_SMS;
					}

					if (ACTION_WIDGET_RECEIVER_ACT_INET.equals(action)) {
						tab = BalanceType.BALANCE_TYPE_INET;
					}

					configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
					configIntent.putExtra("from_widget", true);
					configIntent.putExtra("balance_type", tab);
					// A receiver context has no activity task, so NEW_TASK is required to start an
					// activity from here; CLEAR_TOP reuses an existing settings screen instead of
					// stacking another one.
					configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					context.startActivity(configIntent);
				}
			} else {
				if (widgetId != -1) {
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					// A null info means the id is no longer bound to a widget, so no refresh is
					// started.
					AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
					if (info != null) {
						// The static flag on UpdateTask is set before the task is started, so the
						// value is in place when the task runs.
						UpdateTask.showMessage = true;

						// The widget id is passed twice, as the target and as the widget; the
						// update type tells UpdateTask that the user started it.
						new UpdateTask().allVersionsExecute(context, getAccountTypeByWidgetLayout(info.initialLayout),
							widgetId, widgetId, UpdateType.getUpdateModeByClassName(info.provider.getShortClassName()),
                                UpdateType.FROM_WIDGET_MANUAL);
					}
				}
			}
		} else if (action.equals(ACTION_WIDGET_RECEIVER_LOGIN)) {
			// Defaults to true, matching the mobile account type when the extra is missing.
			boolean isGsm = intent.getBooleanExtra(EXTRAS_KEY_IS_GSM, true);
			int widgetId = intent.getIntExtra(EXTRAS_KEY_WIDGET_ID, -1);
			if (widgetId != -1) {
                // With a stored token for that account type, the tap opens settings; without one
                // it launches an external login activity in a new task.
                if (PrefHelper.getToken(context, isGsm ? AccountType.ACCOUNT_TYPE_GSM : AccountType.ACCOUNT_TYPE_FTTB) != null) {
                    Intent configIntent = new Intent(context, GsmSettingsActivity.class);
                    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    configIntent.putExtra("from_widget", true);
                    configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    context.startActivity(configIntent);
                } else {
                    Intent intLogin = new Intent();
                    intLogin.setComponent(new ComponentName("com.ixrorex.b2b", "com.ixrorex.b2b.widgets.CredentialsExtracting"));
                    intLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle b = new Bundle();
                    // The login flag is chosen from this provider instance's own class through
                    // getAccountType, not from the isGsm extra read above.
                    if (getAccountType() == AccountType.ACCOUNT_TYPE_GSM) {
                        b.putString("GSM_INIT", "yeah!");
                    } else {
                        b.putString("FTTB_INIT", "again!");
                    }

                    intLogin.putExtras(b);
                    context.startActivity(intLogin);
                }
            }
		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			// A missing id array ends here silently, and an empty one returns before any
			// AppWidgetManager lookup.
			int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

            if (appWidgetIds != null) {
                if (appWidgetIds.length == 0) { return; }

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                for (int i : appWidgetIds) {
                    AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(i);

                    // The first system update after a widget is placed only redraws it and clears
                    // the flag; later updates fetch new data when auto-update is on, and otherwise
                    // just redraw.
                    if (PrefHelper.getIsFirstUpdateSkip(context, i)) {
                        PrefHelper.setIsFirstUpdateSkip(context, i, false);
                        updateWidgetById(i, context);
                    } else if (PrefHelper.getIsAutoupdate(context, i)) {
                        // Catches any failure for this id, including a null info when the widget
                        // was removed, so one bad id is logged and the loop continues with the
                        // rest.
                        try {
                            new UpdateTask().allVersionsExecute(context, getAccountTypeByWidgetLayout(info.initialLayout), i,
                                    i, UpdateType.getUpdateModeByClassName(info.provider.getShortClassName()), UpdateType.FROM_WIDGET_AUTO);
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }
                    } else {
                        updateWidgetById(i, context);
                    }
                }
            }
		}
	}

	public abstract int getLayoutId();

	/**
	 * The two 1x1 layouts get the short update-time form; every other layout gets the full form.
	 */
	public static Spanned formatUpdateDateForLayout(Long date, Context context, int layoutId) {
        if (layoutId != R.layout.gsm_1x1 && layoutId != R.layout.fttb_1x1) {
            return FormatHelper.getUpdateTime(date, context);
        }

        return FormatHelper.getUpdateTimeShort(date);
    }

    // 0 - mobile (GSM), 1 - home internet (FTTB)
    public static int getAccountTypeByWidgetLayout(int widgetLayout) {
        // Only the two fttb layouts map to home internet; every other layout id, including unknown
        // ones, falls back to GSM.
        return (widgetLayout == R.layout.fttb_1x1 || widgetLayout == R.layout.fttb_4x1) ? AccountType.ACCOUNT_TYPE_FTTB : AccountType.ACCOUNT_TYPE_GSM;
    }

    /**
     * Instance-based counterpart of getAccountTypeByWidgetLayout, deciding by the concrete
     * provider class instead of by layout.
     */
    public int getAccountType() {
        return (this instanceof Fttb1x1 || this instanceof Fttb4x1) ? AccountType.ACCOUNT_TYPE_FTTB : AccountType.ACCOUNT_TYPE_GSM;
    }

	/**
	 * Sums column 1 of each row whose per-widget checkbox at that row's index is set. The index
	 * advances on every row, checked or not, so it always equals the list position. Example: rows
	 * [a,10] and [b,5.5] with only index 1 checked give 5.5. A null list gives 0.0; a value that
	 * is not numeric throws NumberFormatException.
	 */
	public static Double calculateInternal(List<List<String>> detailsList, Context context, int widgetId, int internetType) {
		Double ret = 0.0;
		int i = 0;

		if (detailsList != null) {
			for (List<String> row : detailsList) {
				if (PrefHelper.getIntCheck(context, widgetId, internetType, i++)) {
					ret += Double.parseDouble(row.get(1));
				}
			}
		}

		return ret;
	}

	/**
	 * GONE removes the view from layout entirely, unlike INVISIBLE, so the remaining balance items
	 * close up.
	 */
	public static int getVisibilityByBoolean(boolean bVis) {
		return bVis ? View.VISIBLE : View.GONE;
	}

	/**
	 * Plain redraw that shows the update button rather than the progress view.
	 */
	public static void updateWidgetById(int widgetId, Context context) {
		updateWidgetById(widgetId, context, false);
	}

    /**
     * Truncates toward zero to two decimals before comparing. Example: 6.009 gives 600.9, then
     * 600, then 6.00, which is not greater than 6, so false; 6.01 gives 601, which is 6.01, so
     * true.
     */
    public static boolean needToSmall(double ret) {
        Double dRet = ((int)(ret * 100))/100.00;
        return dRet > 6.00;
    }

    /**
     * Returns 0 for an empty array; every element must be non-null because getWidth is called on
     * each.
     */
    public static int findMaxWidth(Bitmap[] bitmaps) {
        int maxWidth = 0;
        for (Bitmap tmp : bitmaps) {
            if (maxWidth < tmp.getWidth()) {
                maxWidth = tmp.getWidth();
            }
        }
        return maxWidth;
    }

	/**
	 * Builds a fresh RemoteViews for the widget and replaces its whole content with
	 * updateAppWidget; withProgress swaps the update button for the progress view.
	 */
	public static void updateWidgetById(int widgetId, Context context, boolean withProgress) {
		// Runs before any date or label text is produced for this widget.
		PrefHelper.setLocale(context);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);

		// An id with no provider info produces no update at all.
		if (info != null) {
			RemoteViews views = new RemoteViews(context.getPackageName(), info.initialLayout);

            int type = getAccountTypeByWidgetLayout(info.initialLayout);

			// Balance data is drawn only after at least one successful fetch and while a token is
			// stored; otherwise the views keep the layout's defaults.
			if (PrefHelper.getSuccessTime(context, type) > 0 && PrefHelper.getToken(context, type) != null) {
				int textColor;
				// Text turns black when the scheduled next update time has passed or a non-zero
				// error code is stored, and stays white otherwise.
				if (System.currentTimeMillis() > PrefHelper.getNextUpdateTime(context, type) || PrefHelper.getError(context, type) != 0) {
					textColor = context.getResources().getColor(R.color.black_text);
				} else {
					textColor = context.getResources().getColor(R.color.white);
				}

				// Generate image for "update time" text
				Bitmap img = ImageGenerator.convertToImgPlane(context,
                        formatUpdateDateForLayout(PrefHelper.getSuccessTime(context, type), context, appWidgetManager.getAppWidgetInfo(widgetId).initialLayout).toString(),
						textColor);

				views.setImageViewBitmap(R.id.update_time, img);

                Response lastSuccessBalance;
				try {
					// Both cached responses must parse; an IOException is rethrown unchecked and
					// aborts this redraw.
					lastSuccessBalance = JsonHelper.toObject(PrefHelper.getLastSuccessBalance(context, type), Response.class);
					Response lastSuccessBonuses = JsonHelper.toObject(PrefHelper.getLastSuccessBonuses(context, type), Response.class);

                    if (type == AccountType.ACCOUNT_TYPE_FTTB) {
                        Bitmap balanceMain1x1 = null;
                        Bitmap bonus1x1 = null;
                        int maxWidth;
                        int bal_main_align;
                        int bonus_align;

                        // The home-internet balance is parsed from its string as a double, while
                        // the bonus string is passed straight to the image formatter.
                        balanceMain1x1 = FormatHelper.doubleToMoneyImg(Double.parseDouble(lastSuccessBalance.value.balance), context, info.initialLayout, false, false);

                        bonus1x1 = FormatHelper.stringToBonusImg(lastSuccessBonuses.value.BON_BALANCE, context, info.initialLayout, false);

                        // extendTo receives the widest bitmap width for both images, with
                        // alignment code 1 on fttb_1x1 and 0 on other layouts.
                        maxWidth = findMaxWidth(new Bitmap[]{balanceMain1x1, bonus1x1});

                        bonus_align = bal_main_align = 0;
                        if (info.initialLayout == R.layout.fttb_1x1) {
                            bal_main_align = 1;
                            bonus_align = 1;
                        }

                        views.setImageViewBitmap(R.id.bal_main, ImageGenerator.extendTo(balanceMain1x1, maxWidth,bal_main_align));
                        views.setImageViewBitmap(R.id.bal_bonus, ImageGenerator.extendTo(bonus1x1, maxWidth, bonus_align));
                    } else {
                        Double minutes1x1 = 0.00;
                        Double mb1x1 = 0.00;
                        Double sms1x1 = 0.00;
                        Double bonus1x1 = 0.00;
                        Bitmap balanceMainImg = null;
                        Bitmap minutes1x1Img = null;
                        Bitmap sms1x1Img = null;
                        Bitmap mb1x1Img = null;
                        Bitmap bonus1x1Img = null;
                        int maxWidth;
                        int bal_main_align;
                        int bonus_align;

                        // Each bonus total counts only the detail rows checked for this widget
                        // under the matching balance type.
                        bonus1x1 =  calculateInternal(lastSuccessBonuses.value.DETAILS_MONEY, context, widgetId, BalanceType.BALANCE_TYPE_MONEY);
                        minutes1x1 = calculateInternal(lastSuccessBonuses.value.DETAILS_TIME, context, widgetId, BalanceType.BALANCE_TYPE_TIME);
                        sms1x1 = calculateInternal(lastSuccessBonuses.value.DETAILS_SMSMMS, context, widgetId, BalanceType.BALANCE_TYPE_SMS);
                        mb1x1 = calculateInternal(lastSuccessBonuses.value.DETAILS_INET, context, widgetId, BalanceType.BALANCE_TYPE_INET);

                        balanceMainImg = FormatHelper.doubleToMoneyImg(Double.parseDouble(lastSuccessBalance.value.balance), context, info.initialLayout, false, false);

                        minutes1x1Img = FormatHelper.doubleToTimeImg(minutes1x1, context, info.initialLayout, false);

                        sms1x1Img = FormatHelper.doubleToSmsImg(sms1x1, context, info.initialLayout, false);

                        mb1x1Img = FormatHelper.doubleToInetImg(mb1x1, context, info.initialLayout, false);

                        // Bonus money uses the same formatter as the main balance, but with the
                        // third flag set to true.
                        bonus1x1Img = FormatHelper.doubleToMoneyImg(bonus1x1, context, info.initialLayout, true, false);

                        maxWidth = findMaxWidth(new Bitmap[]{balanceMainImg, minutes1x1Img, sms1x1Img, mb1x1Img, bonus1x1Img});

                            // Alignment codes by layout: gsm_4x1 keeps both at 0, gsm_3x2 sets
                            // main to 1 and the rest to 0, and any other GSM layout sets both to
                            // 1.
                            bal_main_align = 0;
                            bonus_align = 0;
                            if       (info.initialLayout != R.layout.gsm_4x1) {
                                if       (info.initialLayout == R.layout.gsm_3x2) {
                                    bonus_align = 0;
                                }else {
                                    bonus_align = 1;
                                }
                                bal_main_align = 1;
                            }

                        views.setImageViewBitmap(R.id.bal_main, ImageGenerator.extendTo(balanceMainImg, maxWidth, bal_main_align));
                        views.setImageViewBitmap(R.id.bal_bonus, ImageGenerator.extendTo(bonus1x1Img, maxWidth, bonus_align));
                        // Minutes, SMS and data reuse the bonus alignment code and the shared
                        // maximum width.
                        views.setImageViewBitmap(R.id.bal_minutes, ImageGenerator.extendTo(minutes1x1Img, maxWidth, bonus_align));
                        views.setImageViewBitmap(R.id.bal_sms, ImageGenerator.extendTo(sms1x1Img, maxWidth, bonus_align));
                        views.setImageViewBitmap(R.id.bal_mb, ImageGenerator.extendTo(mb1x1Img, maxWidth, bonus_align));
                    }

					// Account text
					String account = "";
                    // Home-internet accounts show a localized prefix plus the account value;
                    // mobile accounts show the value formatted as a phone number.
                    if (type == AccountType.ACCOUNT_TYPE_FTTB) {
                        account = context.getString(R.string.fttb_acc_prefix) + " " + PrefHelper.getAccount(context, type);
                    } else {
                        account = FormatHelper.toPhone(PrefHelper.getAccount(context, type));
                    }

					// Only wide layouts show the account
			 		if (info.initialLayout == R.layout.gsm_4x1
							|| info.initialLayout == R.layout.gsm_3x2
                            || info.initialLayout == R.layout.fttb_4x1) {
						img = ImageGenerator.convertToImgPlane(context,
								account, context.getResources().getColor(R.color.white));

						views.setImageViewBitmap(R.id.account, img);
					}

                    // The logo switches to the regional variant whenever exp_date_regionalized is
                    // present; reg_icon is set INVISIBLE in both cases.
                    if (type == AccountType.ACCOUNT_TYPE_GSM) {
                        if (lastSuccessBalance.value.exp_date_regionalized != null) {
                            views.setViewVisibility(R.id.reg_icon, View.INVISIBLE);
                            views.setImageViewResource(R.id.star_image, R.drawable.gsm_logo_regional);
                        } else {
                            views.setViewVisibility(R.id.reg_icon, View.INVISIBLE);
                            views.setImageViewResource(R.id.star_image, R.drawable.gsm_logo);
                        }
                    }

					// Each item's visibility follows its per-widget checkbox; minutes, SMS and
					// data are toggled only for mobile accounts.
					views.setViewVisibility(R.id.bal_main, getVisibilityByBoolean(PrefHelper.getExtCheck(context, widgetId, BalanceType.BALANCE_TYPE_MAIN)));
					views.setViewVisibility(R.id.bal_bonus, getVisibilityByBoolean(PrefHelper.getExtCheck(context, widgetId, BalanceType.BALANCE_TYPE_MONEY)));

                    if (type == AccountType.ACCOUNT_TYPE_GSM) {
                        views.setViewVisibility(R.id.bal_minutes, getVisibilityByBoolean(PrefHelper.getExtCheck(context, widgetId, BalanceType.BALANCE_TYPE_TIME)));
                        views.setViewVisibility(R.id.bal_sms, getVisibilityByBoolean(PrefHelper.getExtCheck(context, widgetId, BalanceType.BALANCE_TYPE_SMS)));
                        views.setViewVisibility(R.id.bal_mb, getVisibilityByBoolean(PrefHelper.getExtCheck(context, widgetId, BalanceType.BALANCE_TYPE_INET)));
                    }

					// prev ends up as the separator of the last enabled item in the order data,
					// SMS, minutes, bonus. Example: data and SMS checked, minutes and bonus not,
					// gives prev = split_sms; on gsm_3x2 that separator is then hidden, while
					// gsm_4x1 hides split_bonus instead.
					if (info.initialLayout == R.layout.gsm_4x1 ||
							info.initialLayout == R.layout.gsm_3x2) {
						int prev = 0;

						if (PrefHelper.getExtCheck(context, widgetId, BalanceType.BALANCE_TYPE_INET)) {
							prev = R.id.split_mb;
							views.setViewVisibility(R.id.split_mb, View.VISIBLE);
						} else {
							views.setViewVisibility(R.id.split_mb, View.GONE);
						}
						if (PrefHelper.getExtCheck(context, widgetId, BalanceType.BALANCE_TYPE_SMS)) {
							prev = R.id.split_sms;
							views.setViewVisibility(R.id.split_sms, View.VISIBLE);
						} else {
							views.setViewVisibility(R.id.split_sms, View.GONE);
						}
						if (PrefHelper.getExtCheck(context, widgetId, BalanceType.BALANCE_TYPE_TIME)) {
							prev = R.id.split_minutes;
							views.setViewVisibility(R.id.split_minutes, View.VISIBLE);
						} else {
							views.setViewVisibility(R.id.split_minutes, View.GONE);
						}
						if (PrefHelper.getExtCheck(context, widgetId, BalanceType.BALANCE_TYPE_MONEY)) {
							prev = R.id.split_bonus;
							if (info.initialLayout == R.layout.gsm_4x1) {
								views.setViewVisibility(R.id.split_bonus, View.VISIBLE);
							}
						} else {
							if (info.initialLayout == R.layout.gsm_4x1) {
								views.setViewVisibility(R.id.split_bonus, View.GONE);
							} else {
								views.setViewVisibility(prev, View.GONE);
							}
						}

                        // On gsm_4x1 with the main balance unchecked, the separator recorded in
                        // prev is hidden as well.
                        if (info.initialLayout == R.layout.gsm_4x1 && !PrefHelper.getExtCheck(context, widgetId, BalanceType.BALANCE_TYPE_MAIN)) {
                            views.setViewVisibility(prev, View.GONE);
                        }
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}

			// Applied on every redraw, whether or not balance data was drawn.
			int drawableId = getBackgroundDrawableId(context, widgetId, type);

			if (drawableId != -1) {
				views.setImageViewResource(R.id.bkg_layout, drawableId);
			}

			// Without a token the update schedule is reset and the login panel with a localized
			// service label replaces the main panel.
			if (PrefHelper.getToken(context, type) == null) {
				PrefHelper.resetUpdateTime(context, type);

				views.setViewVisibility(R.id.main_layout, View.GONE);
				views.setViewVisibility(R.id.login_layout, View.VISIBLE);
				views.setViewVisibility(R.id.reg_icon, View.INVISIBLE);

                String serviceName = context.getResources().getString(type == AccountType.ACCOUNT_TYPE_GSM ? R.string.mobile_service : R.string.home_internet);

				Bitmap img = ImageGenerator.convertToImg(context, serviceName, 1, false, false);
				views.setImageViewBitmap(R.id.service_label, img);
			} else if (withProgress) {
				views.setViewVisibility(R.id.progress_view, View.VISIBLE);
				views.setViewVisibility(R.id.update_button, View.GONE);
				views.setViewVisibility(R.id.main_layout, View.VISIBLE);
				views.setViewVisibility(R.id.login_layout, View.GONE);
			} else {
				views.setViewVisibility(R.id.update_button, View.VISIBLE);
				views.setViewVisibility(R.id.progress_view, View.GONE);
				views.setViewVisibility(R.id.main_layout, View.VISIBLE);
				views.setViewVisibility(R.id.login_layout, View.GONE);
			}

			// Click listeners
			Intent intent = null;
			// The intent targets the concrete provider class named in the widget info, so the tap
			// comes back to the same subclass's onReceive.
			try {
				intent = new Intent(context,
						Class.forName(appWidgetManager.getAppWidgetInfo(widgetId).provider.getClassName()));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			// No isActivity extra is added, so onReceive treats this tap as a manual refresh.
			intent.setAction(ACTION_WIDGET_RECEIVER);
			intent.putExtra(EXTRAS_KEY_WIDGET_ID, widgetId);
			// Every PendingIntent here uses the widget id as request code, which keeps widgets
			// apart; within one widget the differing actions keep them distinct, and
			// FLAG_UPDATE_CURRENT refreshes their extras.
			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(
					context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.update_button, actionPendingIntent);

			try {
				intent = new Intent(context,
						Class.forName(appWidgetManager.getAppWidgetInfo(widgetId).provider.getClassName()));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			// The plain ACT action leaves the settings tab at MAIN in onReceive.
			intent.setAction(ACTION_WIDGET_RECEIVER_ACT);
			intent.putExtra(EXTRAS_KEY_WIDGET_ID, widgetId);
			intent.putExtra(EXTRAS_KEY_IS_ACTIVITY, true);
			PendingIntent actionPendingIntent1 = PendingIntent.getBroadcast(
					context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.bal_main, actionPendingIntent1);

			try {
				intent = new Intent(context,
						Class.forName(appWidgetManager.getAppWidgetInfo(widgetId).provider.getClassName()));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			intent.setAction(ACTION_WIDGET_RECEIVER_ACT_MONEY);
			intent.putExtra(EXTRAS_KEY_WIDGET_ID, widgetId);
			intent.putExtra(EXTRAS_KEY_IS_ACTIVITY, true);
			PendingIntent actionPendingIntent2 = PendingIntent.getBroadcast(
					context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.bal_bonus, actionPendingIntent2);

			try {
				intent = new Intent(context,
						Class.forName(appWidgetManager.getAppWidgetInfo(widgetId).provider.getClassName()));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			intent.setAction(ACTION_WIDGET_RECEIVER_ACT_TIME);
			intent.putExtra(EXTRAS_KEY_WIDGET_ID, widgetId);
			intent.putExtra(EXTRAS_KEY_IS_ACTIVITY, true);
			PendingIntent actionPendingIntent3 = PendingIntent.getBroadcast(
					context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.bal_minutes, actionPendingIntent3);

			try {
				intent = new Intent(context,
						Class.forName(appWidgetManager.getAppWidgetInfo(widgetId).provider.getClassName()));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			intent.setAction(ACTION_WIDGET_RECEIVER_ACT_SMS);
			intent.putExtra(EXTRAS_KEY_WIDGET_ID, widgetId);
			intent.putExtra(EXTRAS_KEY_IS_ACTIVITY, true);
			PendingIntent actionPendingIntent4 = PendingIntent.getBroadcast(
					context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.bal_sms, actionPendingIntent4);

			try {
				intent = new Intent(context,
						Class.forName(appWidgetManager.getAppWidgetInfo(widgetId).provider.getClassName()));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			intent.setAction(ACTION_WIDGET_RECEIVER_ACT_INET);
			intent.putExtra(EXTRAS_KEY_WIDGET_ID, widgetId);
			intent.putExtra(EXTRAS_KEY_IS_ACTIVITY, true);
			PendingIntent actionPendingIntent5 = PendingIntent.getBroadcast(
					context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.bal_mb, actionPendingIntent5);

			try {
				intent = new Intent(context,
						Class.forName(appWidgetManager.getAppWidgetInfo(widgetId).provider.getClassName()));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			// The login tap carries the account type as a boolean so the receiver can check the
			// matching token.
			intent.setAction(ACTION_WIDGET_RECEIVER_LOGIN);
            intent.putExtra(EXTRAS_KEY_WIDGET_ID, widgetId);
			intent.putExtra(EXTRAS_KEY_IS_GSM, type == AccountType.ACCOUNT_TYPE_GSM);
			PendingIntent actionPendingIntent6 = PendingIntent.getBroadcast(
					context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.login_button, actionPendingIntent6);

        // Pushes the completed views, replacing whatever the widget showed before.
        appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	/**
	 * Maps the stored transparency text to a background shape; both account types use the same
	 * mapping, and any unrecognised value falls back to bkg_shape_0, so this never returns -1. The
	 * stored value must be non-null because equals is called on it.
	 */
	public static int getBackgroundDrawableId(Context context, int widgetId, int type) {
		String transparency = PrefHelper.getTransparency(context, widgetId);
		int drawableId = -1;

        if (type == AccountType.ACCOUNT_TYPE_GSM) {
            if (transparency.equals("75%")) {
                drawableId = R.drawable.bkg_shape_75;
            } else if (transparency.equals("50%")) {
                drawableId = R.drawable.bkg_shape_50;
            } else if (transparency.equals("25%")) {
                drawableId = R.drawable.bkg_shape_25;
            } else {
                drawableId = R.drawable.bkg_shape_0;
            }
        } else {
            if (transparency.equals("75%")) {
                drawableId = R.drawable.bkg_shape_75;
            } else if (transparency.equals("50%")) {
                drawableId = R.drawable.bkg_shape_50;
            } else if (transparency.equals("25%")) {
                drawableId = R.drawable.bkg_shape_25;
            } else {
                drawableId = R.drawable.bkg_shape_0;
            }
        }
		return drawableId;
	}
}
