/*
 * Lets the user pick phone contacts and append the chosen numbers to a whitelist kept in the
 * default shared preferences. On creation the contacts' phone rows are read into three parallel
 * arrays of names, numbers and checked flags, all indexed by list position. CustomList draws the
 * rows and writes each checkbox change back into the flags array. When Add is pressed, each
 * flagged number is normalised and checked against the saved blacklist and whitelist. A match is
 * reported in an alert; otherwise the number is stored under the next numbered whitelist keys,
 * alongside a stored count.
 */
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
import android.view.LayoutInflater;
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

This class is adding number to Whitelist from contact list.

*/
public class white_ContactList extends Activity  {
	
	/**A shared preference file for saving data for app in device file system.*/
	SharedPreferences prefs;
	
	/**Shared preference editor for edit and save shared preferences.*/
	SharedPreferences.Editor editor;
	
	/**Running index used while loading contacts and when appending to the Whitelist.*/
	int index = 0;
	
	/**Phone number from contact list.*/
	String[] numberId = new String[0];
	
	/**Name from contact list.*/
	String[] nameCol = new String[0];
	
	/**Use for fill list view with name and number of contact list.*/
	ListView list;
		
	/**Buttons for adding the selected contacts and for going back to the Whitelist.*/
	Button btnAdd,btnBack;
	
	/**Checked state of each contact row, 1 when selected.*/
	int []indexCheckBox = new int[0];
	
	/**Set when a selected number already exists in the Whitelist or the Blacklist.*/
	boolean flagw = false,flagb = false;
	
	/**
	 * Initializes the app preference file, loads the contacts and sets up the list and the buttons.
	 * 
	 * @param savedInstanceState 
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		setContentView(R.layout.blocklist_contact);
		
		// Fills nameCol, numberId and indexCheckBox before the adapter below is built; the adapter
		// keeps these array references, so the arrays must already have their final size.
		getCallDetails();
		
		// Replaces the adapter that getCallDetails already set, with one over the same arrays.
		CustomList adapter = new CustomList(white_ContactList.this, nameCol, numberId);
		list=(ListView)findViewById(R.id.listView1);
		
		btnAdd = (Button)findViewById(R.id.btn_add);
		
		btnBack = (Button)findViewById(R.id.button1);
		
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		
		// Cancel and Back both return to WhitelistActivity and close this screen without saving
		// anything.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(white_ContactList.this, WhitelistActivity.class));
				finish();
			}
		});
		
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				funAddToWhiteList();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(white_ContactList.this, WhitelistActivity.class));
				finish();
			}
		});
	}

	/**
	 * Walks the flags array and, for each selected row, runs both lookups and then alerts or
	 * appends; nothing is written for a number found in either list.
	 */
	private void funAddToWhiteList() {
		boolean added = false, alerted = false;
		for(int i=0 ; i<indexCheckBox.length;i++){
			if(indexCheckBox[i]==1){
				// The two lookups only ever set these fields to true, so they are cleared for each
				// contact before checking it.
				flagb = flagw = false;
				// The number is compared without spaces or '+', e.g. "+1 555 123 4567" becomes
				// "15551234567".
				WhiteCallList(numberId[i].replaceAll(" ", "").toString().replace("+", ""));
				ShowCallList(numberId[i].replaceAll(" ", "").toString().replace("+", ""));
				// A blacklist hit is reported first; the whitelist alert is shown only when the
				// number is not in the blacklist.
				if(flagb){
					alerted = true;
					// Each duplicate opens its own dialog while the loop keeps going, so other
					// selected contacts are still saved.
					new AlertDialog.Builder(white_ContactList.this)
				    .setTitle(R.string.app_title)
				    .setMessage(R.string.exists_blacklist)
				    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert).show();
					
				}else if(flagw){
					alerted = true;
					new AlertDialog.Builder(white_ContactList.this)
				    .setTitle(R.string.app_title)
				    .setMessage(R.string.exists_whitelist)
				    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert).show();
				}else{
					// The count is re-read for every contact, so several additions in one pass
					// take consecutive slots: with a count of 3 this writes WhiteList2 and
					// numberWhiteList2 and stores 4.
					index = prefs.getInt("WhiteListLenght", 0);
					index ++;
					editor = prefs.edit();
					editor.putInt("WhiteListLenght", (index));
					editor.putString("WhiteList" + (index-1), nameCol[i]);
					editor.putString("numberWhiteList" + (index-1), numberId[i].replaceAll(" ", "").toString().replace("+", ""));
					// apply updates the in-memory preferences at once, so the next getInt in this
					// loop already sees the new count.
					editor.apply();
					added = true;
				}
			}
		}
		// an alert's Cancel closes the picker
		if(added && !alerted){
			// Closes only when at least one number was saved and no alert is open; with nothing
			// selected the screen stays as it is.
			finish();
		}
	}

	/**
	 * Sets flagb when the number matches any saved blacklist entry; it never clears the flag.
	 */
	private void ShowCallList(String incomingnumber) {
		String numbCall = "";
		try{
			// Collect up to the last eight digits of the number for matching
			long temp = Long.valueOf(incomingnumber.toString());
	        // Each block peels off the last digit (x3 = temp - (temp - x) is x again) and prepends
	        // it, then drops that digit from temp. E.g. 15551234567 yields 51234567 after eight
	        // blocks, while a shorter number stops once temp reaches 0. Leading zeros are lost,
	        // since parsing turns 0123 into 123.
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
		}catch(Exception ex){
			// Text that is not a plain number, such as one with dashes or brackets, makes
			// Long.valueOf throw, so the whole string is compared instead.
			numbCall = incomingnumber;
		}
    	
        // This local shadows the index field, so the field is left unchanged here.
        int index = prefs.getInt("BlackListLenght", 0);
    	for(int i=0; i<index; i++){
    		// Blacklist numbers are compared exactly as stored, with no spaces removed.
    		String number = prefs.getString("numberBlackList" + i, "");
    		// a short number (under seven digits) has to be the whole saved number
    		if(numbCall.length() < 7 ? number.equals(numbCall) : number.contains(numbCall)){
    			// E.g. 51234567 matches a saved 15551234567 by containment, but 911 must equal the
    			// saved value.
    			flagb = true;
    		}
    	}
	}

	/**
	 * Same digit extraction and matching rule as ShowCallList, but against the whitelist, setting
	 * flagw.
	 */
	private void WhiteCallList(String incomingnumber) {
		String numbCall = "";
		try{
			// Collect up to the last eight digits of the number for matching
			long temp = Long.valueOf(incomingnumber.toString());
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
	        if(temp>0){
	        	double x = temp%10;
	        	double x2 = temp - x;
	        	double x3 = temp - x2;
	        	int xx = (int)x3;
	        	String ss = String.valueOf(xx);
	        	numbCall = ss + numbCall;
	        	temp = (long)((temp - x)/10.0);
	        }
		}catch(Exception ex){
			numbCall = incomingnumber;
		}
    	
        int index = prefs.getInt("WhiteListLenght", 0);
    	for(int i=0; i<index; i++){
    		// Spaces are removed from saved whitelist numbers before comparing.
    		String number = prefs.getString("numberWhiteList" + i, "").replaceAll(" ", "").toString();
    		// a short number (under seven digits) has to be the whole saved number
    		if(numbCall.length() < 7 ? number.equals(numbCall) : number.contains(numbCall)){
    			flagw = true;
    		}
    	}
	}

	/**
	 * Loads every contact phone row into the three parallel arrays, one slot per row, and shows
	 * them in the list.
	 */
	private void getCallDetails() {
		Cursor phones = null;
		try {
			// The query returns one row per phone number, so a contact with two numbers appears
			// twice; rows are sorted by upper-cased display name.
			phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1", null, "UPPER(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");
			nameCol = new String[phones.getCount()];
			numberId = new String[phones.getCount()];
			indexCheckBox = new int[phones.getCount()];
		    int nameIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		    int phoneNumberIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		    // On an empty result moveToFirst fails and the first getString throws; the catch below
		    // leaves zero-length arrays and an empty list.
		    phones.moveToFirst();
		    do {
		    	
		        // Writes at the index field, which is 0 here only because this runs once, during
		        // onCreate, before anything else changes the field.
		        indexCheckBox[index] = 0;
		        nameCol[index] = phones.getString(nameIdx);
		        numberId[index] = phones.getString(phoneNumberIdx);
		        index ++;
		    } while (phones.moveToNext());
		    
		    CustomList adapter = new CustomList(white_ContactList.this, nameCol, numberId);
		    list=(ListView)findViewById(R.id.listView1);
			 
			list.setAdapter(adapter);
		} catch (Exception ne) {
			ne.printStackTrace();		    
		} finally {
		    // The cursor is closed in every case, including after a failed read.
		    if (phones != null) {
		    	phones.close();
		    }
		}
		
	}
	
	/**
	 * Row adapter whose checked state lives in the activity's indexCheckBox rather than in the
	 * views.
	 */
	public class CustomList extends ArrayAdapter<String>{

		private final Activity context;
		private final String[] nameCol;
		private final String[] numberId;

		public CustomList(Activity context,
		                  String[] nameCol, String[] numberId) {
			// Passing nameCol makes the row count equal to the number of loaded phone rows.
			super(context, R.layout.blocklist_contact_row, nameCol);
			this.context = context;
			this.nameCol = nameCol;
			this.numberId = numberId;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A fresh row is inflated on every call and the recycled view is not reused, so each row's
		// state must be restored below.
		final View rowView= inflater.inflate(R.layout.blocklist_contact_row, null, true);
		final TextView txtTitle = (TextView) rowView.findViewById(R.id.textView1);
		final CheckBox chk = (CheckBox) rowView.findViewById(R.id.checkBox1);
		// Restores the checkbox and colours from indexCheckBox, so a selection survives scrolling;
		// this setChecked runs before the listener is attached and so does not write back.
		if(indexCheckBox[position]==0){
			   chk.setChecked(false);
			   rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
			   txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
		}else{
			   chk.setChecked(true);
			   rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
			   txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
		}
		
		// Tapping the name toggles the checkbox, which fires the listener below and records the
		// new state.
		txtTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(chk.isChecked()){
					chk.setChecked(false);
				   rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
				   txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
			   }else{
				   chk.setChecked(true);
				   rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
				   txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
			   }
			}
		});

		 	chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 
			   @Override
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				   if (isChecked) {
					   // This flag is what funAddToWhiteList reads; row colours only mirror it.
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
		 	// Only the name is shown, with three leading spaces; the number is not displayed.
		 	txtTitle.setText("   "+nameCol[position]);
		 return rowView;
		 }
		 
	}

}
