/*
 * Drives the Cordova plugin MyKSPlugins the way the web page would. Before each test the MyKSApp
 * activity is started and the plugin is taken from its web view's plugin manager, and after each
 * test the activity is torn down. Actions go through call() or answer(), which capture the
 * callback's PluginResult in a shared field. The tests check device lookups, login and key-value
 * settings read back through PrefHelper, broadcasts that finish the login page, the balance-code
 * dial, contact-service flags and text zoom.
 */
package com.ixrorex.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.ixrorex.b2b.widgets.CredentialsExtracting;
import com.telvodex.os.kswidget.PrefHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The web bridge, MyKSPlugins, as Cordova creates it from res/xml/config.xml. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    ActivityController<MyKSApp> app;
    MyKSPlugins plugin;
    /**
     * Last result sent to the callback; call() clears it first, so it stays null when an action
     * sends nothing.
     */
    PluginResult result;

    @Before
    public void startApp() {
        // Granted before the activity is built, so the plugin's telephony reads run with the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app = Robolectric.buildActivity(MyKSApp.class, new Intent(Intent.ACTION_MAIN)).setup();
        // appView is not public, so it is read by reflection; the plugin is then the instance
        // Cordova created from its config, not a fresh one.
        CordovaWebView appView = ReflectionHelpers.getField(app.get(), "appView");
        plugin = (MyKSPlugins) appView.getPluginManager().getPlugin("MyKSPlugins");
    }

    @After
    public void stopApp() {
        app.pause().stop().destroy();
    }

    /** Calls the action as the web page does; the callback's result lands in {@link #result}. */
    boolean call(String action, String args) throws JSONException {
        result = null;
        // The callback context gets a null web view; overriding sendPluginResult keeps the result
        // here instead of sending it anywhere.
        return plugin.execute(action, new JSONArray(args), new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result = pluginResult;
            }
        });
    }

    String answer(String action, String args) throws JSONException {
        assertTrue(call(action, args));
        return result.getStrMessage();
    }

    static SharedPreferences creds() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("auth_creds", Context.MODE_PRIVATE);
    }

    static TelephonyManager telephony() {
        return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void deviceAnswers() throws Exception {
        // With no line-1 number set the action answers an empty string, not null.
        assertEquals("", answer("phonenumber", "[]"));
        shadowOf(telephony()).setLine1Number("+380671234567");
        assertEquals("+380671234567", answer("phonenumber", "[]"));
        Settings.Secure.putString(app.get().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", answer("UniqueID", "[]"));
        // An unknown action returns false and sends no result.
        assertFalse(call("noSuchAction", "[]"));
        assertNull(result);
    }

    @Test
    public void loginSettingsAreStoredWhereTheWidgetsReadThem() throws Exception {
        call("LoadSetting", "[{\"gsm_phone\":\"+380671234567\"},{\"gsm_token\":\"g1\"},{\"fttb_number\":\"77\"},{\"fttb_token\":\"f1\"}]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // Empty values leave stored ones alone: only gsm_token changes to g2, while the GSM
        // account and both FTTB values from the first call remain.
        call("LoadSetting", "[{\"gsm_phone\":\"\"},{\"gsm_token\":\"g2\"},{\"fttb_number\":\"\"},{\"fttb_token\":\"\"}]");
        assertEquals("g2", PrefHelper.getToken(app.get(), 0));
        assertEquals("+380671234567", PrefHelper.getAccount(app.get(), 0));
        assertEquals("f1", PrefHelper.getToken(app.get(), 1));
        assertEquals("77", PrefHelper.getAccount(app.get(), 1));

        // SaveKV writes into the auth_creds preferences that PrefHelper reads, so ICC and
        // USSD_INTERCEPTOR set here show up through PrefHelper.
        answer("SaveKV", "[{\"key\":\"ICC\"},{\"value\":\"8938\"}]");
        answer("SaveKV", "[{\"key\":\"USSD_INTERCEPTOR\"},{\"value\":\"false\"}]");
        answer("SaveKV", "[{\"key\":\"flag\"},{\"value\":\"true\"}]");
        assertEquals("8938", answer("getStringFromSharedPreferences", "[{\"key\":\"ICC\"}]"));
        assertEquals("8938", PrefHelper.getICC(app.get()));
        assertFalse(PrefHelper.getUssdInterceptor(app.get()));
        assertEquals("true", answer("getBoolDefaultFalse", "[{\"key\":\"flag\"}]"));
        // Values true and false come back through the boolean actions, whose names give the answer
        // for a missing key; the string action answers an empty string both for a missing key and
        // for flag.
        assertEquals("false", answer("getBoolDefaultTrue", "[{\"key\":\"USSD_INTERCEPTOR\"}]"));
        assertEquals("true", answer("getBoolDefaultTrue", "[{\"key\":\"missing\"}]"));
        assertEquals("false", answer("getBoolDefaultFalse", "[{\"key\":\"missing\"}]"));
        assertEquals("", answer("getStringFromSharedPreferences", "[{\"key\":\"missing\"}]"));
        assertEquals("", answer("getStringFromSharedPreferences", "[{\"key\":\"flag\"}]"));

        // Removing the GSM section clears slot 0's token and account, the ICC, and the interceptor
        // flag, which then reads as its default true; slot 1 stays until the FTTB section is
        // removed, and unrelated keys such as flag survive both.
        answer("RemoveLoginInfo", "[{\"section\":\"GSM\"}]");
        assertNull(PrefHelper.getToken(app.get(), 0));
        assertNull(PrefHelper.getAccount(app.get(), 0));
        assertNull(PrefHelper.getICC(app.get()));
        assertTrue(PrefHelper.getUssdInterceptor(app.get()));
        assertEquals("f1", PrefHelper.getToken(app.get(), 1));
        answer("RemoveLoginInfo", "[{\"section\":\"FTTB\"}]");
        assertNull(PrefHelper.getToken(app.get(), 1));
        assertTrue(creds().contains("flag"));
    }

    @Test
    public void settingsLoadBroadcastsCloseTheLoginPage() throws Exception {
        // Each action is tried against a fresh login page.
        for (String action : new String[]{"CompleteSettingsLoad", "CancelSettingsLoad"}) {
            ActivityController<CredentialsExtracting> login = Robolectric.buildActivity(CredentialsExtracting.class).setup();
            Configurator.context = app.get();
            // These actions return false, as unhandled ones do, yet the login page still finishes
            // once the main looper runs.
            assertFalse(call(action, "[]"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(action, login.get().isFinishing());
            login.pause().stop().destroy();
        }
    }

    @Test
    public void startUssdCallDialsTheBalanceCodePastTheInterceptor() throws Exception {
        answer("startUSSDCall", "[]");
        Intent call = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The # of the code is percent-encoded as %23 in the tel URI, and the extra marks the call
        // so the outgoing-call interception lets it pass.
        assertEquals("tel:*111%23", call.getDataString());
        assertTrue(call.getBooleanExtra(USSDReceiver.SKIP_USSD_INTERCEPTOR, false));
    }

    @Test
    public void contactServicesAreReportedAndToggled() throws Exception {
        shadowOf(telephony()).setSubscriberId("255021234567890");
        // 10 is 8 + 2; the expected JSON shows it enables call and pay but not give, while this
        // subscriber ID makes only call available.
        PrefHelper.setHomelessProp(app.get(), 8 + 2);
        assertEquals("{\"available\":{\"call\":true,\"give\":false,\"pay\":false},\"enabled\":{\"call\":true,\"give\":false,\"pay\":true}}",
                answer("availableOrEnabledContactServices", "[]"));
        // Each update echoes the key and value it applied; after turning give on and call off the
        // stored value is 4 + 2, and an unknown key changes nothing and returns an empty object.
        assertEquals("{\"give\":true}", answer("updateContactServicesSetting", "[{\"key\":\"give\",\"value\":true}]"));
        assertEquals("{\"call\":false}", answer("updateContactServicesSetting", "[{\"key\":\"call\",\"value\":false}]"));
        assertEquals(4 + 2, PrefHelper.getHomelessProp(app.get()));
        assertEquals("{}", answer("updateContactServicesSetting", "[{\"key\":\"other\",\"value\":true}]"));
    }

    @Test
    public void setFontZoomTo100ResetsTheWebViewTextZoom() throws Exception {
        WebView webView = app.get().findViewById(100);
        webView.getSettings().setTextZoom(150);
        // The zoom is reset only after the main looper runs, so the action's work is posted there.
        assertTrue(call("setFontZoomTo100", "[]"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(100, webView.getSettings().getTextZoom());
    }
}
