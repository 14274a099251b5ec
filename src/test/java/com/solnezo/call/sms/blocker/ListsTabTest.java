/*
 * Checks the lists tab of MainActivity. Its three rows give each list's entry count and the
 * blocking mode, and they are refreshed when the activity resumes. The mode dialog saves its
 * choice under ListOption only on the positive button. MODES holds the four modes in dialog order,
 * and CallBlockingTest reuses it.
 */
package com.solnezo.call.sms.blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import com.solnezo.call.sms.blocker.tabsswipe.MainActivity;

import host.PhoneData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListsTabTest {

    static final String[] MODES = {"Accept all", "Block all from blacklist", "Accept only from whitelist",
            "Accept only from whitelist and contacts"};

    @Test
    public void theRowsCountTheListsAndAreFreshOnReturn() {
        Phone.add("BlackList", "", "15550001111");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        App.idle();
        ListView list = App.listsTab(controller.get());
        assertEquals("Blacklist (1)\nWhitelist (0)\nBlocking mode | Block all from blacklist", App.rows(list));

        App.click(list, 1);
        WhitelistActivity screen = App.next(controller.get(), WhitelistActivity.class);
        // Entries added while the whitelist screen is open show up only after the main activity is
        // paused and resumed.
        Phone.add("WhiteList", "", "15550002222");
        Phone.add("WhiteList", "", "15550003333");
        screen.finish();
        controller.pause().resume();
        App.idle();

        assertEquals("Blacklist (1)\nWhitelist (2)\nBlocking mode | Block all from blacklist",
                App.rows(App.listsTab(controller.get())));
    }

    @Test
    public void theBlockingModeDialogSavesTheChosenModeForTheReceivers() {
        PhoneData.install();
        ListView list = App.listsTab(App.start());

        App.click(list, 2);
        // With no saved mode the dialog preselects index 1, Block all from blacklist, the same as
        // the row's default.
        assertEquals(1, App.dialog().getListView().getCheckedItemPosition());
        App.dialog().getListView().performItemClick(null, 2, 2);
        App.answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals("Accept only from whitelist", Phone.prefs().getString("ListOption", null));
        assertTrue(App.rows(list).endsWith("Blocking mode | Accept only from whitelist"));
        // The SMS receiver reads the same preference, so a stranger's SMS is now blocked.
        assertTrue("a stranger's SMS is blocked", Phone.blocked(SmsBlockingTest.HELLO));
    }

    @Test
    public void eachModeIsSavedAndShownAndCancelKeepsTheOldOne() {
        ListView list = App.listsTab(App.start());
        for (int m = 0; m < MODES.length; m++) {
            App.click(list, 2);
            App.dialog().getListView().performItemClick(null, m, m);
            App.answer(AlertDialog.BUTTON_POSITIVE);
            assertEquals(MODES[m], Phone.prefs().getString("ListOption", null));
            assertTrue(App.rows(list).endsWith("Blocking mode | " + MODES[m]));
            App.click(list, 2);
            assertEquals(m, App.dialog().getListView().getCheckedItemPosition());
            // Picks the next of the four modes, then cancels; the saved mode must not change.
            App.dialog().getListView().performItemClick(null, (m + 1) % 4, 0);
            App.answer(AlertDialog.BUTTON_NEGATIVE);
            assertEquals(MODES[m], Phone.prefs().getString("ListOption", null));
        }
    }
}
