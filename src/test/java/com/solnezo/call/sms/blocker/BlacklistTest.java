/*
 * Covers the blacklist screen under Robolectric. Entries saved in the default shared preferences
 * show as rows; the plus dialog's options add entries by hand or from the call-log, contact and
 * message pickers; a long press removes an entry. Each test calls PhoneData.install first, seeds
 * data through Phone and reads the result back through Phone.entries, so expected strings are in
 * its note/number form. Several cases check that a number already in either list raises an alert
 * instead of being added.
 */
package com.solnezo.call.sms.blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solnezo.call.and.sms.blocker.R;

import java.util.Arrays;

import host.PhoneData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {

    @Before
    public void setUp() {
        PhoneData.install();
    }

    @Test
    public void theListsTabOpensTheBlacklistWithItsEntries() {
        Phone.add("BlackList", "Bob", "15550001111");
        // An empty note shows only the number, as the second expected row shows.
        Phone.add("BlackList", "", "15550002222");

        BlacklistActivity screen = App.open(0, BlacklistActivity.class);

        assertEquals("Bob | 15550001111\n15550002222", App.rows(App.list(screen)));
        App.click(screen, R.id.btn_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void plusAddsAnEntryByHand() {
        BlacklistActivity screen = App.open(0, BlacklistActivity.class);
        App.click(screen, R.id.btn_plus);
        // Four choices: 0, 1 and 2 open the call-log, contact and message pickers, as the pick
        // calls below use them, and 3 is entry by hand.
        assertEquals(4, shadowOf(App.dialog()).getItems().length);

        shadowOf(App.dialog()).clickOnItem(3);
        App.idle();
        // The entry dialog's custom view holds the number field first and the note field second.
        LinearLayout fields = (LinearLayout) shadowOf(App.dialog()).getView();
        ((EditText) fields.getChildAt(0)).setText("15550003333");
        ((EditText) fields.getChildAt(1)).setText("Dentist");
        App.answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals("Dentist/15550003333", Phone.entries("BlackList"));
        assertEquals("Dentist | 15550003333", App.rows(App.list(screen)));
    }

    @Test
    public void theCallLogPickerAddsACheckedNumber() {
        Phone.call("+15550002222", null, CallLog.Calls.OUTGOING_TYPE, 1000L);
        Phone.call("+15550001111", "Alice", CallLog.Calls.MISSED_TYPE, 2000L);
        Phone.call("+15550001111", "Alice", CallLog.Calls.INCOMING_TYPE, 3000L);
        // One row per number is expected, newest first: the incoming call at 3000 heads the list
        // and the missed call at 2000 from the same number is dropped. All three timestamps fall
        // within one day, so each row's date text equals the formatted 1000 ms date.
        BlacklistActivity screen = App.open(0, BlacklistActivity.class);

        Blocklist_callLog picker = App.pick(screen, 0, Blocklist_callLog.class);

        // The loading dialog was shown while the task ran and is already dismissed when the picker
        // opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Loading…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        String date = new java.sql.Date(1000L).toString();
        assertEquals("Alice | +15550001111 | Incoming | " + date + "\n"
                + "Unknown | +15550002222 | Outgoing | " + date, App.rows(App.list(picker)));
        // Row 1 is the older call with no cached name; its note becomes Unknown and the number
        // keeps its plus.
        App.add(picker, 1);
        assertEquals("Unknown/+15550002222", Phone.entries("BlackList"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theContactPickerAddsACheckedNumberWithoutSpacesOrPlus() {
        Phone.contact("bob", "+1 555 000 2222");
        Phone.contact("Alice", "5550001111");
        BlacklistActivity screen = App.open(0, BlacklistActivity.class);

        Block_contactlist picker = App.pick(screen, 1, Block_contactlist.class);

        // Contact rows show the name after three spaces, in name order.
        assertEquals("   Alice\n   bob", App.rows(App.list(picker)));
        App.add(picker, 1);
        // The stored number loses its spaces and plus, so +1 555 000 2222 becomes 15550002222.
        assertEquals("bob/15550002222", Phone.entries("BlackList"));
    }

    @Test
    public void theMessagePickerShowsEachSenderOnceAndAddsACheckedOne() {
        Phone.contact("Alice", "+15550001111");
        Phone.sms("+15550002222", "hello", 1000L);
        Phone.sms("+15550001111", "again", 2000L);
        Phone.sms("+15550001111", "hi", 3000L);
        BlacklistActivity screen = App.open(0, BlacklistActivity.class);

        Block_msgList picker = App.pick(screen, 2, Block_msgList.class);

        // Messages are grouped by sender, newest first, each row showing that sender's newest
        // body; a sender that is a contact shows the contact's name.
        assertEquals("Alice | hi\n+15550002222 | hello", App.rows(App.list(picker)));
        App.add(picker, 1);
        // A sender with no contact gets the note Unknown, and the stored number loses its plus.
        assertEquals("Unknown/15550002222", Phone.entries("BlackList"));
    }

    @Test
    public void theContactPickersOpenEmptyWhenTheContactsCannotBeRead() {
        // Every query on the contacts authority now throws SecurityException, as when the app
        // lacks permission to read contacts.
        Robolectric.setupContentProvider(Unreadable.class, "com.android.contacts");
        Phone.add("BlackList", "", "15550001111");

        // Both contact pickers must still open; pressing Add with nothing checked leaves both
        // lists as they were.
        App.add(App.pick(App.open(0, BlacklistActivity.class), 1, Block_contactlist.class));
        App.add(App.pick(App.open(1, WhitelistActivity.class), 1, white_ContactList.class));

        assertEquals("/15550001111", Phone.entries("BlackList"));
        assertEquals("", Phone.entries("WhiteList"));
    }

    /** A cursor that the activity manages is requeried when it comes back; a closed one throws there. */
    @Test
    public void thePickersKeepNoClosedCursorForTheirReturn() {
        Phone.call("15550001111", null, CallLog.Calls.INCOMING_TYPE, 1000L);
        Phone.sms("+15550002222", "hi", 1000L);

        for (Class<? extends Activity> picker : Arrays.asList(Blocklist_callLog.class, Block_msgList.class,
                Whitelist_callLog.class, white_MessageList.class)) {
            // Builds each picker directly, without the plus dialog, and checks that none of its
            // managed cursors is closed after setup.
            Activity activity = Robolectric.buildActivity(picker).setup().get();
            assertEquals(1, App.list(activity).getAdapter().getCount());
            for (Cursor cursor : shadowOf(activity).getManagedCursors()) {
                assertFalse(picker.getSimpleName(), cursor.isClosed());
            }
        }
    }

    @Test
    public void eachPickerAlertsForANumberAlreadyListed() {
        Phone.add("BlackList", "", "15550001111");
        Phone.add("WhiteList", "", "15550002222");
        Phone.call("15550001111", null, CallLog.Calls.INCOMING_TYPE, 1000L);
        Phone.contact("Bob", "+1 555 000 2222");
        Phone.sms("+15550001111", "hi", 1000L);
        BlacklistActivity screen = App.open(0, BlacklistActivity.class);

        Blocklist_callLog calls = App.pick(screen, 0, Blocklist_callLog.class);
        // The call-log row's number is already in the blacklist.
        App.add(calls, 0);
        assertEquals(screen.getString(R.string.exists_blacklist), shadowOf(App.dialog()).getMessage());

        Block_contactlist contacts = App.pick(screen, 1, Block_contactlist.class);
        // The contact's number, without spaces and plus, equals the whitelisted one, so the
        // whitelist alert shows even from the blacklist screen.
        App.add(contacts, 0);
        assertEquals(screen.getString(R.string.exists_whitelist), shadowOf(App.dialog()).getMessage());

        Block_msgList messages = App.pick(screen, 2, Block_msgList.class);
        App.add(messages, 0);
        assertEquals(screen.getString(R.string.exists_blacklist), shadowOf(App.dialog()).getMessage());

        // Declining the alert closes the picker; the blacklist still holds only its seeded entry.
        App.answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(messages.isFinishing());
        assertEquals("/15550001111", Phone.entries("BlackList"));
    }

    @Test
    public void aListedRowAlertsButANewRowCheckedAfterItIsStillAdded() {
        Phone.add("BlackList", "", "15550001111");
        Phone.call("15550001111", null, CallLog.Calls.INCOMING_TYPE, 2000L);
        Phone.call("15550002222", null, CallLog.Calls.INCOMING_TYPE, 1000L);
        BlacklistActivity screen = App.open(0, BlacklistActivity.class);
        Blocklist_callLog picker = App.pick(screen, 0, Blocklist_callLog.class);
        // Counts the dialogs shown so far so that exactly one new alert can be checked.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // Row 0, the newer call at 2000, is the listed number and alerts; row 1 is new and is
        // still appended after it.
        App.add(picker, 0, 1);

        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(screen.getString(R.string.exists_blacklist), shadowOf(App.dialog()).getMessage());
        assertEquals("/15550001111, Unknown/15550002222", Phone.entries("BlackList"));
    }

    @Test
    public void aLongPressDeletesAnEntryAndMovesTheLaterOnesUp() {
        for (String name : new String[] {"A", "B", "C", "D"}) {
            Phone.add("BlackList", name, name.toLowerCase());
        }
        BlacklistActivity screen = App.open(0, BlacklistActivity.class);

        // The negative answer keeps all four. Removing index 1 then shifts C and D down to indexes
        // 1 and 2, so the later delete of index 2 removes D.
        delete(screen, 1, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("A/a, B/b, C/c, D/d", Phone.entries("BlackList"));
        delete(screen, 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals("A/a, C/c, D/d", Phone.entries("BlackList"));
        delete(screen, 2, AlertDialog.BUTTON_POSITIVE);
        assertEquals("A/a, C/c", Phone.entries("BlackList"));
        delete(screen, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals("C/c", Phone.entries("BlackList"));
        assertEquals("C | c", App.rows(App.list(screen)));
    }

    static void delete(android.app.Activity screen, int row, int answer) {
        // Calls the long-click listener directly with a null view, then answers the confirmation
        // alert.
        App.list(screen).getOnItemLongClickListener().onItemLongClick(App.list(screen), null, row, row);
        assertEquals(screen.getString(R.string.del_confrm_msg), shadowOf(App.dialog()).getMessage());
        App.answer(answer);
    }

    /** The phone's contacts when the app may not read them. */
    public static class Unreadable extends PhoneData {
        /**
         * Every query fails, whatever URI or selection it is given.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            throw new SecurityException("READ_CONTACTS");
        }
    }
}
