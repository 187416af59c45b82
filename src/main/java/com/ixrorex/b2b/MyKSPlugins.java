/*
 * Cordova plugin through which the web app reaches native features: execute matches the action
 * name and answers through the callback, or returns false for a name it does not know. Most
 * actions read or write the private auth_creds preferences, taking their arguments as JSON objects
 * at fixed positions of the data array. Others broadcast settings-load results, start a USSD
 * balance request, query or toggle the contact-service flags of HomelessExtApi, or reset the web
 * view's text zoom. All of them use Configurator.context.
 */
package com.ixrorex.b2b;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyKSPlugins extends CordovaPlugin {
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Kept for setFontZoomTo100, which reaches the engine's view through it.
		this.webView = webView;
	}

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		// Stays true for each matched action; only the final else sets false, which Cordova
		// reports to the web app as an unknown action.
		boolean retVal = true;
		
		if ("phonenumber".equals(action)) {
			String valueToReturn = "";
            TelephonyManager tm = (TelephonyManager)Configurator.context.getSystemService(Context.TELEPHONY_SERVICE); 
            // getLine1Number may return null; that case is sent as an empty string.
            String phoneNumber = tm.getLine1Number();
            if (phoneNumber != null) {
            	valueToReturn = phoneNumber;
            }
            callbackContext.success(valueToReturn);
		} else if ("UniqueID".equals(action)) {
			String android_id = Settings.Secure.getString(Configurator.context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			callbackContext.success(android_id);
		} else if ("LoadSetting".equals(action)) {
			loadSettings(data);
			callbackContext.success();
		} else {
			// These two actions only send a broadcast; neither matches any branch below, so
			// execute still reaches the final else and returns false.
			if ("CompleteSettingsLoad".equals(action)) {
				sendCompleteMessage();
			} 
			
			if ("CancelSettingsLoad".equals(action)) {
				sendCancelationMessage();
			} 
		
			if ("RemoveLoginInfo".equals(action)) {
				removeLoginInfo(data);
				callbackContext.success();
			} else 
				if ("SaveKV".equals(action)) {
				saveKV(data);
				callbackContext.success();
				} else 
					if ("getStringFromSharedPreferences".equals(action)) {
				callbackContext.success(getString(data));
					} else
						if ("getBoolDefaultTrue".equals(action)) {
					callbackContext.success(getBool(data, true));
						} else 
							if ("getBoolDefaultFalse".equals(action)) {
					callbackContext.success(getBool(data, false));
							} else  
								if ("startUSSDCall".equals(action)) {
					// Success is reported as soon as the USSD request is started.
					USSDReceiver.forceUssdBalance(Configurator.context);
					callbackContext.success();
								} else  
									if ("availableOrEnabledContactServices".equals(action)) {
					callbackContext.success(availableOrEnabledContactServices());
									} else  
										if ("updateContactServicesSetting".equals(action)) {
					callbackContext.success(updateContactServicesSetting(data));
										} else  
											if ("setFontZoomTo100".equals(action)) {
												// WebView settings are changed on the UI thread, so
												// the change is posted there; this action sends no
												// callback result.
												cordova.getActivity().runOnUiThread(new Runnable() {
								        			
													@Override
													public void run() {
									        			// setTextZoom exists only from API level 14.
									        			if (Build.VERSION.SDK_INT >=14) {
									        				WebView view = (WebView)MyKSPlugins.this.webView.getEngine().getView();
									        				view.getSettings().setTextZoom(100); 
									        			}
								        			}
												});
											} else {
			
			retVal = false;
		}
	}
		return retVal;
}   

/**
 * Expects objects at indexes 0 to 3 holding gsm_phone, gsm_token, fttb_number and fttb_token; if
 * one is missing, JSONException is thrown before anything is written. An empty string skips its
 * key, so the stored value survives.
 */
void loadSettings(JSONArray data) throws JSONException {
	SharedPreferences sharedPref = Configurator.context.getSharedPreferences("auth_creds", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    String gsm_phone = data.getJSONObject(0).getString("gsm_phone");
    String gsm_token = data.getJSONObject(1).getString("gsm_token");
    String fttb_phone = data.getJSONObject(2).getString("fttb_number");
    String fttb_token = data.getJSONObject(3).getString("fttb_token");

    if (gsm_phone.length() > 0) {
    	editor.putString(Configurator.context.getString(R.string.GSM_NUMBER), gsm_phone);
    }
    
    if (gsm_token.length() > 0) {
    	editor.putString(Configurator.context.getString(R.string.GSM_TOKEN), gsm_token);
    }
    
    if (fttb_phone.length() > 0) {
    	editor.putString(Configurator.context.getString(R.string.FTTB_NUMBER), fttb_phone);
    }
    
    if (fttb_token.length() > 0) {
    	editor.putString(Configurator.context.getString(R.string.FTTB_TOKEN), fttb_token);
    }
    // commit writes synchronously, so the values are stored before execute reports success.
    editor.commit();
}

/**
 * Sends a broadcast with no extras to any receiver registered for this action.
 */
void sendCompleteMessage() {
	Intent settings_completed = new Intent("com.ixrorex.mykyivstar.SETTINGS_LOAD_COMPLETED");
    Configurator.context.sendBroadcast(settings_completed);
}


void sendCancelationMessage() {
	Intent cancel_load = new Intent("com.ixrorex.mykyivstar.SETTINGS_LOAD_CANCELED");
    Configurator.context.sendBroadcast(cancel_load);
}

void removeLoginInfo(JSONArray data) throws JSONException {
	SharedPreferences sharedPref = Configurator.context.getSharedPreferences("auth_creds", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    String section = data.getJSONObject(0).getString("section");
    
    // Any section other than exactly GSM, lowercase gsm included, clears the FTTB pair.
    if ("GSM".equals(section)) {
    	editor.remove(Configurator.context.getString(R.string.GSM_NUMBER));
    	editor.remove(Configurator.context.getString(R.string.GSM_TOKEN));
    } else {
    	editor.remove(Configurator.context.getString(R.string.FTTB_NUMBER));
    	editor.remove(Configurator.context.getString(R.string.FTTB_TOKEN));
    	
    }
    
    //clear common params
	editor.remove("USSD_INTERCEPTOR");
	editor.remove("ICC");
	editor.commit();
}


/**
 * Only the exact texts true and false become booleans, so TRUE or 1 is stored as a string.
 */
void saveKV(JSONArray data) throws JSONException {
	SharedPreferences sharedPref = Configurator.context.getSharedPreferences("auth_creds", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    String key = data.getJSONObject(0).getString("key");
    String value = data.getJSONObject(1).getString("value");
    
    if (value.equals("true")) {
    	editor.putBoolean(key, true);
    } else if (value.equals("false")) {
    	editor.putBoolean(key, false);
    } else {
    	editor.putString(key, value);
    }
    editor.commit();
}


String getString(JSONArray data) throws JSONException {
	SharedPreferences sharedPreferences = Configurator.context.getSharedPreferences("auth_creds", Context.MODE_PRIVATE);
    String key = data.getJSONObject(0).getString("key");
    try {
    	// A missing key returns an empty string rather than null.
    	return  sharedPreferences.getString(key, "");
    } catch (ClassCastException e) {
    	// A key that SaveKV stored as a boolean
    	return "";
    }
	
}


String getBool(JSONArray data, Boolean defaults) throws JSONException {
	SharedPreferences sharedPreferences = Configurator.context.getSharedPreferences("auth_creds", Context.MODE_PRIVATE);
    String key = data.getJSONObject(0).getString("key");

    // An absent key yields the given default, returned as the text true or false.
    Boolean result = sharedPreferences.getBoolean(key, defaults);
    return result ? "true" : "false";
}

/**
 * Builds JSON such as {"available":{"call":true,"give":false,"pay":true},"enabled":{...}}, with
 * the enabled flags nested the same way.
 */
String availableOrEnabledContactServices() throws JSONException {
	
	JSONObject result = new JSONObject();
	JSONObject available = new JSONObject(); 
	JSONObject enabled = new JSONObject();
	
	available.put("call",  HomelessExtApi.isCallAvailable());
	available.put("give",  HomelessExtApi.isGiveAvailable());
	available.put("pay",  HomelessExtApi.isPayAvailable());
	
	result.put("available",  available);
	
	enabled.put("call",  HomelessExtApi.isCallEnabled());
	enabled.put("give",  HomelessExtApi.isGiveEnabled());
	enabled.put("pay",  HomelessExtApi.isPayEnabled());
	
	result.put("enabled",  enabled);

	return result.toString();
}

/**
 * Applies only the flag named by key and echoes its value read back after the write; for example
 * {"key":"pay","value":false} returns {"pay":false}, and an unknown key returns {}.
 */
String updateContactServicesSetting(JSONArray data) throws JSONException {
	
	JSONObject value_object = data.getJSONObject(0);
	String key = value_object.getString("key");
	Boolean value = value_object.getBoolean("value");
	JSONObject result = new JSONObject();
	
	if (key.equals("call")) {
		HomelessExtApi.setCallEnabled(value);
		result.put("call",  HomelessExtApi.isCallEnabled());
	}
	
	if (key.equals("give")) {
		HomelessExtApi.setGiveEnabled(value);
		result.put("give",  HomelessExtApi.isGiveEnabled());
	}
	
	if (key.equals("pay")) {
		HomelessExtApi.setPayEnabled(value);
		result.put("pay", HomelessExtApi.isPayEnabled());
	}

	return result.toString();
}

}
