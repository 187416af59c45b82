/*
 * Checks the static helpers one call at a time, with the edge cases of each. Robolectric runs with
 * native graphics, so bitmaps hold real pixels that can be read back. The helpers covered are
 * number, time and phone formatting, text-to-bitmap drawing and padding, error and analytics
 * names, operator lookup by phone prefix, and per-widget preferences. The preferences include a
 * pending stage that takes effect only when saved. ConfigHelper defaults are checked too.
 */
package com.telvodex.os.kswidget;

import static com.telvodex.os.kswidget.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telvodex.ks.contacts.Bitmaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The helpers' public calls, with the edges of their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    @Test
    public void formatHelperWritesAmountsTimesAndPhones() {
        // Thousands are grouped with a space, so 1052.03 gives 1 052.03. Passing true wraps the
        // result in small tags, and 999.5 is below a thousand and stays as it is.
        assertEquals("1 052.03", FormatHelper.wrapScale("1052.03", false));
        assertEquals("<small>12 345</small>", FormatHelper.wrapScale("12345", true));
        assertEquals("999.5", FormatHelper.wrapScale("999.5", false));
        // Money is written with two decimals and the currency from resources, so 5.5 gives 5.50
        // UAH.
        assertEquals("5.50 UAH", FormatHelper.doubleToMoney(5.5, app()));
        // 1100.0 gives 1 100 minutes and 00 seconds, with the minutes grouped like the amounts.
        assertEquals("1 100 min. 00 sec.", FormatHelper.doubleToTime(1100.0, app()));
        // The fraction is dropped, not rounded: 288.53 gives 288, not 289.
        assertEquals("288 MB", FormatHelper.doubleToInet(288.53, app()));
        // A +380 number is split as country code, operator code, then groups of three, two and two
        // digits.
        assertEquals("+380 67 123 45 67", FormatHelper.toPhone("+380671234567"));
        // The line break inside the amount becomes a space, and the date goes on a new line after
        // till.
        assertEquals("5 UAH\ntill 01.02.2027", FormatHelper.wrapWithDate("5\nUAH", "01.02.2027", app()));
        // The default locale keeps the decimal point. The uk case below switches it to a comma.
        assertEquals("1.5", FormatHelper.point2Comma("1.5", app()));
        // The time is built from a local calendar, so 12:34 is shown as hours and minutes whatever
        // the date.
        assertEquals("12:34", FormatHelper.getUpdateTimeShort(new java.util.GregorianCalendar(2027, 0, 2, 12, 34).getTimeInMillis()).toString());
        // An update three hours old counts as outdated and one made now does not, so the limit
        // lies between the two.
        assertTrue(FormatHelper.isUpdateDateOutdated(System.currentTimeMillis() - 3 * 3600000L));
        assertFalse(FormatHelper.isUpdateDateOutdated(System.currentTimeMillis()));
    }

    @Test
    @Config(qualifiers = "uk")
    public void otherLocalesWriteADecimalComma() {
        assertEquals("1,5", FormatHelper.point2Comma("1.5", app()));
    }

    @Test
    public void imageGeneratorDrawsTextAndPadsToAWidth() {
        // Empty text gives null instead of a bitmap.
        assertNull(ImageGenerator.convertToImg(app(), "", 0, false, false));
        Bitmap text = ImageGenerator.convertToImg(app(), "-12.5\nUAH", ImageGenerator.ALIGN_LEFT, true, true);
        assertTrue(text.getWidth() > 0 && text.getHeight() > 0);
        // The 2 by 1 red bitmap makes the padding visible pixel by pixel.
        Bitmap dot = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.RED);
        // Right alignment pads on the left. In a width of 6, pixels 0 to 3 are transparent and
        // pixels 4 and 5 are red.
        Bitmap right = ImageGenerator.extendTo(dot, 6, ImageGenerator.ALIGN_RIGHT);
        assertEquals(6, right.getWidth());
        assertEquals(0, Color.alpha(right.getPixel(3, 0)));
        assertTrue(Color.alpha(right.getPixel(5, 0)) > 0);
        // Without an alignment the bitmap is centred: (6 - 2) / 2 = 2 pixels of padding on each
        // side, so pixel 2 is red and pixel 5 is clear.
        Bitmap centre = ImageGenerator.extendTo(dot, 6);
        assertTrue(Color.alpha(centre.getPixel(2, 0)) > 0 && Color.alpha(centre.getPixel(5, 0)) == 0);
        assertTrue(ImageGenerator.convertToImgPlane(app(), "01.02", Color.WHITE).getWidth() > 0);
        // The result is the widest of the bitmaps, 12 here against 2.
        assertEquals(12, CustomProvider.findMaxWidth(new Bitmap[]{dot, Bitmap.createBitmap(12, 1, Bitmap.Config.ARGB_8888)}));
    }

    @Test
    public void errorAndAnalyticsNames() {
        // Codes 124 and 135 have their own strings. Codes 104 and -1 fall back to default_error.
        assertEquals(app().getString(R.string.err_124), ErrorHelper.getErrorMessageByCode(124, app()));
        assertEquals(app().getString(R.string.err_135), ErrorHelper.getErrorMessageByCode(135, app()));
        assertEquals(app().getString(R.string.default_error), ErrorHelper.getErrorMessageByCode(104, app()));
        assertEquals(app().getString(R.string.default_error), ErrorHelper.getErrorMessageByCode(-1, app()));
        // The empty input is checked against a fixed digest, and any input gives 32 hex
        // characters.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", AnalyticsHelper.getMd5Hash(""));
        assertEquals(32, AnalyticsHelper.getMd5Hash("a").length());
        assertEquals("SMS/MMS", AnalyticsHelper.getBalanceTypeNameByValue(3));
        assertEquals("Main", AnalyticsHelper.getBalanceTypeNameByValue(9));
        // The class name maps to the update mode that is sent with requests, such as 41. A name
        // that is not known gives unknown.
        assertEquals("41", UpdateType.getUpdateModeByClassName("Fttb4x1"));
        assertEquals("unknown", UpdateType.getUpdateModeByClassName("Other"));
    }

    @Test
    public void bitmapsGiveOptionsByOperatorCode() {
        // Spaces, dashes and the +38 prefix are ignored, and 067 and 098 give the same value. A
        // landline code, a number that is too short and null each give 0.
        assertEquals(14, Bitmaps.getByPhoneNumber("+38 067-123-45-67"));
        assertEquals(14, Bitmaps.getByPhoneNumber("0981234567"));
        assertEquals(8, Bitmaps.getByPhoneNumber("050 765 43 21"));
        assertEquals(0, Bitmaps.getByPhoneNumber("0441234567"));
        assertEquals(0, Bitmaps.getByPhoneNumber("067123"));
        assertEquals(0, Bitmaps.getByPhoneNumber(null));
        // Option 2 asks for pay but not call. Option 1 asks for nothing.
        assertTrue(Bitmaps.isSomethingNeed(2) && Bitmaps.isPayNeed(2) && !Bitmaps.isCallNeed(2));
        assertFalse(Bitmaps.isSomethingNeed(1));
    }

    @Test
    public void prefHelperKeepsWidgetListsAndChecks() {
        // A repeated id is not added twice, and ids keep the order in which they were added.
        PrefHelper.addWidget2Update(app(), 11);
        PrefHelper.addWidget2Update(app(), 1);
        PrefHelper.addWidget2Update(app(), 11);
        assertEquals("[11, 1]", Arrays.toString(PrefHelper.getWidgets2Update(app())));
        PrefHelper.removeWidget2Update(app(), 1);
        assertEquals("[11]", Arrays.toString(PrefHelper.getWidgets2Update(app())));
        PrefHelper.removeWidgets2Update(app());
        // After clearing, the list is an empty array rather than null.
        assertEquals(0, PrefHelper.getWidgets2Update(app()).length);

        // An internal check that was never set reads as true.
        assertTrue(PrefHelper.getIntCheck(app(), 5, 1, 0));
        assertFalse(PrefHelper.isInit(app(), 5));
        // The set calls write only to the pending stage. Nothing is visible, and the widget is not
        // init, until saveFromPendingSettings runs.
        PrefHelper.setExtCheck(5, 3, true);
        PrefHelper.setIntCheck(5, 1, 0, false);
        assertFalse(PrefHelper.isInit(app(), 5));
        PrefHelper.saveFromPendingSettings(app());
        assertTrue(PrefHelper.isInit(app(), 5));
        assertFalse(PrefHelper.getIntCheck(app(), 5, 1, 0));
        // Clearing the pending stage drops the false value, so the saved true survives the second
        // save.
        PrefHelper.setExtCheck(5, 3, false);
        PrefHelper.clearPendingSettings();
        PrefHelper.saveFromPendingSettings(app());
        assertTrue(PrefHelper.getExtCheck(app(), 5, 3));

        PrefHelper.setError(app(), 124, 1);
        // A success for type 1 resets that type's error to 0 and stores its next update time. Type
        // 0 stays untouched and its balance reads null.
        PrefHelper.saveSuccess("b", "o", "t", 42L, app(), 1);
        assertEquals(0, (int) PrefHelper.getError(app(), 1));
        assertEquals(42L, (long) PrefHelper.getNextUpdateTime(app(), 1));
        assertNull(PrefHelper.getLastSuccessBalance(app(), 0));
        // The locale reads ua by default. Once the credentials hold a locale, setLocale switches
        // the resources, and the string then comes out in Ukrainian.
        assertEquals("ua", PrefHelper.getAppLocale(app()));
        Fixtures.creds().edit().putString(PrefHelper.EXT_LOCALE_KEY, "ua").commit();
        PrefHelper.setLocale(app());
        assertEquals("Передзвони мені", app().getString(com.ixrorex.b2b.R.string.homeless_call));
        // The account type is stored per widget id. An id that was never set gives -1.
        PrefHelper.setAccountType(app(), 7, 1);
        assertEquals(1, PrefHelper.getAccountTypeByWidgetId(app(), 7));
        assertEquals(-1, PrefHelper.getAccountTypeByWidgetId(app(), 8));
    }

    @Test
    public void configHelperReadsTheDefaultPreferences() {
        // Auto update reads true by default. Transparency is stored per widget id and read back as
        // set.
        ConfigHelper config = new ConfigHelper();
        assertTrue(config.getAutoUpdate(app(), 3));
        config.setAutoUpdate(app(), 3, false);
        config.setTransparent(app(), 3, 50);
        assertFalse(config.getAutoUpdate(app(), 3));
        assertEquals(50, config.getTransparent(app(), 3));
        // With no token stored, the getter gives null.
        assertNull(ConfigHelper.getGsmToken(app()));
        assertEquals("32", DataProvider.getDataProvider(3, false).getSms());
    }
}
