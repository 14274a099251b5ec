package com.solnezo.call.sms.blocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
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

import java.sql.Date;

/**
 * Lists each number from the call log once, with a checkbox per row, and adds the checked numbers
 * to the saved blacklist unless they already match the blacklist or whitelist.
 */
public class Blocklist_callLog extends Activity {
	String[] nameCol ;
	String[] typeCol ;
	String[] dateCol ;
	String[] numberId ;
	int[] indexCheckBox ;
	String[] nameColl ;
	String[] typeColl ;
	String[] dateColl ;
	String[] numberIdl ;
	int[] indexCheckBoxl ;
	ListView list;
	Button btnAdd;
	Button btnBack;
	SharedPreferences.Editor editor;
	SharedPreferences prefs;
	int index = 0;
	boolean flagw = false; 
	boolean flagb = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.blocklist_calllog);
		getCallDetails();
	    // getCallDetails fills the arrays this adapter reads, so it must run first.
	    CustomList adapter = new
	    		CustomList(Blocklist_callLog.this, nameCol, numberId);
	    list=(ListView)findViewById(R.id.listView1);
	    btnAdd=(Button)findViewById(R.id.btn_add);
	    btnBack=(Button)findViewById(R.id.button1);
	    
	    Button btnCancel = (Button) findViewById(R.id.btn_cancel);
	    btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cancel and Back both return to BlacklistActivity without saving.
				startActivity(new Intent(Blocklist_callLog.this, BlacklistActivity.class));
				finish();
			}
		});
	    list.setAdapter(adapter);
	    
	     list.setOnItemClickListener(new AdapterView.OnItemClickListener () {
	              @Override
	              public void onItemClick(AdapterView<?> parent, View view, 
	                 int position, long id) {
	                // selection is handled by the row checkboxes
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
							startActivity(new Intent(Blocklist_callLog.this, BlacklistActivity.class));
							finish();
						}
					});
    
	  }
	  //Adding items to blacklist from calllist
	  private void funAddToBlackList(){
		  boolean added = false, alerted = false;
		  for(int i=0; i<indexCheckBox.length ; i++){
				if(indexCheckBox[i] == 1){
					// Both checks only ever set their flag to true, so the flags are cleared
					// before each selected number.
					flagb = flagw = false;
					WhiteCallList(numberId[i]);
					ShowCallList(numberId[i]);
					// If a number is in both lists, the blacklist message wins.
					if(flagb){
						alerted = true;
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(R.string.app_title)
						.setMessage(R.string.exists_blacklist)
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							// handle Cancel
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
					}else if(flagw){
						alerted = true;
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(R.string.app_title)
						.setMessage(R.string.exists_whitelist)
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							// handle Cancel
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
					}else{
						// The blacklist is stored as a count under "BlackListLenght" plus 0-based
						// "BlackList"+i and "numberBlackList"+i entries. With a count of 3, this
						// writes BlackList3 and numberBlackList3 and stores 4.
						index = prefs.getInt("BlackListLenght", 0) + 1;
						editor = prefs.edit();
						editor.putInt("BlackListLenght", index);
						editor.putString("BlackList"+(index-1), nameCol[i]);
						editor.putString("numberBlackList"+(index-1), numberId[i]);
						// apply() updates the in-memory preferences at once, so later numbers in
						// this loop are checked against entries just added.
						editor.apply();
						added = true;
					}
				}
		  }		 
		  // an alert's Cancel closes the picker
		  if(added && !alerted){
			  finish();
		  }
	  }
	  // checking if the number is already in the blacklist
	  private void ShowCallList(String incomingnumber) {
			String num = "";
			try{
				// A number with characters Long.valueOf rejects, such as spaces or dashes, throws
				// and falls back to the raw string. A numeric value loses its leading zeros, so
				// "007" becomes "7".
				long temp  =  Long.valueOf(incomingnumber.toString()) ;
				
				if(temp > 0){
					// collect the trailing digits, at most eight
			    num = String.valueOf((int)(temp%10))+ num;
			    // This drops the last digit, so 123 becomes 12.
			    temp = (long) (((double) (temp - (temp%10))) /10);
				}
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
					 temp = (long) (((double) (temp - (temp%10))) /10);
				}
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
					 temp = (long) (((double) (temp - (temp%10))) /10);
				}
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
					 temp = (long) (((double) (temp - (temp%10))) /10);
				}
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
					 temp = (long) (((double) (temp - (temp%10))) /10);
				}
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
					 temp = (long) (((double) (temp - (temp%10))) /10);
				}
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
					 temp = (long) (((double) (temp - (temp%10))) /10);
				}
				// 15551234567 yields "51234567", and a number of eight digits or fewer is kept
				// whole.
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
				}
			}catch (Exception e1) {
				num = incomingnumber;
			}
			int BlackListIndex = prefs.getInt("BlackListLenght", 0) ;
			String Blacknumber = null;
			
			for(int i =0; i<BlackListIndex; i++){
				Blacknumber = prefs.getString("numberBlackList"+i, "");
				// a short number (under seven digits) has to be the whole saved number
				if(num.length() < 7 ? Blacknumber.equals(num) : Blacknumber.contains(num)){
					flagb = true;
				}
			}
	  }
	  //checking call list if added to whitelist
	  private void WhiteCallList(String incomingnumber) {
			String num = "";
			try{
				long temp  =  Long.valueOf(incomingnumber.toString()) ;
				
				if(temp > 0){
					// collect the trailing digits, at most eight
			    num = String.valueOf((int)(temp%10))+ num;
			    temp = (long) (((double) (temp - (temp%10))) /10);
				}
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
					 temp = (long) (((double) (temp - (temp%10))) /10);
				}
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
					 temp = (long) (((double) (temp - (temp%10))) /10);
				}
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
					 temp = (long) (((double) (temp - (temp%10))) /10);
				}
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
					 temp = (long) (((double) (temp - (temp%10))) /10);
				}
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
					 temp = (long) (((double) (temp - (temp%10))) /10);
				}
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
					 temp = (long) (((double) (temp - (temp%10))) /10);
				}
				if(temp > 0){
					num = String.valueOf((int)(temp%10))+ num;
				}
			}catch (Exception e1) {
				num = incomingnumber;
			}
			int WhiteListIndex = prefs.getInt("WhiteListLenght", 0) ;
			String Whitenumber = null;
			for(int i =0; i<WhiteListIndex; i++){
				Whitenumber = prefs.getString("numberWhiteList"+i, "");
				// Spaces are removed from whitelist entries before comparing, so "555 1234"
				// matches "5551234".
				Whitenumber = Whitenumber.replaceAll(" ", "");
				// a short number (under seven digits) has to be the whole saved number
				if(num.length() < 7 ? Whitenumber.equals(num) : Whitenumber.contains(num)){
					flagw = true;
				}
			}
	  }
	  // getting details from call list
	  private void getCallDetails() {

			String callnumberdone = "";
			String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
			Cursor managedCursor = managedQuery(CallLog.Calls.CONTENT_URI, null,
					null, null, strOrder);
			nameColl = new String[managedCursor.getCount()];
			typeColl = new String[managedCursor.getCount()];
			dateColl = new String[managedCursor.getCount()];
			numberIdl = new String[managedCursor.getCount()];
			indexCheckBoxl = new int[managedCursor.getCount()];
			
			int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
			int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
			int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
			while (managedCursor.moveToNext()) {
				
				String nameStr = "Unknown";
				if(managedCursor.getString(name)!= null){
					nameStr = managedCursor.getString(name) ;
				}
				String phNum = managedCursor.getString(number);
				String callTypeCode = managedCursor.getString(type);
				String strcallDate = managedCursor.getString(date);
				Date callDate = new Date(Long.valueOf(strcallDate));
				// Any type code other than outgoing, incoming or missed leaves callType null.
				String callType = null;
				int callcode = Integer.parseInt(callTypeCode);
				switch (callcode) {
				case CallLog.Calls.OUTGOING_TYPE:
					callType = "Outgoing";
					break;

				case CallLog.Calls.INCOMING_TYPE:
					callType = "Incoming";
					break;

				case CallLog.Calls.MISSED_TYPE:
					callType = "Missed";
					break;
				}
				
				// Name, type and date are written to the current slot before the duplicate check,
				// and a repeated number does not advance index, so the next new number overwrites
				// that slot. With the log sorted newest first, each kept row shows the most recent
				// call for its number.
				indexCheckBoxl[index] = 0;
				nameColl[index] = nameStr;
				typeColl[index] = callType;
				// java.sql.Date prints only yyyy-mm-dd, so the time of day is not shown.
				dateColl[index] = callDate.toString() ;
				// list each number only once
				if(!(callnumberdone + ",").contains("," + phNum + ",")){
				callnumberdone += ","  + phNum;
				numberIdl[index] = phNum;
				index++;
				}
				
			}
			// The cursor is released from activity management before closing, so the activity does
			// not later touch a closed cursor.
			stopManagingCursor(managedCursor);
			managedCursor.close();
			// The arrays were sized for every log row. Only the first index slots hold distinct
			// numbers, so the arrays are trimmed to that length. The adapter and indexCheckBox
			// rely on these lengths matching.
			nameCol = new String[index];
			typeCol =  new String[index];
			dateCol =  new String[index];
			numberId =  new String[index];
			indexCheckBox =  new int[index];
			for(int j = 0; j < index; j++){
				nameCol[j] = nameColl[j];
				typeCol[j] = typeColl[j];
				numberId[j] = numberIdl[j];
				dateCol[j] = dateColl[j];
				indexCheckBox[j] = indexCheckBoxl[j];
			}
			CustomList adapter = new
					CustomList(Blocklist_callLog.this, nameCol, numberId);
			list=(ListView)findViewById(R.id.listView1);
			list.setAdapter(adapter);
	   }

	  public class CustomList extends ArrayAdapter<String>{
			private final Activity context;
			private final String[] nameCol;
			private final String[] numberId;
			public CustomList(Activity context, String[] nameCol, String[] numberId){
				
				// The row count comes from nameCol. numberId and the outer indexCheckBox must be
				// at least as long.
				super(context, R.layout.blocklist_calllog_row, nameCol);
				this.context=context;
				this.nameCol=nameCol;
				this.numberId=numberId;
			}
			@Override
			public View getView(final int position, View view, ViewGroup parent) {
				LayoutInflater inflater=context.getLayoutInflater();
				// A new row is inflated for every call, so the checked state has to live in
				// indexCheckBox rather than in the view.
				final View rowView = inflater.inflate(R.layout.blocklist_calllog_row, null, true);
				final TextView txtTitle = (TextView) rowView.findViewById(R.id.textView1);
				final TextView txtDesc = (TextView) rowView.findViewById(R.id.textView2);
				final TextView txtType = (TextView) rowView.findViewById(R.id.textView3);
				final TextView txtDate = (TextView) rowView.findViewById(R.id.textView4);
				final CheckBox chk = (CheckBox) rowView.findViewById(R.id.checkBox1);
				 
				// The initial state is set before the change listener is attached, so restoring a
				// row does not run the listener.
				if(indexCheckBox[position] == 0){
				chk.setChecked(false);
				rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
				txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
				txtType.setTextColor(getResources().getColor(R.color.colr_black));
				txtDate.setTextColor(getResources().getColor(R.color.colr_black));
				txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
				}else{
				chk.setChecked(true);
				rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
				txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
				txtType.setTextColor(getResources().getColor(R.color.colr_white));
				txtDate.setTextColor(getResources().getColor(R.color.colr_white));
				txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
				}
				// This is the only place indexCheckBox changes. 1 means the row is selected, and
				// funAddToBlackList reads it.
				chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						
						if(arg1){
							indexCheckBox[position] = 1;
							rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
							txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
							txtType.setTextColor(getResources().getColor(R.color.colr_white));
							txtDate.setTextColor(getResources().getColor(R.color.colr_white));
							txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
						}else{
							indexCheckBox[position] = 0;
							rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
							txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
							txtType.setTextColor(getResources().getColor(R.color.colr_black));
							txtDate.setTextColor(getResources().getColor(R.color.colr_black));
							txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
						}
					}
				});
				// Tapping a text toggles the checkbox, which also fires its listener, so the
				// selection is recorded there.
				txtTitle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(chk.isChecked()){
							chk.setChecked(false);	
							rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
							txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
							txtType.setTextColor(getResources().getColor(R.color.colr_black));
							txtDate.setTextColor(getResources().getColor(R.color.colr_black));
							txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
						}else{
							chk.setChecked(true);
							rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
							txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
							txtType.setTextColor(getResources().getColor(R.color.colr_white));
							txtDate.setTextColor(getResources().getColor(R.color.colr_white));
							txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
						}						
					}
				});
				txtDesc.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(chk.isChecked()){
							chk.setChecked(false);	
							rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
							txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
							txtType.setTextColor(getResources().getColor(R.color.colr_black));
							txtDate.setTextColor(getResources().getColor(R.color.colr_black));
							txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
						}else{
							chk.setChecked(true);
							rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
							txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
							txtType.setTextColor(getResources().getColor(R.color.colr_white));
							txtDate.setTextColor(getResources().getColor(R.color.colr_white));
							txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
						}						
					}
				});
				txtType.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(chk.isChecked()){
							chk.setChecked(false);	
							rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
							txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
							txtType.setTextColor(getResources().getColor(R.color.colr_black));
							txtDate.setTextColor(getResources().getColor(R.color.colr_black));
							txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
						}else{
							chk.setChecked(true);
							rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
							txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
							txtType.setTextColor(getResources().getColor(R.color.colr_white));
							txtDate.setTextColor(getResources().getColor(R.color.colr_white));
							txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
						}						
					}
				});
				txtDate.setOnClickListener(new View.OnClickListener() {
								
					@Override
					public void onClick(View v) {
						if(chk.isChecked()){
							chk.setChecked(false);	
							rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
							txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
							txtType.setTextColor(getResources().getColor(R.color.colr_black));
							txtDate.setTextColor(getResources().getColor(R.color.colr_black));
							txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
						}else{
							chk.setChecked(true);
							rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
							txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
							txtType.setTextColor(getResources().getColor(R.color.colr_white));
							txtDate.setTextColor(getResources().getColor(R.color.colr_white));
							txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
						}						
					}
				});
				txtTitle.setText(nameCol[position]);
				txtType.setText(typeCol[position]);
				txtDate.setText(dateCol[position]);
				txtDesc.setText(numberId[position]);
				return rowView;
			}
		}
}
