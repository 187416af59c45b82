/*
 * Replacement of the system's phonebook, the com.android.contacts provider, which Robolectric lacks.
 * SQLite-backed, with only what the app uses: inserts into raw_contacts, settings and data (also
 * through applyBatch with back references), deleting raw contacts with their data, and queries of
 * contacts, data, data/phones and data/#. Each raw contact is a contact of its own: its display name
 * is its name row's, and has_phone_number tells whether it has a phone row.
 *
 * Register it in a run or test: Robolectric.setupContentProvider(PhonebookProvider.class,
 * ContactsContract.AUTHORITY).
 */
package phonebook;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class PhonebookProvider extends ContentProvider {

    static final int RAW_CONTACTS = 1, SETTINGS = 2, DATA = 3, DATA_ID = 4, PHONES = 5, CONTACTS = 6;
    static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "settings", SETTINGS);
        URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        URIS.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
    }

    SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The null name gives an in-memory database, so the phonebook starts empty with each
        // provider and keeps nothing, unlike the system provider, which keeps its rows on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, aggregation_mode INTEGER, display_name TEXT, has_phone_number INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
                db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contact_id AS contact_id, display_name, account_type"
                        + " FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (URIS.match(uri)) {
            case CONTACTS:
                return db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("data_view", projection, and("mimetype = ?", selection), args(Phone.CONTENT_ITEM_TYPE, selectionArgs),
                        null, null, sortOrder);
            case DATA_ID:
                return db.query("data_view", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (URIS.match(uri)) {
            case RAW_CONTACTS:
                return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, db.insert("raw_contacts", "account_name", values));
            case SETTINGS:
                db.insert("settings", null, values);
                return ContactsContract.Settings.CONTENT_URI;
            case DATA:
                long id = db.insert("data", null, values);
                String rawContact = values.getAsString(ContactsContract.Data.RAW_CONTACT_ID);
                String mimetype = values.getAsString(ContactsContract.Data.MIMETYPE);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    db.execSQL("UPDATE raw_contacts SET display_name = ? WHERE _id = ?",
                            new Object[]{values.getAsString(StructuredName.DISPLAY_NAME), rawContact});
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    db.execSQL("UPDATE raw_contacts SET has_phone_number = 1 WHERE _id = ?", new Object[]{rawContact});
                }
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (URIS.match(uri) != RAW_CONTACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + (selection == null ? "1" : selection) + ")", selectionArgs);
        // Rows are removed at once, unlike the system provider, which only marks a raw contact
        // deleted unless the caller is a sync adapter.
        return db.delete("raw_contacts", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Any update throws here, where the system provider changes the rows.
        throw new UnsupportedOperationException("The app updates no phonebook rows");
    }

    @Override
    public String getType(Uri uri) {
        // Only data/# has a type in this stub; the system provider also gives types for its other
        // URIs, such as contacts and raw_contacts.
        if (URIS.match(uri) != DATA_ID) {
            return null;
        }
        try (Cursor row = query(uri, new String[]{ContactsContract.Data.MIMETYPE}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    static String and(String condition, String selection) {
        return selection == null ? condition : condition + " AND (" + selection + ")";
    }

    static String[] args(String first, String[] rest) {
        String[] all = new String[1 + (rest == null ? 0 : rest.length)];
        all[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, all, 1, rest.length);
        }
        return all;
    }
}
