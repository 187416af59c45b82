/*
 * Cordova activity that loads the web app's launch URL with a fragment telling it how it was
 * opened: an ACCOUNT_TYPE extra gives a USSD or widget marker, and a data URI has its query
 * parameters carried over. It publishes itself as Configurator.context for the plugins and helper
 * classes. onNewIntent flags matching intents with NEED_RESTART, and onResume then relaunches the
 * activity so onCreate handles the new intent. On pause it refreshes the custom provider and
 * reinitialises contacts.
 */
package com.ixrorex.b2b;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.telvodex.ks.contacts.ContactsManager;
import com.telvodex.os.kswidget.AccountType;
import com.telvodex.os.kswidget.CustomProvider;

import org.apache.cordova.CordovaActivity;

public class MyKSApp extends CordovaActivity {
	
	public static boolean needToClose = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// init builds the web view, which the loadUrl calls below need.
    	super.init();
    	
    	if(Build.VERSION.SDK_INT > 20){
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
    				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    	}
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

    	Configurator.context = this;
    	Bundle b = getIntent().getExtras();
    	int type;
    	// An ACCOUNT_TYPE of -1 gives from_ussd=gsm, the GSM type gives from_widget=gsm, and any
    	// other value, including the default 0, gives from_widget=fttb.
    	if (b != null && b.containsKey("ACCOUNT_TYPE")) {
    		type = b.getInt("ACCOUNT_TYPE", 0);
    		String script;
    		if (type == -1) {
    			script = String.format("%s#/?from_ussd=gsm", launchUrl);
    		} else if (type == AccountType.ACCOUNT_TYPE_GSM) {
    			script = String.format("%s#/?from_widget=gsm", launchUrl);
    		} else {
    			script = String.format("%s#/?from_widget=fttb", launchUrl);
    		}
    		super.loadUrl(script);

    	} else {
    		
    		Uri data = getIntent().getData(); 
    		if (data != null) { 
    			// Query parameters are decoded and re-encoded through a builder, so only
    			// name/value pairs reach the fragment; for example, a query a=1&b=x y becomes
    			// #/?a=1&b=x%20y.
    			String param = encodedQueryOf(data);
    			String script = String.format("%s#/?%s", launchUrl, param);
    			super.loadUrl(script);
    			// Clearing the data keeps onResume from seeing a token link again and relaunching
    			// in a loop.
    			getIntent().setData(null); 
    		} else {
    			super.loadUrl(launchUrl);
    		}

    		ContactsManager.startAlarm(this);
    	}
    }
    
    /**
     * Opaque URIs such as mailto: cannot list query parameters, so they yield an empty string, as
     * does a URI with no parameters.
     */
    private static String encodedQueryOf(Uri data) {
    	if (!data.isHierarchical()) {
    		return "";
    	}
    	Uri.Builder builder = new Uri.Builder();
    	for (String name : data.getQueryParameterNames()) {
    		for (String value : data.getQueryParameters(name)) {
    			builder.appendQueryParameter(name, value);
    		}
    	}
    	String query = builder.build().getEncodedQuery();
    	return query != null ? query : "";
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	CustomProvider.forceUpdate(this);
    	// Pairs with ContactsManager.setProfileChanged calls made during the session.
    	ContactsManager.reinitAfterProfileChanged(this);
    }
    
    @Override
    public void onResume() {
    	if (needToClose) {
    		needToClose = false;
    		finish();
    	}
    	super.onResume();
    	
    	Intent intent = getIntent();
    	// Relaunches when a flagged intent carries an account type or data, or always when the
    	// data contains token; NEED_RESTART is reset first so the relaunched activity does not
    	// repeat it.
    	if ((((intent.getExtras() != null && intent.getExtras().containsKey("ACCOUNT_TYPE")) || (intent.getData() != null )) && intent.getBooleanExtra("NEED_RESTART", false)) || ((intent.getData() != null ) && intent.getData().toString().contains("token"))) {
    		intent.putExtra("NEED_RESTART", false);
    		startActivity(getIntent());
    		finish();
    	}
    }
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// setIntent makes getIntent in onResume return this new intent.
    	if ((intent.getExtras() != null && intent.getExtras().containsKey("ACCOUNT_TYPE")) || (intent.getData() != null)) {
    		intent.putExtra("NEED_RESTART", true);
    	} 
    	setIntent(intent);
    }
}
