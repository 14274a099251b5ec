/*
 * Mirrors BlacklistTest for the whitelist screen: rows from the saved entries, entry by hand, the
 * call-log, contact and message pickers, the alerts for numbers already listed, and long-press
 * deletion, all under the WhiteList keys. It reuses BlacklistTest.delete and the App and Phone
 * helpers, and adds a case for a short number.
 */
package com.solnezo.call.sms.blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solnezo.call.and.sms.blocker.R;

import host.PhoneData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WhitelistTest {

    @Before
    public void setUp() {
        PhoneData.install();
    }

    @Test
    public void theListsTabOpensTheWhitelistWithItsEntries() {
        Phone.add("WhiteList", "Mum", "15550001111");
        Phone.add("WhiteList", "", "15550002222");

        WhitelistActivity screen = App.open(1, WhitelistActivity.class);

        assertEquals("Mum | 15550001111\n15550002222", App.rows(App.list(screen)));
        App.click(screen, R.id.btn_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void plusAddsAnEntryByHand() {
        WhitelistActivity screen = App.open(1, WhitelistActivity.class);
        App.click(screen, R.id.btn_plus);
        // Option 3 is entry by hand; the dialog's view holds the number field, then the note
        // field.
        shadowOf(App.dialog()).clickOnItem(3);
        App.idle();
        LinearLayout fields = (LinearLayout) shadowOf(App.dialog()).getView();
        ((EditText) fields.getChildAt(0)).setText("15550003333");
        ((EditText) fields.getChildAt(1)).setText("Work");
        App.answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals("Work/15550003333", Phone.entries("WhiteList"));
        assertEquals("Work | 15550003333", App.rows(App.list(screen)));
    }

    @Test
    public void theCallLogPickerAddsACheckedNumber() {
        Phone.call("+15550002222", null, CallLog.Calls.OUTGOING_TYPE, 1000L);
        Phone.call("+15550001111", "Alice", CallLog.Calls.INCOMING_TYPE, 2000L);
        WhitelistActivity screen = App.open(1, WhitelistActivity.class);

        Whitelist_callLog picker = App.pick(screen, 0, Whitelist_callLog.class);

        // Both timestamps fall within one day, so one date string serves both rows.
        String date = new java.sql.Date(1000L).toString();
        assertEquals("Alice | +15550001111 | Incoming | " + date + "\n"
                + "Unknown | +15550002222 | Outgoing | " + date, App.rows(App.list(picker)));
        // Row 0 is the newest call; the call-log picker keeps the plus, unlike the contact and
        // message pickers.
        App.add(picker, 0);
        assertEquals("Alice/+15550001111", Phone.entries("WhiteList"));
    }

    @Test
    public void theContactPickerAddsACheckedNumberWithoutSpacesOrPlus() {
        Phone.contact("Bob", "+1 555 000 2222");
        WhitelistActivity screen = App.open(1, WhitelistActivity.class);

        white_ContactList picker = App.pick(screen, 1, white_ContactList.class);

        // Contact rows show the name after three spaces; the stored number drops spaces and plus.
        assertEquals("   Bob", App.rows(App.list(picker)));
        App.add(picker, 0);
        assertEquals("Bob/15550002222", Phone.entries("WhiteList"));
    }

    @Test
    public void theMessagesOptionOpensItsPickerWhichAddsACheckedSender() {
        Phone.contact("Alice", "+15550001111");
        Phone.sms("+15550002222", "hello", 1000L);
        Phone.sms("+15550001111", "hi", 2000L);
        Phone.sms("2222", "yo", 500L);
        WhitelistActivity screen = App.open(1, WhitelistActivity.class);

        white_MessageList picker = App.pick(screen, 2, white_MessageList.class);

        // Senders newest first, a contact shown by name; the short sender 2222, with the oldest
        // date, still gets its own row.
        assertEquals("Alice | hi\n+15550002222 | hello\n2222 | yo", App.rows(App.list(picker)));
        App.add(picker, 0);
        // The note is the contact's name and the number loses its plus.
        assertEquals("Alice/15550001111", Phone.entries("WhiteList"));
    }

    @Test
    public void eachPickerAlertsForANumberAlreadyListed() {
        Phone.add("BlackList", "", "15550001111");
        Phone.add("WhiteList", "", "15550002222");
        Phone.call("15550002222", null, CallLog.Calls.INCOMING_TYPE, 1000L);
        Phone.contact("Bob", "+1 555 000 1111");
        Phone.sms("+15550002222", "hi", 1000L);
        WhitelistActivity screen = App.open(1, WhitelistActivity.class);

        Whitelist_callLog calls = App.pick(screen, 0, Whitelist_callLog.class);
        App.add(calls, 0);
        // The call-log number is the whitelisted one.
        assertEquals(screen.getString(R.string.exists_whitelist), shadowOf(App.dialog()).getMessage());

        white_ContactList contacts = App.pick(screen, 1, white_ContactList.class);
        App.add(contacts, 0);
        // The contact's number, without spaces and plus, is the blacklisted one, so the blacklist
        // alert shows here.
        assertEquals(screen.getString(R.string.exists_blacklist), shadowOf(App.dialog()).getMessage());

        white_MessageList messages = App.pick(screen, 2, white_MessageList.class);
        App.add(messages, 0);
        assertEquals(screen.getString(R.string.exists_whitelist), shadowOf(App.dialog()).getMessage());
        // After three alerts the whitelist still holds only its seeded entry.
        assertEquals("/15550002222", Phone.entries("WhiteList"));
    }

    @Test
    public void aShortNumberIsOnlyTakenForTheSameListedNumber() {
        Phone.add("BlackList", "", "15550001111");
        Phone.add("WhiteList", "", "15550002222");
        // 111 is the tail of the blacklisted 15550001111 but is not taken for it, so the first
        // pick adds it; the second pick finds 111 itself listed and alerts.
        Phone.call("111", null, CallLog.Calls.INCOMING_TYPE, 1000L);
        WhitelistActivity screen = App.open(1, WhitelistActivity.class);

        App.add(App.pick(screen, 0, Whitelist_callLog.class), 0);
        assertEquals("/15550002222, Unknown/111", Phone.entries("WhiteList"));
        App.add(App.pick(screen, 0, Whitelist_callLog.class), 0);
        assertEquals(screen.getString(R.string.exists_whitelist), shadowOf(App.dialog()).getMessage());
    }

    @Test
    public void aListedRowAlertsButANewRowCheckedAfterItIsStillAdded() {
        Phone.add("BlackList", "", "15550001111");
        Phone.contact("Alice", "+1 555 000 1111");
        Phone.contact("Bob", "+1 555 000 2222");
        WhitelistActivity screen = App.open(1, WhitelistActivity.class);
        white_ContactList picker = App.pick(screen, 1, white_ContactList.class);
        // Counts the dialogs shown so far so that exactly one new alert can be checked.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // Row 0, the blacklisted contact, alerts; row 1 is still added after it.
        App.add(picker, 0, 1);

        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(screen.getString(R.string.exists_blacklist), shadowOf(App.dialog()).getMessage());
        assertEquals("Bob/15550002222", Phone.entries("WhiteList"));
    }

    @Test
    public void aLongPressDeletesAnEntryAndMovesTheLaterOnesUp() {
        for (String name : new String[] {"A", "B", "C"}) {
            Phone.add("WhiteList", name, name.toLowerCase());
        }
        WhitelistActivity screen = App.open(1, WhitelistActivity.class);

        // Deleting index 0 moves B and C to indexes 0 and 1, in the saved keys and on screen.
        BlacklistTest.delete(screen, 0, AlertDialog.BUTTON_POSITIVE);

        assertEquals("B/b, C/c", Phone.entries("WhiteList"));
        assertEquals("B | b\nC | c", App.rows(App.list(screen)));
    }
}
