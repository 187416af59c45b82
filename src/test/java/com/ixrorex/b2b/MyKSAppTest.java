/*
 * Starts MyKSApp under Robolectric with different intents and checks the URL its web view loads,
 * whether the periodic alarm is scheduled, and how new intents relaunch the activity. It also
 * covers the static needToClose flag, the widget redraw done on pause, and the login page
 * CredentialsExtracting. Every activity built here is paused, stopped and destroyed before the
 * test ends. needToClose is cleared afterwards because it is static and would otherwise carry into
 * other tests.
 */
package com.ixrorex.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ixrorex.b2b.widgets.CredentialsExtracting;
import com.telvodex.os.kswidget.Fixtures;
import com.telvodex.os.kswidget.Gsm2x1;
import com.telvodex.os.kswidget.PrefHelper;
import com.telvodex.os.kswidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyKSAppTest {

    /**
     * Every page URL checked here is this asset path, optionally followed by a hash route with a
     * query.
     */
    static final String LAUNCH = "file:///android_asset/www/index.html";

    /** Starts MyKSApp with the intent and returns the URL its web view loads. */
    static String launch(Intent intent) {
        ActivityController<MyKSApp> controller = Robolectric.buildActivity(MyKSApp.class, intent).setup();
        String url = ((WebView) controller.get().findViewById(100)).getUrl();
        // The activity is torn down before returning so the next launch in the same test starts
        // clean.
        controller.pause().stop().destroy();
        return url;
    }

    static Intent start() {
        // ACTION_MAIN aimed explicitly at MyKSApp; tests add extras, an action or data to it.
        return new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), MyKSApp.class.getName());
    }

    static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void plainStartLoadsLaunchPageAndSchedulesContactsAlarm() {
        assertEquals(LAUNCH, launch(start()));
        // 7200000 ms is two hours, the repeat interval of the alarm a plain start schedules.
        assertEquals(7200000L, shadowOf(alarms()).peekNextScheduledAlarm().interval);
    }

    @Test
    public void accountTypeStartsOpenUssdOrWidgetPagesWithoutAlarm() {
        // ACCOUNT_TYPE -1 opens the page flagged as coming from USSD, while 0 and 1 open the GSM
        // and FTTB widget pages; none of these starts schedules the alarm.
        assertEquals(LAUNCH + "#/?from_ussd=gsm", launch(start().putExtra("ACCOUNT_TYPE", -1)));
        assertEquals(LAUNCH + "#/?from_widget=gsm", launch(start().putExtra("ACCOUNT_TYPE", 0)));
        assertEquals(LAUNCH + "#/?from_widget=fttb", launch(start().putExtra("ACCOUNT_TYPE", 1)));
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
    }

    @Test
    public void linkStartReencodesItsQuery() {
        Intent link = start().setAction(Intent.ACTION_VIEW).setData(Uri.parse("myksapp://open?a=%31&b=x y"));
        // The query is decoded and encoded again: %31 becomes 1 and the space in x y becomes %20.
        assertEquals(LAUNCH + "#/?a=1&b=x%20y", launch(link));
        assertNotNull(shadowOf(alarms()).peekNextScheduledAlarm());
    }

    @Test
    public void newWidgetOrLinkIntentsRelaunchOnce() {
        ActivityController<MyKSApp> controller = Robolectric.buildActivity(MyKSApp.class, start()).setup();
        // A new intent with ACCOUNT_TYPE arriving while running makes the resumed activity start a
        // copy of it with NEED_RESTART false and finish itself.
        controller.pause().newIntent(start().putExtra("ACCOUNT_TYPE", 0)).resume();
        Intent relaunch = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(0, relaunch.getIntExtra("ACCOUNT_TYPE", -1));
        assertFalse(relaunch.getBooleanExtra("NEED_RESTART", true));
        assertTrue(controller.get().isFinishing());
        // A second pause and resume starts nothing more, so the relaunch happens once per new
        // intent.
        controller.pause().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(MyKSApp.class, start()).setup();
        // A link intent is relaunched too, with its data unchanged.
        controller.pause().newIntent(start().setAction(Intent.ACTION_VIEW).setData(Uri.parse("myksapp://open?token=t1"))).resume();
        assertEquals("myksapp://open?token=t1", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(MyKSApp.class, start()).setup();
        // A plain new intent neither relaunches nor finishes the activity.
        controller.pause().newIntent(start()).resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void needToCloseFinishesOnTheNextResume() {
        ActivityController<MyKSApp> controller = Robolectric.buildActivity(MyKSApp.class, start()).setup();
        controller.pause();
        MyKSApp.needToClose = true;
        // The resume that sees the flag finishes the activity and clears the flag.
        controller.resume();
        assertTrue(controller.get().isFinishing());
        assertFalse(MyKSApp.needToClose);
        controller.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pauseRedrawsTheWidgetsOnTheUpdateList() {
        Fixtures.login(0, Fixtures.GSM_TOKEN);
        int listed = Fixtures.addWidget(Gsm2x1.class);
        int other = Fixtures.addWidget(Gsm2x1.class);
        // Only widgets on the update list are redrawn on pause; the other one never gets a view.
        PrefHelper.addWidget2Update(Fixtures.app(), listed);
        ActivityController<MyKSApp> controller = Robolectric.buildActivity(MyKSApp.class, start()).setup();
        controller.pause();
        // With the GSM login in place the listed widget shows its main layout.
        assertEquals(View.VISIBLE, Fixtures.widgetView(listed).findViewById(R.id.main_layout).getVisibility());
        assertNull(Fixtures.widgetView(other));
        controller.stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loginPageOpensTheSettingsPageItIsAskedFor() {
        int listed = Fixtures.addWidget(Gsm2x1.class);
        PrefHelper.addWidget2Update(Fixtures.app(), listed);
        ActivityController<CredentialsExtracting> login = Robolectric.buildActivity(CredentialsExtracting.class,
                new Intent().putExtra("GSM_INIT", "yeah!")).setup();
        // The GSM_INIT extra opens the GSM settings route, and the page registers itself as
        // Configurator.context.
        assertEquals(LAUNCH + "#/?settings=gsm", ((WebView) login.get().findViewById(100)).getUrl());
        assertEquals(login.get(), Configurator.context);
        MyKSApp.needToClose = false;
        // Pausing the login page sets needToClose and redraws listed widgets; with no login
        // stored, the widget shows its login layout.
        login.pause();
        assertTrue(MyKSApp.needToClose);
        assertEquals(View.VISIBLE, Fixtures.widgetView(listed).findViewById(R.id.login_layout).getVisibility());
        login.stop().destroy();

        login = Robolectric.buildActivity(CredentialsExtracting.class, new Intent().putExtra("FTTB_INIT", "again!")).setup();
        assertEquals(LAUNCH + "#/?settings=fttb", ((WebView) login.get().findViewById(100)).getUrl());
        // The cancel broadcast finishes the page once the main looper delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.ixrorex.mykyivstar.SETTINGS_LOAD_CANCELED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.get().isFinishing());
        login.pause().stop().destroy();
        // Clears the static flag the pause set, so later tests start with it false.
        MyKSApp.needToClose = false;
    }
}
