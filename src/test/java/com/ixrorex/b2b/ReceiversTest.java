/*
 * Sends outgoing-call and install-referrer broadcasts to the app's receivers the way the system
 * would. Each test starts with the SIM serial and the ICC stored in auth_creds set to the same
 * value, and Configurator.context pointed at the application. dial() runs an ordered broadcast
 * whose final receiver reads the result data. The dialled number back means the call went ahead,
 * and null means a receiver cancelled it.
 */
package com.ixrorex.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The outgoing-call and install-referrer receivers, reached through their manifest filters. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Given both to the SIM and to the stored ICC, the match the interception needs.
     */
    static final String ICC = "89380062300517025731";

    Application app;
    TelephonyManager telephony;
    String callData;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Configurator.context = app;
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimSerialNumber(ICC);
        app.getSharedPreferences("auth_creds", Context.MODE_PRIVATE).edit().putString("ICC", ICC).commit();
    }

    /** Dials the number as the phone app does and returns the number that is finally called. */
    String dial(String number, String extraKey, int extraValue) {
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        if (extraKey != null) {
            call.putExtra(extraKey, extraValue);
        }
        // A marker, so a missing final delivery is not mistaken for a cancelled call.
        callData = "unset";
        app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callData = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // Ordered delivery runs on the main looper, so the looper is run before reading the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        return callData;
    }

    @Test
    public void balanceRequestFromTheKnownSimOpensTheApp() {
        // The balance code from the stored SIM is swallowed and replaced by a MyKSApp start with
        // ACCOUNT_TYPE -1 and FLAG_ACTIVITY_NEW_TASK, the flag Android requires for starting an
        // activity from a non-activity context.
        assertNull(dial("*111#", null, 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MyKSApp.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getPackageName(), started.getComponent().getPackageName());
        assertEquals(-1, started.getIntExtra("ACCOUNT_TYPE", 0));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // A simSlot extra of 0 is still intercepted.
        assertNull(dial("*111#", "simSlot", 0));
    }

    @Test
    public void anyFailedConditionLetsTheCallThrough() {
        // Each condition is broken alone and restored before the next. Another code, subscription
        // 1, a different SIM serial, roaming, the interceptor turned off and no active network
        // each leave the number as dialled.
        assertEquals("*100#", dial("*100#", null, 0));
        assertEquals("*111#", dial("*111#", "subscription", 1));
        shadowOf(telephony).setSimSerialNumber("other");
        assertEquals("*111#", dial("*111#", null, 0));
        shadowOf(telephony).setSimSerialNumber(ICC);
        shadowOf(telephony).setIsNetworkRoaming(true);
        assertEquals("*111#", dial("*111#", null, 0));
        shadowOf(telephony).setIsNetworkRoaming(false);
        app.getSharedPreferences("auth_creds", Context.MODE_PRIVATE).edit().putBoolean("USSD_INTERCEPTOR", false).commit();
        assertEquals("*111#", dial("*111#", null, 0));
        app.getSharedPreferences("auth_creds", Context.MODE_PRIVATE).edit().remove("USSD_INTERCEPTOR").commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("*111#", dial("*111#", null, 0));
        // None of these calls opened the app.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forcedBalanceCallGoesThroughOnce() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The call is started from the context handed in, whatever Configurator holds.
        Configurator.context = null;
        USSDReceiver.forceUssdBalance(page);
        // The forced call starts ACTION_CALL from the activity passed in.
        assertEquals(Intent.ACTION_CALL, shadowOf(page).getNextStartedActivity().getAction());
        // The next balance dial passes once, standing for the forced call's own broadcast; the one
        // after is intercepted again.
        assertEquals("*111#", dial("*111#", null, 0));
        assertNull(dial("*111#", null, 0));
    }

    @Test
    public void referrerIsStoredKeptAndHandedToAnalytics() {
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        // The second broadcast has no referrer and must not erase the one stored by the first.
        app.sendBroadcast(new Intent(install).putExtra("referrer", "utm_source=site"));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(install);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=site", app.getSharedPreferences(CampaignReceiver.PREFERENCE_UTM, Context.MODE_PRIVATE)
                .getString(CampaignReceiver.KEY_UTM, null));
        // The referrer is also written where the analytics library's campaign receiver keeps
        // install data.
        assertEquals("utm_source=site", app.getSharedPreferences(CampaignTrackingReceiver.INSTALL_DATA, Context.MODE_PRIVATE)
                .getString("referrer", null));
    }
}
