/*
 * Builds a contacts database from PhonebookProvider, fills it with people and numbers, and checks
 * the synthetic rows of the app's own mimetype that a rebuild adds. Rows are read as sorted name:
 * label strings. Because the rebuild runs on another thread, waitForRows polls until the rows
 * match and then checks they stay put. Tests cover the rebuild triggers (alarm, locale change,
 * sync, the app's pause after an option change), what tapping a row dials, adding the account
 * through the authenticator, and which options a SIM allows and the user enables.
 */
package com.telvodex.ks.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.telephony.TelephonyManager;

import com.ixrorex.b2b.AlarmReceiver;
import com.ixrorex.b2b.ChangeLocaleReceiver;
import com.ixrorex.b2b.Configurator;
import com.ixrorex.b2b.HomelessExtApi;
import com.ixrorex.b2b.MyKSApp;
import com.telvodex.os.kswidget.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import phonebook.PhonebookProvider;

/** Synthetic phonebook entries: their rebuilds, the row action, the account and the options. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Mimetype of the synthetic rows; rows of any other mimetype are the user's own data.
     */
    static final String HOMELESS = "vnd.android.cursor.item/com.areon.homeless";
    /**
     * Account type of the synthetic contacts and of the account the authenticator adds.
     */
    static final String TYPE = "com.telvodex.ks.contacts";

    Application app;
    ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Registers the provider under the contacts authority so ContactsContract URIs resolve to
        // it.
        Robolectric.setupContentProvider(PhonebookProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sim("255031234567890");
        Configurator.context = app;
        // An authenticator for the type must be registered before accounts of that type can be
        // added.
        shadowOf(AccountManager.get(app)).addAuthenticator(TYPE);
        // profileChanged is static and survives between tests, so it is reset before each one.
        ReflectionHelpers.setStaticField(ContactsManager.class, "profileChanged", false);
    }

    void sim(String imsi) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
    }

    /** A contact of the user's own phonebook. */
    long person(String name, String... numbers) {
        // The new raw contact's id is the last path segment of the URI the insert returns.
        long raw = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
        row(raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name);
        for (String number : numbers) {
            row(raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number);
        }
        return raw;
    }

    Uri row(long raw, String mimetype, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, raw);
        values.put(Data.MIMETYPE, mimetype);
        values.put(column, value);
        return resolver.insert(Data.CONTENT_URI, values);
    }

    /** The synthetic rows as "name: label", sorted, with their ids. */
    List<String> rows(List<Long> ids) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ?", new String[]{HOMELESS}, null)) {
            while (cursor.moveToNext()) {
                // Each row is shown as its display_name and its DATA3 label.
                rows.add(cursor.getString(cursor.getColumnIndex("display_name")) + ": " + cursor.getString(cursor.getColumnIndex(Data.DATA3)));
                if (ids != null) {
                    ids.add(cursor.getLong(cursor.getColumnIndex(Data._ID)));
                }
            }
        }
        // Sorted because the query gives no order.
        Collections.sort(rows);
        return rows;
    }

    /** Waits for the rebuild, which runs on its own thread, to leave these rows. */
    void waitForRows(String... expected) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds, running the main looper each time so posted work
        // also runs.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (rows(null).equals(Arrays.asList(expected))) {
                // After a match it waits 100 ms and checks again, so a rebuild still in progress
                // cannot pass on a passing moment.
                Thread.sleep(100);
                assertEquals(Arrays.asList(expected), rows(null));
                return;
            }
        }
        // On timeout the same comparison fails and shows both lists.
        assertEquals(Arrays.asList(expected), rows(null));
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Uri rowOf(String text) {
        try (Cursor cursor = resolver.query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ?", new String[]{HOMELESS}, null)) {
            while (cursor.moveToNext()) {
                if (text.equals(cursor.getString(cursor.getColumnIndex("display_name")) + ": " + cursor.getString(cursor.getColumnIndex(Data.DATA3)))) {
                    return ContentUris.withAppendedId(Data.CONTENT_URI, cursor.getLong(cursor.getColumnIndex(Data._ID)));
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void rebuildsFromTheAlarmTheLocaleAndTheSync() throws Exception {
        person("Ann", "067-123-45-67");
        person("Bob", "+38 050 765 43 21");
        person("Carl", "044 123 4567");
        broadcast(new Intent(app, AlarmReceiver.class));
        // Ann's 067 number gets all three labels, Bob's 050 number only Call me back, and Carl's
        // 044 number none; the two people with rows appear as two contacts of the account type.
        waitForRows("Ann: Call me back", "Ann: Pay for me", "Ann: Top up my account", "Bob: Call me back");
        try (Cursor accounts = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, "account_type = ?", new String[]{TYPE}, null)) {
            assertEquals(2, accounts.getCount());
        }

        List<Long> before = new ArrayList<>();
        rows(before);
        // A second alarm with no change in the phonebook must leave the row ids as they were.
        broadcast(new Intent(app, AlarmReceiver.class));
        Thread.sleep(300);
        List<Long> after = new ArrayList<>();
        rows(after);
        assertEquals("an unchanged checksum rebuilds nothing", before, after);

        RuntimeEnvironment.setQualifiers("uk");
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED).setClass(app, ChangeLocaleReceiver.class));
        // After the locale change the labels are the uk resource strings.
        waitForRows("Ann: Заплати за мене", "Ann: Передзвони мені", "Ann: Поповни мій рахунок", "Bob: Передзвони мені");

        RuntimeEnvironment.setQualifiers("en");
        person("Dana", "097 765 4321");
        // The sync adapter rebuilds, now in English, and adds Dana, whose 097 number gets all
        // three labels.
        new SyncAdapter(app, true).onPerformSync(new Account("My IxroRex", TYPE), new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
        waitForRows("Ann: Call me back", "Ann: Pay for me", "Ann: Top up my account", "Bob: Call me back",
                "Dana: Call me back", "Dana: Pay for me", "Dana: Top up my account");

        // With this subscriber ID the rebuild removes every row and every contact of the account
        // type; switching back restores them.
        sim("262011234567890");
        broadcast(new Intent(app, AlarmReceiver.class));
        waitForRows();
        try (Cursor accounts = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, "account_type = ?", new String[]{TYPE}, null)) {
            assertEquals(0, accounts.getCount());
        }

        sim("255031234567890");
        broadcast(new Intent(app, AlarmReceiver.class));
        waitForRows("Ann: Call me back", "Ann: Pay for me", "Ann: Top up my account", "Bob: Call me back",
                "Dana: Call me back", "Dana: Pay for me", "Dana: Top up my account");
    }

    @Test
    public void anOptionTurnedOffInTheBridgeGoesOnTheAppsPause() throws Exception {
        person("Ann", "067-123-45-67");
        ContactsManager.reinit(app);
        waitForRows("Ann: Call me back", "Ann: Pay for me", "Ann: Top up my account");
        ActivityController<MyKSApp> main = Robolectric.buildActivity(MyKSApp.class).setup();
        // The setters alone change no rows; the rebuild follows the pause of MyKSApp and leaves
        // only Pay for me.
        HomelessExtApi.setCallEnabled(false);
        HomelessExtApi.setGiveEnabled(false);
        main.pause();
        waitForRows("Ann: Pay for me");
        main.stop().destroy();
    }

    ActivityController<ViewingActivity> view(Uri row) {
        return Robolectric.buildActivity(ViewingActivity.class, new Intent(Intent.ACTION_VIEW, row)).setup();
    }

    @Test
    public void tappedRowsDialTheirCode() throws Exception {
        long bob = person("Bob", "+38 050 765 43 21");
        person("Dana", "067-123-45-67", "097 765 4321");
        long carl = person("Carl", "044 123 4567");
        ContactsManager.reinit(app);
        waitForRows("Bob: Call me back", "Dana: Call me back", "Dana: Pay for me", "Dana: Top up my account");

        ActivityController<ViewingActivity> viewing = view(rowOf("Bob: Call me back"));
        // Bob's number is reduced to 380507654321 and dialled as *130*...# with # encoded as %23;
        // the activity then finishes.
        assertEquals("tel:*130*380507654321%23", shadowOf(viewing.get()).getNextStartedActivity().getDataString());
        assertTrue(viewing.get().isFinishing());

        viewing = view(rowOf("Dana: Pay for me"));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Dana has two numbers, so Pay for me first offers a picker of both.
        assertEquals(2, picker.getListView().getAdapter().getCount());
        String second = (String) picker.getListView().getAdapter().getItem(1);
        shadowOf(picker).clickOnItem(1);
        Intent call = shadowOf(viewing.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Dashes are stripped from the chosen item, its last ten digits kept and prefixed by 816
        // and 38; an item 097-765-43-21 would give tel:816380977654321.
        assertEquals("tel:816" + "38" + second.replace("-", "").substring(second.replace("-", "").length() - 10), call.getDataString());

        viewing = view(rowOf("Dana: Top up my account"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The picker's item order is not fixed, so either of Dana's numbers may be dialled.
        assertTrue(shadowOf(viewing.get()).getNextStartedActivity().getDataString().matches("tel:\\*132\\*380(67|97)\\d{7}%23"));

        // Carl's 044 number gets no options, so a hand-made row for him dials nothing, as does a
        // row with an unknown label; both close the activity.
        viewing = view(row(carl, HOMELESS, Data.DATA3, "Call me back"));
        assertNull(shadowOf(viewing.get()).getNextStartedActivity());
        assertTrue(viewing.get().isFinishing());
        viewing = view(row(carl, HOMELESS, Data.DATA3, "Something else"));
        assertNull(shadowOf(viewing.get()).getNextStartedActivity());
        assertTrue(viewing.get().isFinishing());

        Uri gone = rowOf("Bob: Call me back");
        // Deleting the raw contact leaves the earlier row URI pointing at no person with numbers.
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID + " = ?", new String[]{String.valueOf(bob)});
        viewing = view(gone);
        assertNull("a row whose person has no numbers left calls nothing", shadowOf(viewing.get()).getNextStartedActivity());
        assertTrue(viewing.get().isFinishing());
    }

    @Test
    public void theAuthenticatorsActivityAddsTheAccountOnceWithContactSync() throws Exception {
        Intent intent = new AccountAuthenticator(app).addAccount(null, TYPE, "Full access", null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
        // The first run adds the account and finishes; a second run with the same intent adds no
        // second account.
        assertTrue(Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get().isFinishing());
        Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup();
        Account[] accounts = AccountManager.get(app).getAccountsByType(TYPE);
        assertEquals(1, accounts.length);
        assertEquals("My IxroRex", accounts[0].name);
        // The added account has contacts sync turned on.
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], ContactsContract.AUTHORITY));
    }

    @Test
    public void optionsAreAvailableBySimAndEnabledByTheUser() {
        // The default SIM allows all three options, these two subscriber IDs allow only call, and
        // the four-digit one allows not even call.
        assertTrue(HomelessExtApi.isCallAvailable() && HomelessExtApi.isGiveAvailable() && HomelessExtApi.isPayAvailable());
        for (String imsi : new String[]{"255021234567890", "255051234567890"}) {
            sim(imsi);
            assertTrue(HomelessExtApi.isCallAvailable());
            assertFalse(HomelessExtApi.isGiveAvailable() || HomelessExtApi.isPayAvailable());
        }
        sim("2550");
        assertFalse(HomelessExtApi.isCallAvailable());

        // With the stored value still -1, enabling pay, already on, writes nothing and leaves the
        // profile unmarked.
        HomelessExtApi.setPayEnabled(true);
        assertEquals("a set that changes nothing writes nothing", -1, PrefHelper.getHomelessProp(app));
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(ContactsManager.class, "profileChanged"));
        // From -1 the start is 8 + 4 + 2; turning call off drops its 8, leaving 6, and marks the
        // profile changed.
        HomelessExtApi.setCallEnabled(false);
        assertEquals("a set on -1 starts from all options", 4 + 2, PrefHelper.getHomelessProp(app));
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(ContactsManager.class, "profileChanged"));
        assertTrue(HomelessExtApi.isGiveEnabled() && HomelessExtApi.isPayEnabled());
        assertFalse(HomelessExtApi.isCallEnabled());
        // Turning give off then drops its 4, leaving pay's 2.
        HomelessExtApi.setGiveEnabled(false);
        assertEquals(2, PrefHelper.getHomelessProp(app));
    }
}
