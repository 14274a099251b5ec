package com.solnezo.call.sms.blocker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.solnezo.call.and.sms.blocker.R;
import com.solnezo.call.sms.blocker.tabsswipe.MainActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theAppStartsOnTheListsTabWithTheDefaultMode() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        assertEquals("Lists", activity.getActionBar().getSelectedTab().getText());
        ListView list = (ListView) Start.tab(activity, 0).getView().findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("rows laid out on screen", 3, list.getChildCount());
        assertEquals("Blacklist (0)", Start.line(list.getAdapter().getView(0, null, list)));
        assertEquals("Whitelist (0)", Start.line(list.getAdapter().getView(1, null, list)));
        assertEquals("Blocking mode | Block all from blacklist", Start.line(list.getAdapter().getView(2, null, list)));
    }
}
