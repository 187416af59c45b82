/*
 * Hosts a Cordova web page for settings and closes itself when a settings load completes or is
 * cancelled. onCreate picks the settings fragment from a GSM_INIT extra. onResume registers one
 * receiver for each broadcast, stores itself in Configurator.context and loads launchUrl with that
 * fragment. onPause sets MyKSApp.needToClose, forces a widget update and unregisters both
 * receivers. The receivers are built afresh on every resume, so each onResume must be paired with
 * the onPause that removes them.
 */
package com.ixrorex.b2b.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ixrorex.b2b.Configurator;
import com.ixrorex.b2b.MyKSApp;
import com.telvodex.os.kswidget.CustomProvider;

import org.apache.cordova.CordovaActivity;

public class CredentialsExtracting extends CordovaActivity
{
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver mSettingsLoadCancelled;
	
	boolean gsm_creds = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Bundle b = this.getIntent().getExtras();
    	// Any non-null GSM_INIT string, even an empty one, selects the gsm fragment; a missing
    	// extra or extras bundle leaves fttb.
    	if(b != null && b.getString("GSM_INIT") != null){
    		gsm_creds = true;
    	}
        super.onCreate(savedInstanceState);
        super.init();
    }
    
    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first   
        
        IntentFilter filter = new IntentFilter("com.ixrorex.mykyivstar.SETTINGS_LOAD_COMPLETED");
        IntentFilter cancel_filter = new IntentFilter("com.ixrorex.mykyivstar.SETTINGS_LOAD_CANCELED");
        
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	finish();
            }
        };
        
        mSettingsLoadCancelled = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	finish();
            }
        };
        
        registerReceiver(mReceiver, filter);
        registerReceiver(mSettingsLoadCancelled, cancel_filter);
        // ViewingActivity.onResume finishes whatever activity is stored here.
        Configurator.context = this;
        String url;
        if(gsm_creds){
        	// With launchUrl "index.html" this loads "index.html#/?settings=gsm".
        	url = String.format("%s#/?settings=gsm", launchUrl);
        }else{
        	url = String.format("%s#/?settings=fttb", launchUrl);
        }
        super.loadUrl(url);
    }
    
    @Override
    public void onPause() {
    	super.onPause();  // Always call the superclass method first

        MyKSApp.needToClose = true;
        CustomProvider.forceUpdate(this);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mSettingsLoadCancelled);
    }
    
    
    
}
