/*
 * Starts the app with nothing saved and checks that it opens on the Lists tab, with three rows
 * laid out that show both lists empty and the default blocking mode.
 */
package com.solnezo.call.sms.blocker;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.solnezo.call.sms.blocker.tabsswipe.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theAppStartsOnTheListsTabWithTheDefaultMode() {
        MainActivity activity = App.start();

        assertEquals("Lists", activity.getActionBar().getSelectedTab().getText());
        ListView list = App.listsTab(activity);
        assertEquals(3, list.getAdapter().getCount());
        // getChildCount counts the row views laid out on screen, unlike the adapter's count.
        assertEquals("rows laid out on screen", 3, list.getChildCount());
        assertEquals("Blacklist (0)\nWhitelist (0)\nBlocking mode | Block all from blacklist", App.rows(list));
    }
}
