/*
 * Shows the user's blacklist of numbers and notes, kept as an indexed array in the default shared
 * preferences, and lets the user add or remove entries. The plus button first shows an
 * interstitial ad when one is loaded, then offers four sources. Three sources open other screens
 * through MyTask behind a progress dialog, and the fourth is a manual entry dialog that feeds
 * funAddToBlackList. ShowBlackList reads the count key and each indexed pair into nameCol and
 * numberId and binds them to the list through CustomList. Adding and deleting both rewrite the
 * preferences and then call ShowBlackList, and onResume does the same.
 */
package com.solnezo.call.sms.blocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.solnezo.call.and.sms.blocker.R;

/**
 * The loaded list arrays, the preference handles and the next picker intent are fields, so the
 * nested listeners, adapter and task all share them.
 */
public class BlacklistActivity extends Activity {

    AdView adView;
    Button btn_back;
    Button btn_plus;
    String[] nameCol;
    String[] numberId;
    ListView list;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Holds the last count read from BlackListLenght; each method that needs it rereads the
     * preference first rather than trusting this value.
     */
    int index = 0;
    /**
     * Set by the source dialog just before a MyTask is created, and read by that task to start the
     * chosen screen.
     */
    Intent pickerIntent;
    ProgressDialog pDialog;
    private InterstitialAd interst_adv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are obtained before ShowBlackList or any listener reads the list.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.blacklist_activity);

        // Prepare the Interstitial Ad
        interst_adv = new InterstitialAd(BlacklistActivity.this);
        // Insert the Ad Unit ID
        interst_adv.setAdUnitId(getResources().getString(R.string.inters_adid));
        // Loads the Interstitial Ad
        requestNewInterstitial();

        // Locate the Banner Ad in the layout
        adView = (AdView) findViewById(R.id.adView);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Load ads into Banner Ads
        adView.loadAd(adRequest);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_plus = (Button) findViewById(R.id.btn_plus);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Showing our Ad
                if (interst_adv.isLoaded() && interst_adv != null) {
                    interst_adv.show();
                } else {
                    OptionDialog();
                }

                // A new listener replaces the previous one on each click; on close it starts
                // loading the next ad so a later click can show one, then opens the source dialog.
                interst_adv.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the interstitial ad is closed.
                        requestNewInterstitial();
                        OptionDialog();
                    }
                });
            }

            private void OptionDialog() {

                // Item positions 0 to 3 of this array select Blocklist_callLog, Block_contactlist,
                // Block_msgList and manual entry, in that order, so the array order must match the
                // branches below.
                CharSequence[] items = getResources().getStringArray(R.array.selct_from_array);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                        BlacklistActivity.this);
                dialogBuilder.setTitle(R.string.addto_blklst);
                dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Every choice, manual entry included, first records BlackList as the
                        // ListType preference.
                        editor = prefs.edit();
                        editor.putString("ListType", "BlackList");
                        editor.apply();

                        if (which == 0) {

                            pickerIntent = new Intent(
                                    BlacklistActivity.this,
                                    Blocklist_callLog.class);
                            pDialog = new ProgressDialog(
                                    BlacklistActivity.this);
                            pDialog.setMessage(getResources().getString(
                                    R.string.loading));

                            // The progress dialog is shown before the task starts the chosen
                            // screen and is dismissed when the task finishes.
                            new MyTask(pDialog).execute();


                        } else if (which == 1) {

                            pickerIntent = new Intent(
                                    BlacklistActivity.this,
                                    Block_contactlist.class);

                            pDialog = new ProgressDialog(
                                    BlacklistActivity.this);
                            pDialog.setMessage(getResources().getString(
                                    R.string.loading));

                            new MyTask(pDialog).execute();

                        } else if (which == 2) {

                            pickerIntent = new Intent(
                                    BlacklistActivity.this,
                                    Block_msgList.class);

                            pDialog = new ProgressDialog(
                                    BlacklistActivity.this);
                            pDialog.setMessage(getResources().getString(
                                    R.string.loading));

                            new MyTask(pDialog).execute();

                        } else if (which == 3) {
                            funBlockManually();
                        }
                    }

                    // Builds a two-field dialog; the number is required, and the optional note is
                    // what gets stored as the entry's name.
                    private void funBlockManually() {

                        AlertDialog.Builder alert = new AlertDialog.Builder(BlacklistActivity.this);
                        // LinearLayout
                        LinearLayout lila1 = new LinearLayout(BlacklistActivity.this);
                        lila1.setOrientation(LinearLayout.VERTICAL);

                        alert.setTitle(R.string.addto_blklst);

                        final EditText inputNum = new EditText(BlacklistActivity.this);
                        final EditText inputNote = new EditText(BlacklistActivity.this);

                        inputNum.setHint("Number (Required)");
                        inputNote.setHint("Note (Optional)");

                        // Add both the EditText objects to the LinearLayout View
                        lila1.addView(inputNum);
                        lila1.addView(inputNote);
                        alert.setView(lila1);

                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Input that is empty or only spaces is dropped silently, but the
                                // untrimmed text is what gets saved, so " 123" is stored with its
                                // leading space.
                                if (inputNum.getText().toString().trim().length() > 0)
                                    funAddToBlackList(inputNote.getText().toString(), inputNum.getText().toString());
                            }
                        });

                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });

                        alert.show();
                    }
                });

                dialogBuilder.create().show();
            }
        });

        // Fills the list once at creation; onResume refills it on each return to the foreground.
        ShowBlackList();

    }   // End of OnCreate()

    /**
     * Each call builds a fresh request and loads it into the same InterstitialAd instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interst_adv.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list from preferences whenever the activity comes back to the foreground,
        // so changes written while another screen was on top are shown.
        ShowBlackList();
    }

    /**
     * Appends at the end. With a stored count of 2, it writes BlackList2 and numberBlackList2,
     * sets the count to 3 and reloads the list. The name parameter receives the note text from the
     * manual dialog.
     */
    private void funAddToBlackList(String name, String number) {

        index = prefs.getInt("BlackListLenght", 0);

        index = index + 1;
        editor = prefs.edit();
        editor.putInt("BlackListLenght", index);
        editor.putString("BlackList" + (index - 1), name);
        editor.putString("numberBlackList" + (index - 1), number);

        editor.apply();
        ShowBlackList();
    }

    private void ShowBlackList() {

        // The arrays are sized from the count and a missing key reads as an empty string, so a
        // count of 0 gives an empty list.
        index = prefs.getInt("BlackListLenght", 0);

        nameCol = new String[index];
        numberId = new String[index];

        for (int i = 0; i < index; i++) {

            nameCol[i] = prefs.getString("BlackList" + i, "");

            numberId[i] = prefs.getString("numberBlackList" + i, "");

        }

        CustomList adapter = new CustomList(BlacklistActivity.this, nameCol, numberId);
        // The list view is looked up and both listeners are replaced on every reload.
        list = (ListView) findViewById(R.id.listView1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });


        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {


                deleteDialog(position);

                // Returning false leaves the long press unconsumed; the item click listener above
                // does nothing.
                return false;
            }


            private void deleteDialog(final int position) {

                new AlertDialog.Builder(BlacklistActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.del_confrm_msg)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The adapter position equals the preference index, because rows
                                // are built in index order.
                                deleteSharePref(position);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }


        });

    }

    /**
     * Removes an entry by shifting each later pair down one slot, then decrementing the count.
     * With a count of 3 and position 0, slot 1 moves to 0 and slot 2 to 1, and the count becomes
     * 2. The keys of slot 2 stay stored but lie beyond the count, so ShowBlackList never reads
     * them.
     */
    private void deleteSharePref(int position) {


        index = prefs.getInt("BlackListLenght", 0);


        for (int i = position; i < index - 1; i++) {

            // Copying in rising order means slot i+1 is read before any later step overwrites it.
            editor = prefs.edit();

            editor.putString("BlackList" + (i), prefs.getString("BlackList" + (i + 1), ""));
            editor.putString("numberBlackList" + (i), prefs.getString("numberBlackList" + (i + 1), ""));
            editor.apply();
        }

        editor = prefs.edit();
        editor.putInt("BlackListLenght", index - 1);
        editor.apply();

        ShowBlackList();


    }

    /**
     * Binds the two parallel arrays by position; the superclass gets nameCol only so that its item
     * count matches the list length, while getView reads both arrays directly.
     */
    public class CustomList extends ArrayAdapter<String> {
        private final Activity context;
        private final String[] nameCol;
        private final String[] numberId;

        public CustomList(Activity context, String[] nameCol, String[] numberId) {
            super(context, R.layout.blocklist_activity_row, nameCol);
            this.context = context;
            this.nameCol = nameCol;
            this.numberId = numberId;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            View rowView = context.getLayoutInflater().inflate(R.layout.blocklist_activity_row, null, true);

            TextView txtTitle = (TextView) rowView.findViewById(R.id.textView1);
            TextView txtDesc = (TextView) rowView.findViewById(R.id.textView2);

            // textView1 shows the stored name or note, and textView2 shows the number.
            txtTitle.setText(nameCol[position]);
            txtDesc.setText(numberId[position]);

            return rowView;
        }
    }

    /**
     * Shows the progress dialog on the UI thread, starts the activity held in pickerIntent from
     * the background method, then dismisses the dialog once that method returns.
     */
    public class MyTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progress;

        public MyTask(ProgressDialog p) {
            progress = p;
        }

        public void onPreExecute() {
            progress.show();
        }

        public Void doInBackground(Void... unused) {

            // pickerIntent is read when the task runs, which gives the intent set just before this
            // task was created.
            BlacklistActivity.this.startActivity(pickerIntent);
            return (null);
        }

        public void onPostExecute(Void unused) {
            progress.dismiss();
        }
    }


}
