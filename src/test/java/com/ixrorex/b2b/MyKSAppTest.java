package com.ixrorex.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyKSAppTest {

    static final String LAUNCH = "file:///android_asset/www/index.html";

    /** Starts MyKSApp with the intent and returns the URL its web view loads. */
    static String launch(Intent intent) {
        ActivityController<MyKSApp> controller = Robolectric.buildActivity(MyKSApp.class, intent).setup();
        String url = ((WebView) controller.get().findViewById(100)).getUrl();
        controller.pause().stop().destroy();
        return url;
    }

    static Intent start() {
        return new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), MyKSApp.class.getName());
    }

    static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void plainStartLoadsLaunchPageAndSchedulesContactsAlarm() {
        assertEquals(LAUNCH, launch(start()));
        assertEquals(7200000L, shadowOf(alarms()).peekNextScheduledAlarm().interval);
    }

    @Test
    public void accountTypeStartsOpenUssdOrWidgetPagesWithoutAlarm() {
        assertEquals(LAUNCH + "#/?from_ussd=gsm", launch(start().putExtra("ACCOUNT_TYPE", -1)));
        assertEquals(LAUNCH + "#/?from_widget=gsm", launch(start().putExtra("ACCOUNT_TYPE", 0)));
        assertEquals(LAUNCH + "#/?from_widget=fttb", launch(start().putExtra("ACCOUNT_TYPE", 1)));
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
    }

    @Test
    public void linkStartReencodesItsQuery() {
        Intent link = start().setAction(Intent.ACTION_VIEW).setData(Uri.parse("myksapp://open?a=%31&b=x y"));
        assertEquals(LAUNCH + "#/?a=1&b=x%20y", launch(link));
        assertNotNull(shadowOf(alarms()).peekNextScheduledAlarm());
    }
}
