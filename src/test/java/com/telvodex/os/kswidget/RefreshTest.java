/*
 * Drives widgets and the settings screen end to end against the backend replacement. The Backend
 * rule gives each test a fresh server and a temporary copy of the account data, and it writes the
 * server's URL into the credential preferences. Taps arrive through CustomProvider.onReceive and
 * system updates through ACTION_APPWIDGET_UPDATE. Refresh results are posted back to the main
 * looper, so tests idle it or waitFor a view state before asserting. A test changes the backend's
 * answers by rewriting lines of that data file, and it counts HTTP calls with the backend's
 * request counter.
 */
package com.telvodex.os.kswidget;

import static com.telvodex.os.kswidget.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.b2b.widgets.CredentialsExtracting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Refreshes through UpdateTask and ServiceHelper against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefreshTest {

    /**
     * As a rule the backend is started anew before each test, so request counts start at 0. A test
     * may stop it early to make the backend unreachable.
     */
    @Rule
    public final Backend server = new Backend();

    /**
     * This reads the view that Robolectric inflated from the widget's remote views.
     */
    static int visibility(int widgetId, int view) {
        return widgetView(widgetId).findViewById(view).getVisibility();
    }

    /** Taps the widget's update button and waits for the refresh to be drawn. */
    static void tapUpdate(int widgetId) throws InterruptedException {
        // Delivered at once, as the button's broadcast is, so that the progress shows before the
        // main looper takes the refresh's result.
        provider(widgetId).onReceive(app(), new Intent(CustomProvider.ACTION_WIDGET_RECEIVER)
                .putExtra(CustomProvider.EXTRAS_KEY_WIDGET_ID, widgetId));
        // Straight after the tap, progress is shown and the button hidden. Waiting for the
        // progress to disappear marks the end of the refresh.
        assertEquals(View.VISIBLE, visibility(widgetId, R.id.progress_view));
        assertEquals(View.GONE, visibility(widgetId, R.id.update_button));
        waitFor(() -> visibility(widgetId, R.id.progress_view) == View.GONE);
    }

    /**
     * One Gsm4x1 instance handles the broadcast for whatever widget id it is given.
     */
    static void systemUpdate(int widgetId) {
        new Gsm4x1().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
    }

    @Test
    public void updateTapSavesTheBatchAndRedrawsTheWidget() throws Exception {
        login(0, GSM_TOKEN);
        int id = addWidget(Gsm4x1.class);
        checkAll(id);
        // This draws from the cache only. The login layout is hidden because a token is stored,
        // and the main balance is not yet a bitmap because nothing is cached.
        CustomProvider.updateWidgetById(id, app());
        assertEquals(View.GONE, visibility(id, R.id.login_layout));
        assertFalse(((ImageView) widgetView(id).findViewById(R.id.bal_main)).getDrawable() instanceof BitmapDrawable);

        tapUpdate(id);
        // A single request shows that the tap fetched the whole batch.
        assertEquals(1, server.backend.requests.get());
        assertEquals(0, (int) PrefHelper.getError(app(), 0));
        assertTrue(PrefHelper.getLastSuccessBalance(app(), 0).contains("\"105.20\""));
        assertTrue(PrefHelper.getLastSuccessBonuses(app(), 0).contains("Extra money"));
        assertTrue(PrefHelper.getLastSuccessTariff(app(), 0).contains("Smart Plan"));
        // The backend answers an auto-update time of 30, which puts the next update 30 minutes
        // ahead, less the time the test has taken.
        long next = PrefHelper.getNextUpdateTime(app(), 0) - System.currentTimeMillis();
        assertTrue(next > 29 * 60000 && next <= 30 * 60000);
        assertTrue(((ImageView) widgetView(id).findViewById(R.id.bal_main)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, visibility(id, R.id.update_button));
        // A manual refresh that succeeds shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // An auto-update time that is no number still saves the balances, with no wait.
        Files.write(data, new String(Files.readAllBytes(data), StandardCharsets.UTF_8)
                .replace("gsm-demo|update|30", "gsm-demo|update|soon").replace("105.20", "99.00").getBytes(StandardCharsets.UTF_8));
        // Moving the last success a minute back puts it past the 15 seconds, so the second tap
        // refreshes again.
        app().getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(PrefHelper.GSM_SUCCESS_TIME, System.currentTimeMillis() - 60000).commit();
        tapUpdate(id);
        assertEquals(0, (int) PrefHelper.getError(app(), 0));
        assertTrue(PrefHelper.getLastSuccessBalance(app(), 0).contains("\"99.00\""));
        // A time that is not a number leaves no wait: the next update lies at or before now.
        assertTrue(PrefHelper.getNextUpdateTime(app(), 0) <= System.currentTimeMillis());
    }

    @Test
    public void aFailedManualRefreshSavesTheErrorAndShowsAToast() throws Exception {
        login(0, "unknown-token");
        int id = addWidget(Gsm4x1.class);
        CustomProvider.updateWidgetById(id, app());
        tapUpdate(id);
        // An unknown token stores error 124 and shows its message as a toast.
        assertEquals(124, (int) PrefHelper.getError(app(), 0));
        assertEquals(app().getString(R.string.err_124), ShadowToast.getTextOfLatestToast());

        server.backend.stop();
        tapUpdate(id);
        // An unreachable backend stores -1 and shows the default message.
        assertEquals(-1, (int) PrefHelper.getError(app(), 0));
        assertEquals(app().getString(R.string.default_error), ShadowToast.getTextOfLatestToast());

        // An automatic refresh that fails shows nothing.
        PrefHelper.setIsFirstUpdateSkip(app(), id, false);
        // The skip flag was cleared just before, so this system update refreshes instead of only
        // redrawing.
        systemUpdate(id);
        idle();
        waitFor(() -> visibility(id, R.id.progress_view) == View.GONE);
        // The count is still 2, from the two failed taps, so the automatic failure added no toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void systemUpdatesRedrawFirstThenRefreshWhenDue() throws Exception {
        login(0, GSM_TOKEN);
        int id = addWidget(Gsm4x1.class);
        checkAll(id);
        // The first system update only redraws and clears the skip flag. The sleep gives any
        // background call time to reach the backend before the count is read.
        systemUpdate(id);
        idle();
        assertFalse(PrefHelper.getIsFirstUpdateSkip(app(), id));
        assertEquals(View.VISIBLE, visibility(id, R.id.update_button));
        Thread.sleep(300);
        assertEquals(0, server.backend.requests.get());

        // The second update refreshes because no success has been stored yet.
        systemUpdate(id);
        idle();
        waitFor(() -> PrefHelper.getSuccessTime(app(), 0) > 0 && visibility(id, R.id.progress_view) == View.GONE);
        assertEquals(1, server.backend.requests.get());

        // The next update time lies ahead (30 minutes): no call, even after the 15 seconds.
        app().getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(PrefHelper.GSM_SUCCESS_TIME, System.currentTimeMillis() - 60000).commit();
        // Although the last success lies past 15 seconds, the next update time is 30 minutes
        // ahead, so no call is made.
        systemUpdate(id);
        idle();
        waitFor(() -> visibility(id, R.id.progress_view) == View.GONE);
        Thread.sleep(300);
        assertEquals(1, server.backend.requests.get());

        // With auto update off, even a reset update time leads to no call, and the button stays
        // visible.
        PrefHelper.setIsAutoupdate(app(), id, false);
        PrefHelper.resetUpdateTime(app(), 0);
        systemUpdate(id);
        idle();
        assertEquals(View.VISIBLE, visibility(id, R.id.update_button));
        Thread.sleep(300);
        assertEquals(1, server.backend.requests.get());
    }

    @Test
    public void settingsRefreshOnTheUpdateButtonWithFreshData() throws Exception {
        login(0, GSM_TOKEN);
        int id = addWidget(Gsm4x1.class);
        checkAll(id);
        // Opening the settings with -1 starts a refresh. The registration date stays hidden while
        // the balance line carries no extra date.
        GsmSettingsActivity settings = SettingsTest.open(id, -1);
        SettingsTest.waitForRefresh(settings);
        assertEquals(1, server.backend.requests.get());
        assertEquals("105.20 UAH", SettingsTest.value(settings.mainBalance));
        assertEquals(View.GONE, settings.findViewById(R.id.reg_date).getVisibility());

        // The balance line gets a negative amount and a third date field, which the next refresh
        // picks up.
        String changed = new String(Files.readAllBytes(data), StandardCharsets.UTF_8).replace("gsm-demo|balance|105.20|31.01.2027", "gsm-demo|balance|-3.5|31.01.2027|01.01.2099");
        Files.write(data, changed.getBytes(StandardCharsets.UTF_8));
        app().getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(PrefHelper.GSM_SUCCESS_TIME, System.currentTimeMillis() - 60000).commit();
        settings.updateButton.performClick();
        // The button is animated while the refresh runs.
        assertTrue(settings.updateButton.getAnimation() != null);
        SettingsTest.waitForRefresh(settings);
        assertEquals(2, server.backend.requests.get());
        TextView main = settings.mainBalance.findViewById(R.id.value_ext);
        // A negative balance is shown with two decimals in red.
        assertEquals("-3.50 UAH", main.getText().toString());
        assertEquals(app().getColor(R.color.red_text), main.getCurrentTextColor());
        // The third date shows the registration block with the grace message, and the date is cut
        // to day and month, so 01.01.2099 becomes 01.01.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.reg_date).getVisibility());
        assertEquals(app().getString(R.string.region_message_in_grace) + " 01.01",
                ((TextView) settings.findViewById(R.id.reg_date_message)).getText().toString());
    }

    @Test
    public void settingsShowErrorsAndAskToLogInAgainOn124() throws Exception {
        // Type 1 is the FTTB account, and its unknown token makes the settings refresh fail with
        // 124.
        login(1, "unknown-token");
        GsmSettingsActivity settings = SettingsTest.open(addWidget(Fttb4x1.class), -1);
        SettingsTest.waitForRefresh(settings);
        assertEquals(app().getString(R.string.err_124), SettingsTest.dialogText(R.id.message));
        // After 124, continuing opens CredentialsExtracting with FTTB_INIT so the user can log in
        // again.
        SettingsTest.tap(ShadowDialog.getLatestDialog(), R.id.cont_but);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(CredentialsExtracting.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("FTTB_INIT"));

        server.backend.stop();
        // With the backend stopped, the settings show the default error. Continuing opens no
        // activity.
        settings = SettingsTest.open(addWidget(Fttb1x1.class), -1);
        SettingsTest.waitForRefresh(settings);
        assertEquals(app().getString(R.string.default_error), SettingsTest.dialogText(R.id.message));
        SettingsTest.tap(ShadowDialog.getLatestDialog(), R.id.cont_but);
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }
}
