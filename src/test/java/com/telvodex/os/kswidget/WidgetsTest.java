/*
 * Checks the home screen widget providers of every size under Robolectric. One test covers what
 * each provider draws from cached balances, and another the login panel it shows without a token,
 * along with the background and logo it picks. Other tests check what a tap on the widget starts
 * and how deleting a widget changes the stored update list. Each test sets state through the
 * Fixtures helpers and PrefHelper, makes a provider update the widget, then inspects
 * widgetView(id).
 */
package com.telvodex.os.kswidget;

import static com.telvodex.os.kswidget.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixrorex.b2b.widgets.CredentialsExtracting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * The loops branch on each class's simple name, so a size added here must keep its Gsm or Fttb
     * prefix and its cell count in the name.
     */
    static final List<Class<? extends CustomProvider>> ALL = Arrays.asList(
            Gsm1x1.class, Gsm2x1.class, Gsm3x2.class, Gsm4x1.class, Fttb1x1.class, Fttb4x1.class);

    /**
     * Balances are drawn into bitmaps rather than set as text, so a value counts as shown only as
     * a bitmap wider than zero; a missing view or any other drawable counts as not drawn.
     */
    static boolean drawn(View widget, int id) {
        ImageView view = widget.findViewById(id);
        return view != null && view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() > 0;
    }

    /**
     * Gives the resource the background drawable was created from, through Robolectric's shadow,
     * so the chosen bkg_shape can be compared by id.
     */
    static int background(View widget) {
        return shadowOf(((ImageView) widget.findViewById(R.id.bkg_layout)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachSizeDrawsTheCachedBalances() {
        login(0, GSM_TOKEN);
        login(1, FTTB_TOKEN);
        cache(0, System.currentTimeMillis());
        cache(1, System.currentTimeMillis());
        for (Class<? extends CustomProvider> size : ALL) {
            int id = addWidget(size);
            checkAll(id);
            // onUpdate is called directly for this single id, as the launcher would call it.
            provider(id).onUpdate(app(), AppWidgetManager.getInstance(app()), new int[]{id});
            View widget = widgetView(id);
            String name = size.getSimpleName();
            assertEquals(name, View.VISIBLE, widget.findViewById(R.id.main_layout).getVisibility());
            assertEquals(name, View.GONE, widget.findViewById(R.id.login_layout).getVisibility());
            // Every size draws the update time, the main balance and the bonus.
            assertTrue(name, drawn(widget, R.id.update_time) && drawn(widget, R.id.bal_main) && drawn(widget, R.id.bal_bonus));
            if (name.startsWith("Gsm")) {
                assertTrue(name, drawn(widget, R.id.bal_minutes) && drawn(widget, R.id.bal_sms) && drawn(widget, R.id.bal_mb));
            }
            // The account line must be drawn on the 4x1 and 3x2 sizes and must be absent on the
            // rest.
            assertEquals(name, name.contains("4x1") || name.contains("3x2"), drawn(widget, R.id.account));
            // With no transparency stored, every size gets the 0% background.
            assertEquals(name, R.drawable.bkg_shape_0, background(widget));
            if (name.startsWith("Gsm")) {
                assertEquals(R.drawable.gsm_logo, shadowOf(((ImageView) widget.findViewById(R.id.star_image)).getDrawable()).getCreatedFromResId());
            }
        }
        // The replace puts an exp_date_regionalized field in front of exp_date in the saved
        // balance, and a GSM widget drawn from it must show gsm_logo_regional instead of gsm_logo.
        PrefHelper.saveSuccess(com.telvodex.os.kswidget.Test.balanceGsm.replace("\"exp_date\"", "\"exp_date_regionalized\":\"01.01.2099\",\"exp_date\""),
                com.telvodex.os.kswidget.Test.bonusGsm, TARIFF, 0, app(), 0);
        int id = addWidget(Gsm1x1.class);
        CustomProvider.updateWidgetById(id, app());
        ImageView star = widgetView(id).findViewById(R.id.star_image);
        assertEquals(R.drawable.gsm_logo_regional, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutATokenTheLoginPanelShowsOnTheChosenBackground() {
        for (Class<? extends CustomProvider> size : ALL) {
            int id = addWidget(size);
            // Transparency is stored before the update, so the login panel must already use the
            // 75% background.
            PrefHelper.setTransparency(app(), id, "75%");
            provider(id).onUpdate(app(), AppWidgetManager.getInstance(app()), new int[]{id});
            View widget = widgetView(id);
            assertEquals(View.GONE, widget.findViewById(R.id.main_layout).getVisibility());
            assertEquals(View.VISIBLE, widget.findViewById(R.id.login_layout).getVisibility());
            assertTrue(drawn(widget, R.id.service_label));
            assertEquals(R.drawable.bkg_shape_75, background(widget));
        }
        // The expected id follows the same chain as the options: 25% gives bkg_shape_25, 50% gives
        // bkg_shape_50, and anything else gives bkg_shape_0.
        for (String option : new String[]{"25%", "50%", "0%"}) {
            PrefHelper.setTransparency(app(), 1, option);
            assertEquals(option, CustomProvider.getBackgroundDrawableId(app(), 1, 1),
                    option.equals("25%") ? R.drawable.bkg_shape_25 : option.equals("50%") ? R.drawable.bkg_shape_50 : R.drawable.bkg_shape_0);
        }
    }

    @Test
    public void tappingABalanceOpensTheSettingsOnIt() {
        login(0, GSM_TOKEN);
        cache(0, System.currentTimeMillis());
        int id = addWidget(Gsm4x1.class);
        checkAll(id);
        CustomProvider.updateWidgetById(id, app());
        int[] views = {R.id.bal_main, R.id.bal_bonus, R.id.bal_minutes, R.id.bal_sms, R.id.bal_mb};
        // The tab index doubles as the BALANCE_TYPE: main 0, bonus 1, minutes 2, SMS 3 and data 4.
        for (int tab = 0; tab < views.length; tab++) {
            widgetView(id).findViewById(views[tab]).performClick();
            idle();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass sees
            // only its own tap's start.
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertEquals(GsmSettingsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            assertEquals(tab, started.getIntExtra(GsmSettingsActivity.BALANCE_TYPE, -1));
        }
    }

    @Test
    public void loginOpensTheSettingsWithATokenAndTheLoginPageWithout() {
        int id = addWidget(Fttb1x1.class);
        CustomProvider.updateWidgetById(id, app());
        widgetView(id).findViewById(R.id.login_button).performClick();
        idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(CredentialsExtracting.class.getName(), started.getComponent().getClassName());
        // The login page must be started from the app's own package.
        assertEquals(app().getPackageName(), started.getComponent().getPackageName());
        // An FTTB widget sends FTTB_INIT, where the GSM settings screen sends GSM_INIT.
        assertNotNull(started.getStringExtra("FTTB_INIT"));

        login(1, FTTB_TOKEN);
        // After login, the same button leads to the settings screen for this widget id.
        widgetView(id).findViewById(R.id.login_button).performClick();
        idle();
        started = shadowOf(app()).getNextStartedActivity();
        assertEquals(GsmSettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void deletingAWidgetTakesItOffTheUpdateList() {
        PrefHelper.addWidget2Update(app(), 1);
        PrefHelper.addWidget2Update(app(), 11);
        // Deleting id 1 must remove only that id and leave 11.
        new Gsm1x1().onDeleted(app(), new int[]{1});
        assertEquals("[11]", Arrays.toString(PrefHelper.getWidgets2Update(app())));
        // This also rules out 1 being kept alongside 11, which Arrays.toString would write as "[1,
        // 11]".
        assertFalse(Arrays.toString(PrefHelper.getWidgets2Update(app())).contains("[1,"));
    }
}
