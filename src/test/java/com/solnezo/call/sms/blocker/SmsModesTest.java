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
        return Arrays.asList(new Object[][] {
                {"Accept all", false, false, false},
                {"Block all from blacklist", false, false, false},
                {"Accept only from whitelist", false, false, true},
                {"Accept only from whitelist", true, false, false},
                {"Accept only from whitelist", false, true, true},
                {"Accept only from whitelist and contacts", false, false, true},
                {"Accept only from whitelist and contacts", true, false, false},
                {"Accept only from whitelist and contacts", false, true, false},
        });
    }

    private final String mode;
    private final boolean whitelisted;
    private final boolean contact;
    private final boolean blocked;

    public SmsModesTest(String mode, boolean whitelisted, boolean contact, boolean blocked) {
        this.mode = mode;
        this.whitelisted = whitelisted;
        this.contact = contact;
        this.blocked = blocked;
    }

    @Test
    public void eachModeBlocksTheSendersItRulesOut() {
        PhoneData.install();
        Phone.mode(mode);
        if (whitelisted) {
            Phone.add("WhiteList", "", "15551234567");
        }
        if (contact) {
            Phone.contact("Alice", "+15551234567");
        }
        assertEquals(blocked, Phone.blocked(SmsBlockingTest.HELLO));
        assertEquals(blocked ? 1 : 0, Phone.prefs().getInt("SMSListLenght", 0));
    }
}
