/*
 * Sends an SMS through Phone.blocked from a sender on the blacklist and checks that it is aborted
 * and logged under the SMSList keys: the contact's name when there is one, the body, and a date
 * and time. A message split over two PDUs is logged as one joined body.
 */
package com.solnezo.call.sms.blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.PhoneData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsBlockingTest {

    /** A GSM deliver PDU: "hello" from +15551234567. */
    static final String HELLO = "00040B915155214365F700004210102100000005E8329BFD06";
    /** The same, with " world". */
    static final String WORLD = "00040B915155214365F700004210102100000006A0FB5BCE2603";

    @Test
    public void anSmsFromTheBlacklistIsAbortedAndLogged() {
        PhoneData.install();
        Phone.mode("Block all from blacklist");
        Phone.add("BlackList", "", "15551234567");
        Phone.contact("Alice", "+15551234567");

        assertTrue(Phone.blocked(HELLO));

        // Exactly one SMS logged, at index 0.
        assertEquals(1, Phone.prefs().getInt("SMSListLenght", 0));
        assertEquals("Alice", Phone.prefs().getString("SMSList0", null));
        assertEquals("hello", Phone.prefs().getString("SMSConList0", null));
        assertTrue(Phone.prefs().getString("DateSMSList0", "").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(Phone.prefs().getString("TimeSMSList0", "").matches("\\d{2}:\\d{2}"));
    }

    @Test
    public void aLongSmsInPartsIsLoggedWhole() {
        PhoneData.install();
        Phone.mode("Block all from blacklist");
        Phone.add("BlackList", "", "15551234567");

        // Both parts go in one broadcast, and the log holds their bodies joined in order.
        assertTrue(Phone.blocked(HELLO, WORLD));

        assertEquals("hello world", Phone.prefs().getString("SMSConList0", null));
    }
}
