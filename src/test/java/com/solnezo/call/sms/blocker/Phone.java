/*
 * Seeds and reads the app's state for the tests. Each list lives in the default shared preferences
 * as a count under list plus Lenght and, per index, the note under list plus index and the number
 * under number plus list plus index; add and entries use those keys. contact, call and sms insert
 * rows through the content resolver. blocked sends an incoming SMS as an ordered broadcast and
 * reports whether it got through.
 */
package com.solnezo.call.sms.blocker;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;

/** The app's saved lists and the phone's data, as the tests set them up and read them. */
final class Phone {

    private Phone() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void mode(String mode) {
        // mode may be null: putString with null removes the key, so SmsModesTest's null case runs
        // with no mode saved.
        prefs().edit().putString("ListOption", mode).putBoolean("firstStart", false).commit();
    }

    /** Appends an entry to "BlackList" or "WhiteList" as the app saves it. */
    static void add(String list, String note, String number) {
        // With two entries saved, n is 2, so the new entry goes to index 2 and the count becomes
        // 3.
        int n = prefs().getInt(list + "Lenght", 0);
        prefs().edit().putInt(list + "Lenght", n + 1)
                .putString(list + n, note).putString("number" + list + n, number).commit();
    }

    /** The entries of "BlackList" or "WhiteList", each as note/number. */
    static String entries(String list) {
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < prefs().getInt(list + "Lenght", 0); i++) {
            // A missing note or number shows as null in the text.
            entries.append(i > 0 ? ", " : "").append(prefs().getString(list + i, null))
                    .append('/').append(prefs().getString("number" + list + i, null));
        }
        return entries.toString();
    }

    static void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    static void call(String number, String name, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        insert(CallLog.Calls.CONTENT_URI, values);
    }

    static void sms(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        insert(Uri.parse("content://sms/inbox"), values);
    }

    /**
     * Delivers the GSM deliver PDUs (hex) of one SMS as the phone does, in an ordered broadcast
     * that the phone's own SMS app gets after the blocker; says whether the blocker stopped it.
     */
    static boolean blocked(String... pdus) {
        Object[] parts = new Object[pdus.length];
        for (int p = 0; p < pdus.length; p++) {
            // Each pair of hex digits becomes one byte, so a 50-character string gives 25 bytes.
            byte[] bytes = new byte[pdus[p].length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(pdus[p].substring(2 * i, 2 * i + 2), 16);
            }
            parts[p] = bytes;
        }
        // An array, so that the anonymous receiver can set it.
        final boolean[] delivered = {false};
        Context context = RuntimeEnvironment.getApplication();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Set only if the broadcast reaches this receiver; an abort by an earlier receiver
                // leaves it false.
                delivered[0] = true;
            }
        }, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        context.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", parts).putExtra("format", "3gpp"), null);
        // Delivers the broadcast before the result is read.
        shadowOf(getMainLooper()).idle();
        return !delivered[0];
    }

    static int calls(String number) {
        // try-with-resources closes the cursor. The number must match exactly, so +1555… and 1555…
        // are counted apart.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                CallLog.Calls.CONTENT_URI, null, CallLog.Calls.NUMBER + " = ?", new String[] {number}, null)) {
            return cursor.getCount();
        }
    }

    private static void insert(Uri uri, ContentValues values) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }
}
