/*
 * Drives the app's activities the way a user would, running the main looper idle after each click
 * or start so that posted work, dialogs and started activities are in place before the caller
 * asserts. start builds MainActivity; open clicks a lists-tab row and builds the activity that row
 * started; pick goes from a list screen's plus button through a dialog option into a picker. add
 * then checks picker rows and presses Add.
 */
package com.solnezo.call.sms.blocker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.solnezo.call.and.sms.blocker.R;
import com.solnezo.call.sms.blocker.tabsswipe.MainActivity;

import host.Start;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's screens as a user goes through them, from the launcher on. */
final class App {

    private App() {
    }

    static void idle() {
        // Runs the tasks queued on the main looper so far, so posted UI work has happened before
        // an assertion reads the screen.
        shadowOf(getMainLooper()).idle();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView1);
    }

    static ListView listsTab(MainActivity activity) {
        return (ListView) Start.tab(activity, 0).getView().findViewById(R.id.listView1);
    }

    /** What the list's rows show, a line each. */
    static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row each time, so the text follows
            // the adapter's current data rather than the views laid out on screen.
            rows.append(i > 0 ? "\n" : "").append(Start.line(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    static void click(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** A picker: checks rows, then "Add". */
    static void add(Activity picker, int... rows) {
        ListView list = list(picker);
        // With no rows given, only Add is pressed, with nothing checked.
        for (int row : rows) {
            ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.checkBox1)).setChecked(true);
        }
        click(picker, R.id.btn_add);
    }

    static void click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The activity that from started last, which must be a cls, set up. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the last started activity is of another class; the same intent goes
        // to the new activity, so it sees the extras it was started with.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lists tab row 0 or 1: the blacklist or the whitelist screen. */
    static <T extends Activity> T open(int row, Class<T> cls) {
        MainActivity main = start();
        click(listsTab(main), row);
        return next(main, cls);
    }

    /** "+", then an option that opens a picker through MyTask. */
    static <T extends Activity> T pick(Activity screen, int option, Class<T> picker) {
        PausedExecutorService executor = new PausedExecutorService();
        // AsyncTask work goes to this executor, which holds it until runAll, so the background
        // step runs at a known point.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        click(screen, R.id.btn_plus);
        shadowOf(dialog()).clickOnItem(option);
        // This idle lets the chosen option's handler run; runAll then runs the queued background
        // work, and the next idle delivers its result, which starts the picker.
        idle();
        executor.runAll();
        idle();
        return next(screen, picker);
    }
}
