/*
 * Settings screen for one home-screen balance widget, for either a GSM or an FTTB account.
 * onCreate reads the widget id and an optional tapped balance type from the intent. It then
 * derives the account type from the widget's initial layout and picks the matching layout. Each
 * onResume binds the views and shows cached balances. It then starts an update, or asks the user
 * to log in through another app when no token is stored. Transparency and auto-update choices are
 * kept in pending fields until Save writes them. onPause ends the whole process unless a login or
 * app launch set toLogin first.
 */
package com.telvodex.os.kswidget;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.telvodex.os.kswidget.mapping.Response;
import com.telvodex.os.kswidget.mapping.SimpleResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GsmSettingsActivity extends TrackedActivity {
	public static final String TAG = GsmSettingsActivity.class.getName();
	/**
	 * Intent extra keys read in onCreate; BALANCE_TYPE is read only when IS_FROM_WIDGET is true.
	 */
	public static final String IS_FROM_WIDGET = "from_widget";
	public static final String BALANCE_TYPE = "balance_type";
	
	ImageButton appButton;
	
	ImageButton updateButton;
	
	SettingsButton mainBalance;
	SettingsButton moneyBalance;
	SettingsButton timeBalance; 
	SettingsButton smsBalance;
	SettingsButton inetBalance;
	
	TextView addProfile;
	TextView updateTime;
	TextView transparency;
	TextView autoUpdate;
	LinearLayout transparencyPrs;
	LinearLayout autoUpdatePrs;
	
	/**
	 * Derived from the widget layout in onCreate; selects which stored token, account number,
	 * balances and errors are used.
	 */
	int accountType;
	
	public int getAccountType() {
		return accountType;
	}

	Button saveButton;
	
	Animation updateAnimation;
	
	public boolean isMessageShowed=false;
	
	
	
	/**
	 * Stays -1 only when the intent has no extras; extras without an id give INVALID_APPWIDGET_ID
	 * instead. Save and back act only when the id is not -1.
	 */
	int mAppWidgetId = -1;
	AppWidgetProviderInfo info;
	
	
	int widgetLayoutId;
	
	/**
	 * Set just before starting another app's activity, so the next onPause keeps the process alive
	 * instead of exiting.
	 */
	boolean toLogin = false;
	boolean isFromWidget = false;
	int balanceType = -1;
	
	/**
	 * True from the end of onResume until onPause; showError shows dialogs only while it is true.
	 */
	boolean isActive = false;
	
	boolean isSaved = false; 
	
	/**
	 * Pending values: reloaded from preferences on each resume, changed through the public
	 * setters, and written only by the save button.
	 */
	private String transparencyNew;
	private boolean isAutoUpdateNew;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);

			isFromWidget = extras.getBoolean(IS_FROM_WIDGET, false);
			
			// A tapped balance type is kept only when opened from the widget; -1 means none, so no
			// analytics event is sent and no button is expanded.
			if (isFromWidget)
				balanceType = extras.getInt(BALANCE_TYPE, -1);
		}

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

		info = appWidgetManager.getAppWidgetInfo(mAppWidgetId);
		// getAppWidgetInfo returns null for an unknown id, so info.initialLayout throws and
		// finish() is called. The rest of onCreate still runs, with accountType at its default.
		try{accountType=CustomProvider.getAccountTypeByWidgetLayout(info.initialLayout);}catch(Exception e){finish();}
		String token = getToken();
		
		if (token == null)
			isFromWidget = false;
		
		// GSM gets gsm_settings; every other account type gets fttb_settings.
		if(accountType==AccountType.ACCOUNT_TYPE_GSM)
			setContentView(R.layout.gsm_settings);
		else
			setContentView(R.layout.fttb_settings);
	}
	
	/**
	 * Walks the view tree recursively. Each leaf TextView, including buttons, gets a font loaded
	 * from assets: one font for the save button, another for everything else. Subpixel rendering
	 * is added to the existing paint flags. Any exception, such as a missing asset, is swallowed
	 * and the default fonts stay.
	 */
	private void overrideFonts(final Context context, final View v) {
	    try {
	        if (v instanceof ViewGroup) {
	            ViewGroup vg = (ViewGroup) v;
	            for (int i = 0; i < vg.getChildCount(); i++) {
	                View child = vg.getChildAt(i);
	                overrideFonts(context, child);
	            }
	        } else
	            if (v instanceof TextView) {
	            	if (v.getId()==R.id.save_btn)
	            		((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "www/fonts/2CDFD3_6_0.ttf"));
	            	else
	            		((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "www/fonts/2CDFD3_2_0.ttf"));
	            	((TextView) v).setPaintFlags(((TextView) v).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	        }
	    } catch (Exception e) {
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume(); 
		
		// Runs on every resume against the content view that onCreate set.
		overrideFonts(this,getWindow().getDecorView().findViewById(android.R.id.content));
		
		checkNSetOrientation();
		
		PrefHelper.setLocale(this);
		
		final String token = getToken();
		
		// Without a token, a tapped balance type is dropped, which skips both the analytics event
		// and the button expansion below.
		if (token == null)
			balanceType = -1;
		if (balanceType != -1)
		{
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			// The user id dimension is an MD5 hash of the account number, and the event label
			// names the tapped balance type.
			easyTracker.set(Fields.customDimension(AnalyticsHelper.USER_ID_INDEX), AnalyticsHelper.getMd5Hash(PrefHelper.getAccount(this, accountType)));
			
			easyTracker.send(MapBuilder.createEvent("Clicks", // Event category (required)
            "WidgetBalanceClick",  // Event action (required)
		    	AnalyticsHelper.getBalanceTypeNameByValue(balanceType),   // Event label
            null)            // Event value
             .build());
		}
		
		// Views are looked up and listeners attached again on each resume; new listeners replace
		// the previous ones.
		addProfile = findViewById(R.id.add_profile);
		 TextView last_version=findViewById(R.id.label_last_update);
		 TextView transp=findViewById(R.id.label_transparent);
		 TextView auto_up=findViewById(R.id.label_update_selector);
		 saveButton = findViewById(R.id.save_btn);
		 
		last_version.setText(getString(R.string.last_update));
		
		saveButton.setText(R.string.save_button);
		
		transp.setText(getString(R.string.transparent));
		auto_up.setText(getString(R.string.auto_update));
		
		appButton = findViewById(R.id.app_button);

		
		updateTime = findViewById(R.id.update_time);
		transparency = findViewById(R.id.transparency);
		transparencyPrs=findViewById(R.id.transparencyPrs);
		autoUpdate = findViewById(R.id.auto_update);
		autoUpdatePrs=findViewById(R.id.auto_updatePrs);
		updateButton = findViewById(R.id.update_button);

		mainBalance = findViewById(R.id.btn_balance);
		moneyBalance = findViewById(R.id.btn_money);
		timeBalance = findViewById(R.id.btn_time); 
		smsBalance = findViewById(R.id.btn_sms);
		inetBalance = findViewById(R.id.btn_inet);

		
		// The label invites adding a profile when there is no token or no account; GSM numbers are
		// formatted as phone numbers.
		if (token == null || getAccountNumber() == null)
			addProfile.setText(R.string.add_profile);
		else
		{
			if(accountType==AccountType.ACCOUNT_TYPE_GSM)
				addProfile.setText(FormatHelper.toPhone(getAccountNumber()));
			else
				addProfile.setText(getAccountNumber());
		}

		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isSaved = true; 
				// Settings are applied only when a widget id exists and at least one update has
				// stored a success time or an error. Otherwise the activity finishes with the
				// default canceled result.
				if (mAppWidgetId != -1 && 
						(PrefHelper.getSuccessTime(GsmSettingsActivity.this, accountType)!=0 || PrefHelper.getError(GsmSettingsActivity.this, accountType) != 0))
				{
					// Order matters: pending settings and per-widget values are stored before the
					// widget is redrawn, so the redraw uses them. The widget is then registered
					// for updates.
					PrefHelper.saveFromPendingSettings(GsmSettingsActivity.this);
					PrefHelper.setTransparency(GsmSettingsActivity.this, mAppWidgetId, transparencyNew);
					PrefHelper.setIsAutoupdate(GsmSettingsActivity.this, mAppWidgetId, isAutoUpdateNew);
					
					CustomProvider.updateWidgetById(mAppWidgetId, GsmSettingsActivity.this);

					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				
					PrefHelper.addWidget2Update(GsmSettingsActivity.this, mAppWidgetId);
			
					setResult(RESULT_OK, resultValue);
					finish();
				} else
				finish();
			}
		});

		appButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// Opens another app's main activity, passing GSM for GSM accounts and FTTB for all
				// others; toLogin stops onPause from exiting the process.
				intent.setComponent(new ComponentName("com.ixrorex.b2b",
						"com.ixrorex.b2b.MyKSApp"));
				Bundle b = new Bundle();
				
				if(accountType==AccountType.ACCOUNT_TYPE_GSM)
					b.putInt("ACCOUNT_TYPE", AccountType.ACCOUNT_TYPE_GSM);
				else
					b.putInt("ACCOUNT_TYPE", AccountType.ACCOUNT_TYPE_FTTB);
				
				toLogin = true;
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		updateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// token is captured when onResume ran, so a login made later enables manual
				// refresh only after the next resume. The update mode comes from the provider's
				// short class name.
				if (token != null)
				new UpdateTask().allVersionsExecute(
						GsmSettingsActivity.this, accountType, GsmSettingsActivity.this,
						mAppWidgetId, UpdateType.getUpdateModeByClassName(info.provider.getShortClassName()), UpdateType.FROM_WIDGET_MANUAL);
			}
		});
		
		transparencyPrs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TransparencyDialog dialog = new TransparencyDialog(GsmSettingsActivity.this, accountType, mAppWidgetId);
				dialog.show();
			}
		});

		autoUpdatePrs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AutoupdateDialog dialog=new AutoupdateDialog(GsmSettingsActivity.this, accountType, mAppWidgetId);
				dialog.show();
			}
		});
		
		// Unsaved choices are discarded on every resume because the pending values are reloaded
		// from preferences here.
		transparencyNew = PrefHelper.getTransparency(this, mAppWidgetId);
		isAutoUpdateNew = PrefHelper.getIsAutoupdate(this, mAppWidgetId);
		
		refreshTransparentAndAutoUpdate();
		
		// Three cases. With a token and an earlier success, cached data is shown first and then
		// refreshed. With a token but no success, only the refresh runs. Without a token, a login
		// prompt appears, and cancelling it closes the screen.
		if (token != null && PrefHelper.getSuccessTime(this, accountType)!=0) {
			initFromPref();
			new UpdateTask().allVersionsExecute(GsmSettingsActivity.this, accountType, GsmSettingsActivity.this,
					mAppWidgetId, UpdateType.getUpdateModeByClassName(info.provider.getShortClassName()), UpdateType.FROM_WIDGET_AUTO);
		} else if (token != null)
			new UpdateTask().allVersionsExecute(GsmSettingsActivity.this, accountType, GsmSettingsActivity.this,
					mAppWidgetId, UpdateType.getUpdateModeByClassName(info.provider.getShortClassName()), UpdateType.FROM_WIDGET_AUTO);
		else {
			MessageDialog dialog = new MessageDialog(this, accountType, getString(R.string.widget_auth_message)) {
				@Override
				public void onContinuePressed() {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName("com.ixrorex.b2b",
							"com.ixrorex.b2b.widgets.CredentialsExtracting"));
					Bundle b = new Bundle();
					if(accountType==AccountType.ACCOUNT_TYPE_GSM)
						b.putString("GSM_INIT", "yeah!");
					else
						b.putString("FTTB_INIT", "again!");
					intent.putExtras(b);
					toLogin = true;
					startActivity(intent);
				}
			};
			dialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					GsmSettingsActivity.this.finish();
				}
			});
			dialog.show();
		}

		ButtonCheckValidator validator = new ButtonCheckValidator(info.initialLayout);
		validator.addButton(mainBalance);
		validator.addButton(moneyBalance);
		validator.addButton(timeBalance);
		validator.addButton(smsBalance);
		validator.addButton(inetBalance);
		
		// Expands the button for the balance tapped on the widget; unknown type values expand
		// nothing.
		if (balanceType >= 0) {
			if (balanceType == BalanceType.BALANCE_TYPE_MAIN) {
				mainBalance.setExpanded(true);
			} else if (balanceType == BalanceType.BALANCE_TYPE_MONEY) {
				moneyBalance.setExpanded(true);
			} else if (balanceType == BalanceType.BALANCE_TYPE_TIME) {
				timeBalance.setExpanded(true);
			} else if (balanceType == BalanceType.BALANCE_TYPE_SMS) {
				smsBalance.setExpanded(true);
			} else if (balanceType == BalanceType.BALANCE_TYPE_INET) {
				inetBalance.setExpanded(true);
			}
		}
		// Set last, so showError ignores errors until setup is complete.
		isActive = true;
		
	}
	
	/**
	 * Public setters for the pending values; they only change fields, and nothing is saved until
	 * the save button is pressed.
	 */
	public void setTransparencyNew(String transNew)
	{
		transparencyNew=transNew;
	}
	
	public void setIsAutoUpdateNew(boolean isAutoUpdateNew)
	{
		this.isAutoUpdateNew=isAutoUpdateNew;
	}
	
	/**
	 * Parses exp_date_regionalized as dd.MM.yyyy. Today is cut to midnight by formatting and
	 * reparsing the current date. A date of today or later gives the grace message with day and
	 * month. An earlier date gives the expired message with the date plus 86400000 ms, which is 24
	 * hours, so one day later. Any failure, such as a null response or an unparsable date, hides
	 * the layout.
	 */
	private void setRegDateMessage(Response response)
	{
		LinearLayout regLayout=findViewById(R.id.reg_date);
		TextView regMessage=findViewById(R.id.reg_date_message);
		
		try{
		if(regMessage!=null)
		{
			String regDate=response.value.exp_date_regionalized;
			SimpleDateFormat inputFormat=new SimpleDateFormat("dd.MM.yyyy");
			SimpleDateFormat outputFormat=new SimpleDateFormat("dd.MM");
			String messageText;
			Date regDateObj=inputFormat.parse(regDate);
			
			long dateNowObj=(inputFormat.parse(inputFormat.format(new Date()))).getTime();
			
			if(regDateObj.getTime()>=dateNowObj)
				messageText=getResources().getString(R.string.region_message_in_grace)+" "+outputFormat.format(regDateObj);
			else
				messageText=getResources().getString(R.string.region_message_expired)+" "+inputFormat.format(new Date((regDateObj.getTime()+86400000)));
			regMessage.setText(messageText);
			regLayout.setVisibility(View.VISIBLE);
		}
		}catch(Throwable e)
		{regLayout.setVisibility(View.GONE);}
	}
	
	/**
	 * Fills the screen from cached JSON. The time turns red when the next update time has passed
	 * or an error is stored, and is gray otherwise.
	 */
	public void initFromPref() {
		Long successTime = PrefHelper.getSuccessTime(GsmSettingsActivity.this, accountType);
		Long autoUpdateTime = PrefHelper.getNextUpdateTime(GsmSettingsActivity.this, accountType);
		
		if (System.currentTimeMillis() > autoUpdateTime
				|| PrefHelper.getError(GsmSettingsActivity.this, accountType) != 0)
			updateTime.setTextColor(getResources().getColor(R.color.red_text));
		else
			updateTime.setTextColor(getResources().getColor(R.color.gray_text));
		
		// A widget that is not yet initialized gets default checked buttons below; an initialized
		// widget keeps its earlier choice.
		boolean isInit = PrefHelper.isInit(GsmSettingsActivity.this, mAppWidgetId);
		
		updateTime.setText(FormatHelper.getUpdateTime(successTime));
		updateTime.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		try {
			// Balance, tariff and bonuses come from the last successful responses stored in
			// preferences; a parse IOException is rethrown unchecked.
			Response balance = JsonHelper.toObject(PrefHelper.getLastSuccessBalance(GsmSettingsActivity.this,accountType),
					Response.class);
			
			setRegDateMessage(balance);
			
			SimpleResponse tariff = JsonHelper.toObject(PrefHelper.getLastSuccessTariff(GsmSettingsActivity.this,accountType),
					SimpleResponse.class);
			mainBalance.initAsBalance(balance, tariff,accountType);

			Response bonuses = JsonHelper.toObject(PrefHelper.getLastSuccessBonuses(GsmSettingsActivity.this,accountType),
					Response.class);

			// FTTB shows one bonus button; GSM fills four separate bonus buttons from the matching
			// fields.
			if(accountType==AccountType.ACCOUNT_TYPE_FTTB)
				moneyBalance.initAsBonusFttb(bonuses);
			else
			{
				moneyBalance.initAsBonus(bonuses.value.MONEY, bonuses.value.DETAILS_MONEY, BalanceType.BALANCE_TYPE_MONEY);
				timeBalance.initAsBonus(bonuses.value.TIME, bonuses.value.DETAILS_TIME, BalanceType.BALANCE_TYPE_TIME);
				smsBalance.initAsBonus(bonuses.value.SMSMMS, bonuses.value.DETAILS_SMSMMS, BalanceType.BALANCE_TYPE_SMS);
				inetBalance.initAsBonus(bonuses.value.INET, bonuses.value.DETAILS_INET, BalanceType.BALANCE_TYPE_INET);
			}
			
			// Default selection: main is always checked. The 1x1 layouts and gsm_2x1 stop there.
			// Money is checked if visible, and fttb_4x1 stops after it. Time, SMS and internet are
			// each checked if visible. The return statements leave the method.
			if (!isInit) {
				mainBalance.setChecked(true, false);
				if (info.initialLayout == R.layout.fttb_1x1
						|| info.initialLayout == R.layout.gsm_1x1
						|| info.initialLayout == R.layout.gsm_2x1)
					return;
				if (moneyBalance.getVisibility() == View.VISIBLE) {
					moneyBalance.setChecked(true, false);
					if(info.initialLayout == R.layout.fttb_4x1)return;
				}
				if (timeBalance.getVisibility() == View.VISIBLE)
					timeBalance.setChecked(true, false);
				if (smsBalance.getVisibility() == View.VISIBLE)
					smsBalance.setChecked(true, false);
				if (inetBalance.getVisibility() == View.VISIBLE)
					inetBalance.setChecked(true, false);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Zero means no error. Messages appear only while the activity is active. Code 124 gets a
	 * dialog whose continue action opens the credentials activity; other codes get a plain message
	 * dialog.
	 */
	public void showError(Integer errorState) {
		if (errorState != 0) {
			String errorMessage = ErrorHelper.getErrorMessageByCode(errorState, this);
			if (isActive)
			{
				if(errorState==124)
				{
					MessageDialog dialog = new MessageDialog(this, accountType, errorMessage) {
						@Override
						public void onContinuePressed() {
							Intent intent = new Intent();
							intent.setComponent(new ComponentName("com.ixrorex.b2b",
									"com.ixrorex.b2b.widgets.CredentialsExtracting"));
							Bundle b = new Bundle();
							if(accountType==AccountType.ACCOUNT_TYPE_GSM)
								b.putString("GSM_INIT", "yeah!");
							else
								b.putString("FTTB_INIT", "again!");
							intent.putExtras(b);
							toLogin = true;
							startActivity(intent);
						}
					};
					dialog.show();
				}else
					new MessageDialog(this, accountType, errorMessage).show();}
		}
	}

	/**
	 * A running update animation is cleared and reloaded after a configuration change. The method
	 * is synchronized with start and stop.
	 */
	@Override
	public synchronized void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
		if (updateButton.getAnimation() != null) {
			stopAnimation();
			startAnimation();
		}
	}
	
	/**
	 * Asks the ActivityManager to restart this package, then kills the current process.
	 */
	public void killAll()
	{
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		am.restartPackage(getApplication().getPackageName());
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onBackPressed() {
		// Same condition as the save button, but pending transparency and auto-update values are
		// not written here. The widget is redrawn and RESULT_OK is set before the back handling.
		// The thread then sleeps for one second.
		if (mAppWidgetId != -1 && 
				(PrefHelper.getSuccessTime(GsmSettingsActivity.this, accountType)!=0 || PrefHelper.getError(GsmSettingsActivity.this, accountType) != 0)){
			
			CustomProvider.updateWidgetById(mAppWidgetId, this);

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			super.onBackPressed();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Unsaved pending settings are cleared on every pause.
		PrefHelper.clearPendingSettings();
		stopAnimation();
		isActive = false;
		// The toLogin flag allows one pause without exiting and is then reset. Any other pause
		// ends the whole process with System.exit.
		if (toLogin) {
			toLogin = false;
		}
		else
		{
			System.exit(0);
		}
	}

	public int getWidgetId() {
		return mAppWidgetId;
	}

	/**
	 * Both lookups depend on accountType, so they give per-account values only after onCreate has
	 * set it.
	 */
	private String getToken() {
		return PrefHelper.getToken(this,accountType);
	}

	private String getAccountNumber() {
		return PrefHelper.getAccount(this,accountType);
	}
	
	/**
	 * Shows the pending transparency string as stored, and the auto-update value as the localized
	 * on or off text.
	 */
	public void refreshTransparentAndAutoUpdate(){
		transparency.setText(transparencyNew);
		if(isAutoUpdateNew)
		{
			autoUpdate.setText(getResources().getString(R.string.on));
		}
		else
		{
			autoUpdate.setText(getResources().getString(R.string.off));
		}

		transparency.invalidate();
		autoUpdate.invalidate();
	}

	/**
	 * Loads a fresh animation instance on each call.
	 */
	public synchronized void startAnimation() {

			updateAnimation = AnimationUtils.loadAnimation(this, R.anim.update);
			updateButton.startAnimation(updateAnimation);
	}

	public synchronized void stopAnimation() {
		if (updateButton.getAnimation() != null)
			updateButton.clearAnimation();
	}
	
	/**
	 * Diagonal in inches is sqrt((w/dpi)^2 + (h/dpi)^2). For example, 800x1280 at 160 dpi gives 5
	 * and 8 inches, and sqrt(89) ≈ 9.43. That is above 7.5, so the sensor picks the orientation;
	 * smaller screens are locked to portrait.
	 */
	public void checkNSetOrientation() {
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width=dm.widthPixels;
	    int height=dm.heightPixels;
	    
	    int dens=dm.densityDpi;
	    double wi=(double)width/(double)dens;
	    double hi=(double)height/(double)dens;
	    double x = Math.pow(wi,2);
	    double y = Math.pow(hi,2);
	    double screenInches = Math.sqrt(x+y);
	    if(screenInches > 7.5){
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    }else{
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	}
}
