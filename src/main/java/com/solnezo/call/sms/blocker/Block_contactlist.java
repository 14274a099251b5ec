package com.solnezo.call.sms.blocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solnezo.call.and.sms.blocker.R;

/**
 * Lists phone contacts with checkboxes and appends the checked ones to the blacklist, using the
 * same preference keys as BlacklistActivity. Numbers already in the blacklist or whitelist are
 * skipped.
 */
public class Block_contactlist extends Activity {

    String[] nameCol = new String[0];
    String[] numberId = new String[0];
    ListView list;
    Button btnAdd;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int index = 0;
    Button btnBack;
    /**
     * One flag per contact row, parallel to nameCol and numberId: 1 means checked, 0 not.
     */
    int[] indexCheckBox = new int[0];
    /**
     * Set by WhiteCallList and ShowCallList respectively.
     */
    boolean flagw = false;
    boolean flagb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.blocklist_contact);

        // Fills the arrays before the adapter below is built from them. If the query fails before
        // they are allocated, they stay at length 0 and the list is empty.
        getCallDetails();

        CustomList adapter = new CustomList(Block_contactlist.this, nameCol, numberId);
        list = (ListView) findViewById(R.id.listView1);
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnBack = (Button) findViewById(R.id.button1);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Intent i = new Intent(Block_contactlist.this, BlacklistActivity.class);
                startActivity(i);
                finish();

            }
        });

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                funAddToBlackList();

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Block_contactlist.this, BlacklistActivity.class);
                startActivity(i);
                finish();

            }

        });
    }

    private void funAddToBlackList() {

        boolean added = false, alerted = false;
        for (int i = 0; i < indexCheckBox.length; i++) {
            if (indexCheckBox[i] == 1) {


                // Reset for each checked contact so a match for one contact does not carry over to
                // the next. The number is checked with spaces and "+" removed, so "+1 555 123
                // 4567" becomes "15551234567"; other separators such as "-" stay.
                flagb = flagw = false;
                // check in whitelist
                WhiteCallList(numberId[i].replaceAll(" ", "").toString().replace("+", ""));

                // check in blacklist
                ShowCallList(numberId[i].replaceAll(" ", "").toString().replace("+", ""));

                // A number found in both lists gets only the blacklist alert.
                if (flagb) {
                    alerted = true;
                    new AlertDialog.Builder(Block_contactlist.this)
                            .setTitle(R.string.app_title)
                            .setMessage(R.string.exists_blacklist)
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else if (flagw) {
                    alerted = true;
                    new AlertDialog.Builder(Block_contactlist.this)
                            .setTitle(R.string.app_title)
                            .setMessage(R.string.exists_whitelist)
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                } else {
                    // Reread for every contact so several checked contacts take consecutive slots.
                    index = prefs.getInt("BlackListLenght", 0);

                    index = index + 1;
                    editor = prefs.edit();
                    editor.putInt("BlackListLenght", index);
                    editor.putString("BlackList" + (index - 1), nameCol[i]);
                    // Stored in the same stripped form that was checked above.
                    editor.putString("numberBlackList" + (index - 1), numberId[i].replaceAll(" ", "").toString().replace("+", ""));
                    editor.apply();
                    added = true;
                }
            }
        }
        // an alert's Cancel closes the picker
        if (added && !alerted) {
            // Closes only when at least one contact was added and none was rejected. With nothing
            // checked the screen stays open.
            finish();
        }
    }


    /**
     * Sets flagb when incomingnumber matches a stored blacklist number. The number is cut to its
     * last eight digits, one decimal digit per step: 15551234567 gives "51234567", and 105 gives
     * "105". Input that Long.valueOf cannot parse (letters, "-", an empty string, more than 19
     * digits) is compared as given.
     */
    private void ShowCallList(String incomingnumber) {
        String num = "";
        String s;
        try {
            // A value of 0 or below skips every step and leaves num empty.
            long temp = Long.valueOf(incomingnumber.toString());
            double x;
            int x1, x2, x3, x4, x5, x6, x7, x8;
            if (temp > 0) {
                x = (temp % 10);
                // temp - (temp - x) equals x, the last digit, and (temp - x) / 10 drops that
                // digit.
                x1 = (int) (temp - (temp - x));
                s = String.valueOf(x1);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x2 = (int) (temp - (temp - x));
                s = String.valueOf(x2);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x3 = (int) (temp - (temp - x));
                s = String.valueOf(x3);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x4 = (int) (temp - (temp - x));
                s = String.valueOf(x4);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x5 = (int) (temp - (temp - x));
                s = String.valueOf(x5);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x6 = (int) (temp - (temp - x));
                s = String.valueOf(x6);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x7 = (int) (temp - (temp - x));
                s = String.valueOf(x7);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x8 = (int) (temp - (temp - x));
                s = String.valueOf(x8);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
        } catch (Exception e) {
            num = incomingnumber;
        }

        // A local index; the field of the same name is left untouched.
        int index = prefs.getInt("BlackListLenght", 0);

        // Stored blacklist numbers are compared as saved, without removing spaces.
        for (int i = 0; i < index; i++) {
            // a saved number matches if it contains the trailing digits

            String stored_number = prefs.getString("numberBlackList" + i, "");

            // a short number (under seven digits) has to be the whole saved number
            if (num.length() < 7 ? stored_number.equals(num) : stored_number.contains(num)){
                flagb = true;
            }
        }

    }

    /**
     * Same digit trimming and matching as ShowCallList, but against "WhiteListLenght" and
     * "numberWhiteList"+i, setting flagw.
     */
    private void WhiteCallList(String incomingnumber) {

        String num = "";
        String s;
        try {
            long temp = Long.valueOf(incomingnumber.toString());
            double x;
            int x1, x2, x3, x4, x5, x6, x7, x8;
            if (temp > 0) {
                x = (temp % 10);
                x1 = (int) (temp - (temp - x));
                s = String.valueOf(x1);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x2 = (int) (temp - (temp - x));
                s = String.valueOf(x2);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x3 = (int) (temp - (temp - x));
                s = String.valueOf(x3);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x4 = (int) (temp - (temp - x));
                s = String.valueOf(x4);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x5 = (int) (temp - (temp - x));
                s = String.valueOf(x5);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x6 = (int) (temp - (temp - x));
                s = String.valueOf(x6);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x7 = (int) (temp - (temp - x));
                s = String.valueOf(x7);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                x = (temp % 10);
                x8 = (int) (temp - (temp - x));
                s = String.valueOf(x8);
                num = s + num;
                temp = (long) ((temp - x) / 10);
            }
        } catch (Exception e) {
            num = incomingnumber;
        }

        int index = prefs.getInt("WhiteListLenght", 0);
        for (int i = 0; i < index; i++) {

            // Spaces are removed from stored whitelist numbers before comparing.
            String stored_number = prefs.getString("numberWhiteList" + i, "").replaceAll(" ", "").toString();

            // a short number (under seven digits) has to be the whole saved number
            if (num.length() < 7 ? stored_number.equals(num) : stored_number.contains(num)){
                flagw = true;
            }
        }
    }


    /**
     * Reads every phone row that has a number, sorted by display name ignoring case. A contact
     * with several numbers yields one row per number.
     */
    private void getCallDetails() {
        Cursor cursor = null;
        try {


            cursor = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    "has_phone_number = 1", null, "UPPER(display_name) ASC");

            // All three arrays share the row count so their positions line up.
            nameCol = new String[cursor.getCount()];
            numberId = new String[cursor.getCount()];
            indexCheckBox = new int[cursor.getCount()];

            int nameIdx = cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int phoneNumberIdx = cursor
                    .getColumnIndex(ContactsContract.Contacts.Data.DATA1);

            cursor.moveToFirst();

            // Fills through the index field, which must still be 0 here; funAddToBlackList later
            // reuses that field.
            do {
                indexCheckBox[index] = 0;
                nameCol[index] = cursor.getString(nameIdx);

                numberId[index] = cursor.getString(phoneNumberIdx);

                index++;

            } while (cursor.moveToNext());

            CustomList adapter = new CustomList(Block_contactlist.this, nameCol, numberId);
            list = (ListView) findViewById(R.id.listView1);
            list.setAdapter(adapter);


        } catch (Exception e) {
            // After a failure part way through, the remaining slots stay null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each row is rebuilt from indexCheckBox, so the checked state survives scrolling.
     */
    public class CustomList extends ArrayAdapter<String> {
        private final Activity context;
        private final String[] nameCol;
        private final String[] numberId;

        public CustomList(Activity context, String[] nameCol, String[] numberId) {
            super(context, R.layout.blocklist_contact_row, nameCol);
            this.context = context;
            this.nameCol = nameCol;
            this.numberId = numberId;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            View rowView = context.getLayoutInflater().inflate(R.layout.blocklist_contact_row, null, true);

            final TextView txtTitle = (TextView) rowView.findViewById(R.id.textView1);
            final CheckBox chk = (CheckBox) rowView.findViewById(R.id.checkBox1);

            // The saved state is applied before the listener below is attached, so restoring it
            // does not write back into indexCheckBox.
            if (indexCheckBox[position] == 0) {
                chk.setChecked(false);
                rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
                txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
            } else {
                chk.setChecked(true);
                rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
                txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
            }

            // Tapping the name toggles the checkbox, which goes through onCheckedChanged below and
            // updates indexCheckBox.
            txtTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (chk.isChecked()) {
                        chk.setChecked(false);
                        rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
                        txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
                    } else {
                        chk.setChecked(true);
                        rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
                        txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
                    }
                }
            });

            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        indexCheckBox[position] = 1;
                        rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
                        txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
                    } else {
                        indexCheckBox[position] = 0;
                        rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
                        txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
                    }
                }

            });

            // Three leading spaces indent the name within the row.
            txtTitle.setText("   " + nameCol[position]);

            return rowView;
        }

    }
}
