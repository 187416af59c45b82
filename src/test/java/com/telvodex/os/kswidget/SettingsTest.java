/*
 * Drives the widget settings screen, GsmSettingsActivity, under Robolectric against a local
 * balance backend. Each test logs in or leaves the app logged out, adds a widget of one size and
 * opens the screen for it through open. It then waits for the screen's refresh where one runs,
 * taps rows, buttons and dialog options, and reads row values, dialog texts, stored preferences
 * and started intents. The tests check which balance rows each widget size lets the user turn off,
 * what the FTTB account shows, what Save writes and redraws, and where the login and app buttons
 * lead.
 */
package com.telvodex.os.kswidget;

import static com.telvodex.os.kswidget.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.b2b.MyKSApp;
import com.ixrorex.b2b.widgets.CredentialsExtracting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The widget settings screen. It ends the process when it pauses, so no test pauses it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server and
     * a request count starting at zero; the tests read that count to tell whether the screen
     * called the backend.
     */
    @Rule
    public final Backend server = new Backend();

    /**
     * A negative balanceType opens the screen without the from-widget extras. Zero or more also
     * marks it as opened from the widget and names the balance row to open on. setup() runs
     * create, start, postCreate, resume and visible, so the screen comes back resumed and is never
     * paused.
     */
    static GsmSettingsActivity open(int widgetId, int balanceType) {
        Intent intent = new Intent(app(), GsmSettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        if (balanceType >= 0) {
            intent.putExtra(GsmSettingsActivity.IS_FROM_WIDGET, true).putExtra(GsmSettingsActivity.BALANCE_TYPE, balanceType);
        }
        return Robolectric.buildActivity(GsmSettingsActivity.class, intent).setup().get();
    }

    /** Waits for the refresh that the screen started to come back to it. */
    static void waitForRefresh(GsmSettingsActivity settings) throws InterruptedException {
        // The only sign of the refresh ending used here is that the update button no longer has an
        // animation.
        waitFor(() -> settings.updateButton.getAnimation() == null);
    }

    /**
     * R.id.value_ext is the value label inside a balance row, holding the formatted amount, such
     * as "265.00 UAH".
     */
    static String value(SettingsButton row) {
        return ((TextView) row.findViewById(R.id.value_ext)).getText().toString();
    }

    /**
     * Reads from the dialog shown last, so a call must come after the tap that opened it.
     * Robolectric gives null when no dialog was shown, and this then throws NullPointerException.
     */
    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * A dialog with no view of that id gives null from findViewById, and the click then throws
     * NullPointerException.
     */
    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void gsmRowsComeFromTheCacheWithinFifteenSecondsOfASuccess() throws Exception {
        // Index 0 goes with GSM_TOKEN in these tests and 1 with FTTB_TOKEN, and the cache and
        // ACCOUNT_TYPE values use the same index.
        login(0, GSM_TOKEN);
        // The cache is stamped with the current time, and the request count of zero below shows
        // the screen took its rows from it.
        cache(0, System.currentTimeMillis());
        int id = addWidget(Gsm4x1.class);
        checkAll(id);
        // In the widget's tap order (main 0, bonus 1, minutes 2, SMS 3, data 4), type 1 is the
        // bonus row, shown here as moneyBalance.
        GsmSettingsActivity settings = open(id, 1);
        waitForRefresh(settings);
        assertEquals(0, server.backend.requests.get());
        assertEquals("+380 67 123 45 67", settings.addProfile.getText().toString());
        assertEquals("1 052.03 UAH", value(settings.mainBalance));
        assertEquals("265.00 UAH", value(settings.moneyBalance));
        assertEquals(View.GONE, settings.findViewById(R.id.reg_date).getVisibility());
        // After checkAll, every one of the five rows is expected visible, enabled and selected.
        for (SettingsButton row : Arrays.asList(settings.mainBalance, settings.moneyBalance, settings.timeBalance, settings.smsBalance, settings.inetBalance)) {
            assertEquals(View.VISIBLE, row.getVisibility());
            assertTrue(row.isEnabled && row.checkBox.isSelected());
        }
        // Opened on the money balance: it is expanded, with its four detail rows.
        assertTrue(settings.moneyBalance.isExpanded);
        assertEquals(View.VISIBLE, settings.moneyBalance.int4.getVisibility());
        // Unchecking the third detail row drops its amount from the row total: 265.00 falls to
        // 45.00 UAH, so that row carried 220.00.
        settings.moneyBalance.getInternalCheckBox(settings.moneyBalance.int3).performClick();
        assertEquals("45.00 UAH", value(settings.moneyBalance));
        // A tap on the row's main button collapses it, hiding its detail rows again.
        settings.moneyBalance.mainButton.performClick();
        assertFalse(settings.moneyBalance.isExpanded);
        assertEquals(View.GONE, settings.moneyBalance.int1.getVisibility());
    }

    @Test
    public void fttbShowsTheBalanceAndTheBonusOnly() throws Exception {
        login(1, FTTB_TOKEN);
        int id = addWidget(Fttb4x1.class);
        GsmSettingsActivity settings = open(id, -1);
        // This test writes no cache, so the values below are read only after the refresh comes
        // back.
        waitForRefresh(settings);
        // For FTTB, the profile line is the bare account number, with none of the spacing the GSM
        // phone number gets.
        assertEquals("1234567", settings.addProfile.getText().toString());
        assertEquals("6.45 UAH", value(settings.mainBalance));
        // The FTTB bonus is a plain number with no currency, as "1791.9".
        assertEquals("1791.9", value(settings.moneyBalance));
        // The expand arrow is INVISIBLE rather than GONE, so it keeps its space in the row while
        // showing nothing to expand.
        assertEquals(View.INVISIBLE, settings.moneyBalance.expand.getVisibility());
        assertTrue(settings.moneyBalance.checkBox.isSelected());
        assertEquals(View.GONE, settings.timeBalance.getVisibility());
        assertEquals(View.GONE, settings.inetBalance.getVisibility());
        // The 4x1 FTTB widget keeps both balances.
        settings.moneyBalance.checkBox.performClick();
        // The tap is refused: the row stays enabled and the dialog shows the val_msg_min_2 text.
        assertTrue(settings.moneyBalance.isEnabled);
        assertEquals(app().getString(R.string.val_msg_min_2), dialogText(R.id.message));
    }

    @Test
    public void oneCellWidgetsKeepExactlyOneBalance() throws Exception {
        login(0, GSM_TOKEN);
        int id = addWidget(Gsm1x1.class);
        GsmSettingsActivity settings = open(id, -1);
        waitForRefresh(settings);
        // A new 1x1 widget starts with the main balance only.
        assertTrue(settings.mainBalance.isEnabled);
        assertFalse(settings.moneyBalance.isEnabled);
        // Checking another row moves the single choice to it and turns main off, instead of
        // refusing.
        settings.smsBalance.checkBox.performClick();
        assertTrue(settings.smsBalance.isEnabled);
        assertFalse(settings.mainBalance.isEnabled);
        // Unchecking the only row left is refused, so the row stays on and the val_msg_min_1 text
        // shows.
        settings.smsBalance.checkBox.performClick();
        assertTrue(settings.smsBalance.isEnabled);
        assertEquals(app().getString(R.string.val_msg_min_1), dialogText(R.id.message));
    }

    @Test
    public void wideGsmWidgetsKeepTheirMinimum() throws Exception {
        login(0, GSM_TOKEN);
        GsmSettingsActivity settings = open(addWidget(Gsm3x2.class), -1);
        waitForRefresh(settings);
        // On a 3x2 widget the main balance can't be turned off; it stays on and val_main_bal
        // shows.
        settings.mainBalance.checkBox.performClick();
        assertTrue(settings.mainBalance.isEnabled);
        assertEquals(app().getString(R.string.val_main_bal), dialogText(R.id.message));
        settings.moneyBalance.checkBox.performClick();
        settings.timeBalance.checkBox.performClick();
        assertFalse(settings.moneyBalance.isEnabled);
        assertFalse(settings.timeBalance.isEnabled);
        // With money and time off, turning SMS off too is refused with the val_msg_min_3 text, so
        // SMS stays on.
        settings.smsBalance.checkBox.performClick();
        assertTrue(settings.smsBalance.isEnabled);
        assertEquals(app().getString(R.string.val_msg_min_3), dialogText(R.id.message));

        // The same check for a 4x1 widget, where main can be turned off and the refusal, once
        // three rows are off, shows val_msg_min_2.
        settings = open(addWidget(Gsm4x1.class), -1);
        waitForRefresh(settings);
        settings.mainBalance.checkBox.performClick();
        settings.moneyBalance.checkBox.performClick();
        settings.timeBalance.checkBox.performClick();
        assertFalse(settings.mainBalance.isEnabled || settings.moneyBalance.isEnabled || settings.timeBalance.isEnabled);
        settings.smsBalance.checkBox.performClick();
        assertTrue(settings.smsBalance.isEnabled);
        assertEquals(app().getString(R.string.val_msg_min_2), dialogText(R.id.message));
    }

    @Test
    public void dialogsAndSaveUpdateTheWidget() throws Exception {
        login(0, GSM_TOKEN);
        int id = addWidget(Gsm2x1.class);
        GsmSettingsActivity settings = open(id, -1);
        waitForRefresh(settings);
        // A new widget starts at 0% transparency with auto update on.
        assertEquals("0%", settings.transparency.getText().toString());
        assertEquals(app().getString(R.string.on), settings.autoUpdate.getText().toString());

        settings.transparencyPrs.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking an option closes its dialog and shows the choice on the screen at once.
        tap(dialog, R.id.trans_50);
        assertFalse(dialog.isShowing());
        assertEquals("50%", settings.transparency.getText().toString());
        settings.autoUpdatePrs.performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.auto_update_off);
        assertEquals(app().getString(R.string.off), settings.autoUpdate.getText().toString());
        // Choices stay on the screen until Save: the stored transparency is still 0% here.
        assertEquals("0%", PrefHelper.getTransparency(app(), id));

        // Save stores the choices, puts the widget on the update list, redraws it and finishes
        // with RESULT_OK.
        settings.saveButton.performClick();
        assertEquals("50%", PrefHelper.getTransparency(app(), id));
        assertFalse(PrefHelper.getIsAutoupdate(app(), id));
        assertTrue(PrefHelper.getExtCheck(app(), id, 0));
        // The update list holds just this widget's id.
        assertEquals("[" + id + "]", Arrays.toString(PrefHelper.getWidgets2Update(app())));
        ImageView background = widgetView(id).findViewById(R.id.bkg_layout);
        // The stored 50% maps to bkg_shape_50 as the widget's background.
        assertEquals(R.drawable.bkg_shape_50, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, widgetView(id).findViewById(R.id.main_layout).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void withoutATokenItAsksToLogIn() {
        int id = addWidget(Gsm2x1.class);
        // Without a login there is no refresh to wait for; the screen shows the add_profile text
        // and a login dialog at once.
        GsmSettingsActivity settings = open(id, 2);
        assertEquals(app().getString(R.string.add_profile), settings.addProfile.getText().toString());
        assertEquals(app().getString(R.string.widget_auth_message), dialogText(R.id.message));
        // The dialog's continue button starts CredentialsExtracting with a GSM_INIT extra and sets
        // toLogin.
        tap(ShadowDialog.getLatestDialog(), R.id.cont_but);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(CredentialsExtracting.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getStringExtra("GSM_INIT"));
        assertTrue(settings.toLogin);
        assertEquals(0, server.backend.requests.get());

        // Opened again, cancelling the login dialog finishes the screen; the check comes only
        // after idle(), so the finish needn't happen inside the cancel call.
        settings = open(id, -1);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void appButtonOpensTheApp() throws Exception {
        login(1, FTTB_TOKEN);
        GsmSettingsActivity settings = open(addWidget(Fttb1x1.class), -1);
        waitForRefresh(settings);
        // For this FTTB widget the app button starts MyKSApp with ACCOUNT_TYPE 1, the index the
        // test logged in with.
        settings.appButton.performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(MyKSApp.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("ACCOUNT_TYPE", -1));
        assertTrue(settings.toLogin);
    }
}
