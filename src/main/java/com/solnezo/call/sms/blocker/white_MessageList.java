/*
 * Lets the user pick SMS inbox senders and add them to a whitelist kept in the default
 * SharedPreferences. onCreate calls getCallDetails, which reads the inbox newest first and keeps
 * one row per distinct sender address, with its newest message body and contact name, in the
 * parallel arrays nameCol, numberId, descCol and indexCheckBox. CustomList draws those rows and
 * records each row's checked state in indexCheckBox. On Add, funAddToWhiteList normalizes each
 * checked number and runs the blacklist and whitelist lookups, which set flagb and flagw. It then
 * either shows an alert or appends the entry under indexed preference keys.
 */
package com.solnezo.call.sms.blocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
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

public class white_MessageList extends Activity {
	ListView list;
	/**
	 * numberId, nameCol, descCol and indexCheckBox are parallel: slot j of each describes the same
	 * sender, and each has one slot per distinct address found by getCallDetails.
	 */
	String[] numberId;
	String[] nameCol;
	Button btnAdd, btnBack;
	String[] nameColl;
	/**
	 * The arrays ending in l are scratch arrays sized to every inbox row; only their first index
	 * slots are copied into the trimmed arrays.
	 */
	String[] numberIdl;
	String[] descColl;
	String[] descCol;
	int[] indexCheckBoxl;
	/**
	 * Holds 1 for a checked row and 0 otherwise; CustomList writes it and funAddToWhiteList reads
	 * it.
	 */
	int[] indexCheckBox;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Shared counter: getCallDetails leaves the distinct-sender count here, and funAddToWhiteList
	 * later overwrites it with the new whitelist length.
	 */
	int index = 0;
	boolean flagw = false;
	/**
	 * The lookups only ever set these to true, so the caller must clear them before checking each
	 * number.
	 */
	boolean flagb = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.blocklist_message);
		
		getCallDetails();
		
		CustomList adapter = new CustomList(white_MessageList.this, nameCol, numberId);
		list = (ListView)findViewById(R.id.listView1);
		btnAdd = (Button)findViewById(R.id.btn_add);
		btnBack = (Button)findViewById(R.id.button1);
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		
		// Cancel and Back both return to WhitelistActivity and finish this picker without saving
		// anything.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(white_MessageList.this, WhitelistActivity.class));
				finish();
			}		
		});
		
		list.setAdapter(adapter);
		// Row clicks do nothing; selection happens through each row's checkbox, title or
		// description.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			}
		});	
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {		
				funAddToWhiteList();				
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(white_MessageList.this,WhitelistActivity.class));
				finish();
			}
		});
	}
	
	private void funAddToWhiteList(){
		boolean added = false, alerted = false;
		for(int i=0;i<indexCheckBox.length;i++){
			
			if(indexCheckBox[i]==1){	
				
				// Without this reset, a match found for an earlier checked number would also block
				// every later one.
				flagb = flagw = false;
				WhiteCallList(numberId[i].replaceAll(" ", "").toString().replace("+", ""));
				
				ShowCallList(numberId[i].replaceAll(" ", "").toString().replace("+", ""));
				// The blacklist result is tested first, so a number found in both lists shows the
				// blacklist alert.
				if(flagb){
					alerted = true;
					// Each dialog's Cancel finishes the activity; several checked rows can each
					// raise their own dialog.
					new AlertDialog.Builder(this)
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
					new AlertDialog.Builder(this)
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
					// Only the part of the name before the first "-" is stored.
					String[] separated = nameCol[i].split("-"); 			
					
					// Appends at the old count and then bumps it: with a count of 3 the entry goes
					// to WhiteList3 and numberWhiteList3 and the count becomes 4. apply() updates
					// the in-memory preferences at once, so the next checked row in this loop
					// reads 4 and uses slot 4.
					index = prefs.getInt("WhiteListLenght", 0);	
					index=index+1;
					editor = prefs.edit();				
					editor.putInt("WhiteListLenght", index);
							
					editor.putString("WhiteList"+(index-1), separated[0]);
					editor.putString("numberWhiteList"+(index-1), numberId[i].replaceAll(" ", "").toString().replace("+", ""));
					editor.apply();
					added = true;
							
				}
			}
		}
		// an alert's Cancel closes the picker
		if(added && !alerted){
			// Reached only when at least one entry was stored and no dialog opened; with nothing
			// checked the picker stays open.
			finish();
		}
	}
	/**
	 * Blacklist lookup: reduces the number to at most its last eight digits and compares it with
	 * each numberBlackList0 to numberBlackList(n-1), where n is BlackListLenght, setting flagb on
	 * a match. Saved numbers are compared as stored, without removing spaces.
	 */
	private void ShowCallList(String incomingnumber){
		String num="";
		try{
			// Collect up to the last eight digits for a suffix match
			long temp=Long.valueOf(incomingnumber.toString());
			// Each step takes the last digit (x, with x1 equal to it), prepends it and drops it
			// from temp. Example: 919876543210 gives "76543210" after eight steps, while 12345
			// gives "12345" and stops early. Long.valueOf drops leading zeros, so "0123" becomes
			// "123".
			if(temp>0){
				double x= temp%10;
				int x1=(int)(temp-(temp-x));
				 String s = String.valueOf(x1);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){				
				double x= temp%10;
				int x2=(int)(temp-(temp-x));
				 String s = String.valueOf(x2);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){
				double x= temp%10;
				int x3=(int)(temp-(temp-x));
				 String s = String.valueOf(x3);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){
				double x= temp%10;
				int x4=(int)(temp-(temp-x));
				 String s = String.valueOf(x4);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){
				double x= temp%10;
				int x5=(int)(temp-(temp-x));
				 String s = String.valueOf(x5);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){
				double x= temp%10;
				int x6=(int)(temp-(temp-x));
				 String s = String.valueOf(x6);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){
				double x= temp%10;
				int x7=(int)(temp-(temp-x));
				 String s = String.valueOf(x7);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){
				double x= temp%10;
				int x8=(int)(temp-(temp-x));
				 String s = String.valueOf(x8);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
		}catch(Exception e){
			// An address with letters, or a value too large for a long, throws, and the whole
			// string is compared instead.
			num=incomingnumber;	
		}
		
		int index = prefs.getInt("BlackListLenght", 0);
		// The loop keeps scanning after a match; flagb simply stays true.
		for(int i=0;i<index;i++){
			String number = prefs.getString("numberBlackList" + i, "");
			// a short number (under seven digits) has to be the whole saved number
			if(num.length() < 7 ? number.equals(num) : number.contains(num)){
				flagb=true;
				
			}
			
		}	
	}
	/**
	 * Adapter over nameCol. Its own nameCol and numberId fields hold the arrays passed in, while
	 * indexCheckBox and descCol are read directly from the activity.
	 */
	public class CustomList extends ArrayAdapter<String> {
		private final Activity context;
		private final String[] nameCol;
		private final String[] numberId;

		public CustomList(Activity context,String[] nameCol, String[] numberId) {
			super(context, R.layout.blocklist_message_row, nameCol);
			this.context = context;
			this.nameCol = nameCol;
			this.numberId = numberId;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			// A fresh row is inflated on every call, so no listener or state carries over from a
			// recycled view.
			final View rowView = inflater.inflate(R.layout.blocklist_message_row, null, true);
			TextView txtTitle = (TextView) rowView.findViewById(R.id.textView1);
			TextView txtDesc = (TextView) rowView.findViewById(R.id.textView2);
			final CheckBox chk = (CheckBox)rowView.findViewById(R.id.checkBox1);
			
			// The row's state comes from indexCheckBox, so checked rows stay checked after
			// scrolling off and back.
			if (indexCheckBox[position]==0){
				chk.setChecked(false);	
				rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
				txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
				txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
			}else{
				chk.setChecked(true);			
				rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
				txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
				txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
			}
			// Attached after the setChecked above, so setting the initial state does not fire it.
			// This listener is the only place a row's indexCheckBox slot changes.
			chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
					if(isChecked){
						indexCheckBox[position]=1;
						rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));	
						txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
						txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
					}else{
						indexCheckBox[position]=0;
						rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
						txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
						txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
					}					
				}
			});
			// Tapping the title toggles the checkbox, which fires the listener above to update
			// indexCheckBox; the colour changes here repeat that listener's.
			txtTitle.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					if(chk.isChecked()){
						chk.setChecked(false);
						rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
						txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
						txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
					}else{
						chk.setChecked(true);			
						rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));	
						txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
						txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
					}
				}
			});
			// Gives the description text the same toggle as the title.
			txtDesc.setOnClickListener(new View.OnClickListener() {			
				
				@Override
				public void onClick(View arg0) {
					if(chk.isChecked()){
						chk.setChecked(false);
						rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
						txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
						txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
					}else{
						chk.setChecked(true);			
						rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));	
						txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
						txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
					}
				}
			});			
			
			try{
				// If getContactName returned null, this call throws and the catch shows the raw
				// address, leaving the description unset.
				nameCol[position].split(",");						
				txtDesc.setText(descCol[position]);
				// "Unknown" is what getContactName returns when no contact matches.
				if(nameCol[position].equalsIgnoreCase("Unknown"))
					txtTitle.setText(numberId[position]);
				else
					txtTitle.setText(nameCol[position]);
			}catch(Exception e){
				txtTitle.setText(numberId[position]);				
			}		
			return rowView;
		}
	}
	/**
	 * Whitelist lookup with the same eight-digit reduction and matching as ShowCallList, against
	 * the numberWhiteList keys counted by WhiteListLenght; sets flagw. Spaces are removed from
	 * saved numbers before comparing.
	 */
	private void WhiteCallList(String incomingnumber){
		String num="";
		try{
			// Collect up to the last eight digits for a suffix match
			long temp=Long.valueOf(incomingnumber.toString());
			if(temp>0){
				double x= temp%10;
				int x1=(int)(temp-(temp-x));
				 String s = String.valueOf(x1);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){				
				double x= temp%10;
				int x2=(int)(temp-(temp-x));
				 String s = String.valueOf(x2);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){
				double x= temp%10;
				int x3=(int)(temp-(temp-x));
				 String s = String.valueOf(x3);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){
				double x= temp%10;
				int x4=(int)(temp-(temp-x));
				 String s = String.valueOf(x4);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){
				double x= temp%10;
				int x5=(int)(temp-(temp-x));
				 String s = String.valueOf(x5);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){
				double x= temp%10;
				int x6=(int)(temp-(temp-x));
				 String s = String.valueOf(x6);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){
				double x= temp%10;
				int x7=(int)(temp-(temp-x));
				 String s = String.valueOf(x7);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
			if(temp>0){
				double x= temp%10;
				int x8=(int)(temp-(temp-x));
				 String s = String.valueOf(x8);
				num=s+num;
				temp = (long) ((temp-x)/10);
			}
		}catch(Exception e){
			num=incomingnumber;	
		}
		
		int index = prefs.getInt("WhiteListLenght", 0);
		for(int i=0;i<index;i++){
			String number = prefs.getString("numberWhiteList" + i, "").replaceAll(" ", "").toString();
			// a short number (under seven digits) has to be the whole saved number
			if(num.length() < 7 ? number.equals(num) : number.contains(num)){
				flagw=true;
				
			}
			
		}	
	}	
	/**
	 * Sorting by date DESC means the first row met for each address is that sender's most recent
	 * message.
	 */
	@SuppressWarnings("deprecation")
	private void getCallDetails() {
		String smsnumberdone="";
		Uri uri = Uri.parse("content://sms/inbox");		
		Cursor c = getContentResolver().query(uri, null, null ,null, "date DESC");
		startManagingCursor(c);
		
		nameColl=new String[c.getCount()];
		descColl=new String[c.getCount()];
		numberIdl=new String[c.getCount()];
		indexCheckBoxl=new int[c.getCount()];
       
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
            	// Rows are written at slot index, not i, and index advances only for a new
            	// address. A repeated address's row lands in the next free slot and is either
            	// overwritten by the next new sender or dropped by the trim, so each kept slot
            	// holds one sender's newest message.
            	indexCheckBoxl[index]=0;
               	          
                nameColl[index]=getContactName(getApplicationContext(),c.getString(c.getColumnIndexOrThrow("address")));
                descColl[index]=c.getString(c.getColumnIndexOrThrow("body")).toString();
                numberIdl[index]=c.getString(c.getColumnIndexOrThrow("address")).toString();
                   
                // smsnumberdone is a comma-joined list such as ",123,456". Searching the list plus
                // a trailing comma for ",addr," matches whole addresses only: a third "123" finds
                // ",123," in ",123,456," and is skipped, while "12" would not match.
                if (!(smsnumberdone+",").contains(","+c.getString(c.getColumnIndexOrThrow("address")).toString()+","))
                {
                	smsnumberdone=smsnumberdone+","+c.getString(c.getColumnIndexOrThrow("address")).toString();
                	index=index+1;
                }
                
                c.moveToNext();
            }
        }
        stopManagingCursor(c);
        c.close();
        // Trimmed to one slot per distinct sender; an empty inbox gives zero-length arrays and an
        // empty list.
        nameCol=new String[index];
        descCol=new String[index];
        numberId=new String[index];
        indexCheckBox=new int[index];
        
        for(int j=0;j<index;j++)
		{
        	nameCol[j]=nameColl[j];
        	descCol[j]=descColl[j];
	        numberId[j]=numberIdl[j];
	        indexCheckBox[j]=indexCheckBoxl[j];        	
		}
        CustomList adapter = new CustomList(white_MessageList.this, nameCol, numberId);
        list = (ListView)findViewById(R.id.listView1);
		list.setAdapter(adapter);
    }  
	/**
	 * Looks up the address through the contacts PhoneLookup filter and returns the first match's
	 * display name. It returns "Unknown" when nothing matches and null when the query returns no
	 * cursor.
	 */
	public String getContactName(Context context, String phoneNumber) {
		String contactName = null;
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

		if (cursor != null) {
			contactName = "Unknown";
			if (cursor.moveToFirst()) {
				contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return contactName;
	}
}
