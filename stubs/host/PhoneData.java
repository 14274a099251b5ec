/*
 * Stand-in for the phone's own data (a device, not rebuilt here): one SQLite-backed
 * provider serves the contacts (com.android.contacts: data/phones, phone_lookup/<number>),
 * the call log (call_log: calls) and the SMS inbox (sms: inbox) that the app reads.
 * Runs and tests put their rows in through the ContentResolver.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.robolectric.Robolectric;

public class PhoneData extends ContentProvider {

    /**
     * Both contacts URIs map to one table, so a phone_lookup row here holds its number in data1,
     * whereas the phone's lookup returns it in a number column.
     */
    private static final String[] TABLES = {"contacts", "contacts", "calls", "sms"};
    private static final int LOOKUP = 1;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    /** Registers the provider for the three authorities that the app queries. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneData.class, "com.android.contacts;call_log;sms");
    }

    @Override
    public boolean onCreate() {
        matcher.addURI("com.android.contacts", "data/phones", 0);
        matcher.addURI("com.android.contacts", "phone_lookup/*", LOOKUP);
        matcher.addURI("call_log", "calls", 2);
        matcher.addURI("sms", "inbox", 3);
        helper = new SQLiteOpenHelper(getContext(), "phone.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT,"
                        + " has_phone_number INTEGER DEFAULT 1, photo_id INTEGER, min_match TEXT)");
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT,"
                        + " type INTEGER, date INTEGER, duration INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Numbers match on their last seven digits, as the phone's own lookup does. */
    private static String minMatch(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        return digits.substring(Math.max(0, digits.length() - 7));
    }

    private String table(Uri uri) {
        int match = matcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        if (matcher.match(uri) == LOOKUP) {
            builder.appendWhere("min_match = ");
            builder.appendWhereEscapeString(minMatch(uri.getLastPathSegment()));
        }
        return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table.equals("contacts")) {
            values.put("min_match", minMatch(values.getAsString("data1")));
        }
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI, whereas the phone's contacts, call-log and SMS
        // providers each report a MIME type.
        return null;
    }
}
