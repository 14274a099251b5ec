/*
 * Sends one SMS from the same sender for each parameter row and checks the mode's verdict, and
 * that the SMS is logged once when blocked and not at all otherwise. A row sets the saved mode, an
 * optional whitelist entry, and whether the sender is a contact.
 */
package com.solnezo.call.sms.blocker;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import host.PhoneData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/** One SMS a case: the receiver that the manifest declares is made once a run here. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SmsModesTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}, whitelisted {1}, contact {2}")
    public static List<Object[]> cases() {
        // Columns: mode, whitelist entry or null, sender is a contact, expected blocked. A null
        // mode saves no ListOption. The whitelist accepts its entry written with spaces and plus,
        // and whitelist-only blocks a sender who is a contact but not listed.
        return Arrays.asList(new Object[][] {
                {null, null, false, false},
                {"Accept all", null, false, false},
                {"Block all from blacklist", null, false, false},
                {"Accept only from whitelist", null, false, true},
                {"Accept only from whitelist", "15551234567", false, false},
                {"Accept only from whitelist", "+1 555 123 4567", false, false},
                {"Accept only from whitelist", null, true, true},
                {"Accept only from whitelist and contacts", null, false, true},
                {"Accept only from whitelist and contacts", "15551234567", false, false},
                {"Accept only from whitelist and contacts", null, true, false},
        });
    }

    private final String mode;
    private final String whitelisted;
    private final boolean contact;
    private final boolean blocked;

    public SmsModesTest(String mode, String whitelisted, boolean contact, boolean blocked) {
        this.mode = mode;
        this.whitelisted = whitelisted;
        this.contact = contact;
        this.blocked = blocked;
    }

    @Test
    public void eachModeBlocksTheSendersItRulesOut() {
        PhoneData.install();
        Phone.mode(mode);
        if (whitelisted != null) {
            Phone.add("WhiteList", "", whitelisted);
        }
        if (contact) {
            Phone.contact("Alice", "+15551234567");
        }
        assertEquals(blocked, Phone.blocked(SmsBlockingTest.HELLO));
        // The count must be 1 exactly when the SMS is blocked, so an accepted SMS leaves no log.
        assertEquals(blocked ? 1 : 0, Phone.prefs().getInt("SMSListLenght", 0));
    }
}
