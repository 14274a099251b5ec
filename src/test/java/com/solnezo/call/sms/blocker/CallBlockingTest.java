/*
 * Covers the ending of incoming calls under PhoneRunner. ring rings the phone through
 * PhoneTelephony and reports whether the app ended the call. Each test sets the mode under
 * ListOption and the list entries, then checks which calls end and what is logged under the
 * CallList keys of the default preferences. A blocked call is logged with name, mode, date and
 * time, and its call-log row is removed later, so that test polls for it.
 */
package com.solnezo.call.sms.blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.solnezo.call.and.sms.blocker.R;

import host.PhoneData;
import host.PhoneRunner;
import host.PhoneTelephony;
import host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(PhoneRunner.class)
public class CallBlockingTest {

    /**
     * Only the shape of date and time is checked, since the logged values depend on the clock.
     */
    private static final String DATE = "\\d{4}-\\d{2}-\\d{2}";
    private static final String TIME = "\\d{2}:\\d{2}";

    private PhoneTelephony phone;

    @Before
    public void setUp() {
        PhoneData.install();
        phone = PhoneTelephony.install();
    }

    /** Rings the phone with number; says whether the app ended the call. */
    private boolean ring(String number) {
        // Compares the counts before and after, so calls ended earlier in the same test don't
        // count.
        int ended = phone.endedCalls();
        phone.ring(RuntimeEnvironment.getApplication(), number);
        App.idle();
        return phone.endedCalls() > ended;
    }

    @Test
    public void aBlacklistedCallIsEndedLoggedAndLeavesTheCallLog() throws InterruptedException {
        Phone.mode("Block all from blacklist");
        Phone.add("BlackList", "", "15551234567");
        Phone.contact("Alice", "+15551234567");
        Phone.call("+15551234567", "Alice", CallLog.Calls.INCOMING_TYPE, 1000L);

        assertTrue(ring("+15551234567"));

        assertEquals(1, Phone.prefs().getInt("CallListLenght", 0));
        assertEquals("Alice", Phone.prefs().getString("CallList0", null));
        assertEquals("Block all from blacklist", Phone.prefs().getString("TypeCallList0", null));
        assertTrue(Phone.prefs().getString("DateCallList0", "").matches(DATE));
        assertTrue(Phone.prefs().getString("TimeCallList0", "").matches(TIME));
        // The call-log row is still there right after the ring. The loop waits up to 80 times 100
        // ms, about eight seconds, for it to go.
        assertEquals(1, Phone.calls("+15551234567"));
        for (int waited = 0; waited < 80 && Phone.calls("+15551234567") > 0; waited++) {
            Thread.sleep(100);
        }
        assertEquals(0, Phone.calls("+15551234567"));
    }

    @Test
    public void theBlockedCallTabShowsACallBlockedWhileItIsOpen() {
        // Tab 1 is the blocked-call list; it is built before the ring, so the new row shows that
        // the open tab updates itself.
        ListView list = (ListView) Start.tab(App.start(), 1).getView().findViewById(R.id.listView1);
        assertEquals(0, list.getAdapter().getCount());
        Phone.add("BlackList", "", "15551234567");

        ring("+15551234567");

        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Start.line(list.getAdapter().getView(0, null, list))
                .matches("\\+15551234567 \\| Block all from blacklist \\| " + TIME + " \\| " + DATE));
    }

    @Test
    public void eachModeEndsTheCallsItRulesOut() {
        Phone.add("BlackList", "", "15550001111");
        Phone.add("WhiteList", "", "15550002222");
        Phone.contact("Carol", "+15550003333");
        String[] modes = ListsTabTest.MODES;
        // Letters of the calls each mode ends: B blacklisted, W whitelisted, C contact, S
        // stranger. Mode 0 ends none, mode 1 only B, mode 2 all but W, mode 3 B and S.
        String[] ended = {"", "B", "BCS", "BS"};
        assertEquals("no mode saved yet", false, ring("+15550004444"));
        for (int m = 0; m < modes.length; m++) {
            Phone.mode(modes[m]);
            String calls = "";
            calls += ring("+15550001111") ? "B" : "";
            calls += ring("+15550002222") ? "W" : "";
            calls += ring("+15550003333") ? "C" : "";
            calls += ring("+15550004444") ? "S" : "";
            assertEquals(modes[m], ended[m], calls);
        }
        // Six calls ended in all: 1 + 3 + 2. The last, at index 5, is the stranger in the last
        // mode.
        assertEquals(6, Phone.prefs().getInt("CallListLenght", 0));
        assertEquals("+15550004444", Phone.prefs().getString("CallList5", null));
        assertEquals("Accept only from whitelist and contacts", Phone.prefs().getString("TypeCallList5", null));
    }

    @Test
    public void numbersMatchOnTheirLastEightDigits() {
        Phone.mode("Block all from blacklist");
        // Both numbers rung below end in 51234567, the same last eight digits as this entry;
        // +15551234568 differs in the last digit and rings through.
        Phone.add("BlackList", "", "0051234567");
        assertTrue(ring("+15551234567"));
        assertTrue(ring("5551234567"));
        assertEquals(false, ring("+15551234568"));
        // Spaces and plus in a saved entry don't stop the match.
        Phone.add("BlackList", "", "+1 555 765 4321");
        assertTrue(ring("+15557654321"));

        Phone.mode("Accept only from whitelist");
        Phone.add("WhiteList", "", "+1 555 000 2222");
        assertEquals(false, ring("15550002222"));
        assertTrue(ring("15550002223"));
    }

    @Test
    public void nothingIsLoggedWhenTheCallCannotBeEnded() {
        Phone.mode("Block all from blacklist");
        Phone.add("BlackList", "", "15551234567");
        // Sends the ringing broadcast directly instead of through phone.ring; the call is not
        // ended then, and nothing may be logged.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15551234567"));
        App.idle();

        assertEquals(0, Phone.prefs().getInt("CallListLenght", 0));
    }
}
