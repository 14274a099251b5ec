/*
 * Lists each distinct sender from the SMS inbox, newest message first, lets the user tick senders,
 * and appends the ticked numbers to a blacklist kept in the default SharedPreferences. onCreate
 * has getCallDetails fill parallel name, body, number and tick arrays, which CustomList renders
 * and whose tick array it updates as rows are toggled. Add runs funAddToBlackList, which calls
 * WhiteCallList and ShowCallList for every ticked row; these set the shared flagw and flagb fields
 * when the number already matches a whitelist or blacklist entry. The blacklist is stored as a
 * count under BlackListLenght plus indexed BlackList and numberBlackList keys.
 */
package com.solnezo.call.sms.blocker;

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

public class Block_msgList extends Activity{
	ListView list;
	/**
	 * nameCol, descCol, numberId and indexCheckBox are parallel arrays with one slot per distinct
	 * sender; indexCheckBox holds 1 for a ticked row and 0 otherwise.
	 */
	String[] nameCol;
	String[] descCol;
	String[] numberId;
	Button btnAdd,btnBack;
	/**
	 * Scratch arrays sized to every inbox message; only the first index slots are copied into the
	 * trimmed arrays above.
	 */
	String[] nameColl;
	String[] descColl;
	String[] numberIdl;
	int[] indexCheckBox;
	int[] indexCheckBoxl;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Shared counter: getCallDetails uses it as the next free sender slot and needs it at 0 on
	 * entry, while funAddToBlackList later reuses it for the new blacklist count.
	 */
	int index = 0;
	/**
	 * Set to true by WhiteCallList and ShowCallList on a match and never cleared there, so the
	 * caller must reset them before each number.
	 */
	boolean flagw = false;
	boolean flagb = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The layout must be set before getCallDetails, which looks up listView1 and attaches its
		// own adapter; the adapter built below replaces it over the same arrays.
		setContentView(R.layout.blocklist_message);
		getCallDetails();
		CustomList adapter = new CustomList(Block_msgList.this, nameCol, numberId);
		list=(ListView)findViewById(R.id.listView1);
		btnAdd=(Button)findViewById(R.id.btn_add);
		btnBack=(Button)findViewById(R.id.button1);
		Button btnCancel=(Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Block_msgList.this, BlacklistActivity.class));
				finish();
			}
		});

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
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
				startActivity(new Intent(Block_msgList.this,BlacklistActivity.class));
				finish();
			}
		});
	}
	/**
	 * Walks the ticked rows, removing spaces and plus signs from each number, and saves a number
	 * only if it matches neither list; a blacklist hit is checked first and wins over a whitelist
	 * hit. With nothing ticked it does nothing and the screen stays open.
	 */
	private void funAddToBlackList() {
		boolean added = false, alerted = false;
		for(int i=0;i<indexCheckBox.length;i++)
		{
			if(indexCheckBox[i]==1)
			{
				// Flags must be cleared for each number, since the lookups only ever set them.
				flagb = flagw = false;
				WhiteCallList(numberId[i].toString().replaceAll(" ", "").toString().replace("+", ""));
				ShowCallList(numberId[i].toString().replaceAll(" ", "").toString().replace("+", ""));
				if(flagb == true)
				{
					alerted = true;
					// Each duplicate shows its own alert, so several ticked duplicates open
					// several dialogs, and Cancel on any of them closes the activity.
					new AlertDialog.Builder(this)
					.setTitle(R.string.app_title)
					.setMessage(R.string.exists_blacklist)
					.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) 
										{
											finish();
										} 
									}).setIcon(android.R.drawable.ic_dialog_alert).show();
				}
				else if(flagw)
				{
					alerted = true;
					new AlertDialog.Builder(this)
					.setTitle(R.string.app_title)
					.setMessage(R.string.exists_whitelist)
					.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) 
										{
											finish();
										} 
									}).setIcon(android.R.drawable.ic_dialog_alert).show();
				}
				else
				{
					// The stored name is the text before the first hyphen, so Anna-Work becomes
					// Anna; a name without a hyphen is kept whole.
					String[] parts=nameCol[i].split("-");
					// Example: with a stored count of 3 the count becomes 4 and the entry goes to
					// slot 3. apply updates the in-memory preferences at once, so the next ticked
					// row reads the new count.
					index =prefs.getInt("BlackListLenght", 0)+1;
					editor = prefs.edit();
					editor.putInt("BlackListLenght", index);
					editor.putString("BlackList"+(index-1), parts[0]);
					editor.putString("numberBlackList"+(index-1), numberId[i].toString().replaceAll(" ", "").toString().replace("+", ""));
					editor.apply();
					added = true;
				}
			}
		}
		// an alert's Cancel closes the picker
		if(added && !alerted)
		{
			finish();
		}
	}
	/**
	 * Reduces the number to its last digits and sets flagb if any saved blacklist number matches,
	 * scanning every entry without stopping early.
	 */
	private void ShowCallList(String incomingnumber)
	{
		String num = "";
		try
		{
			// Collect up to the last eight digits of the number for matching
			long temp=Long.valueOf(incomingnumber.toString());
			// Each step takes temp modulo 10 as the last digit, prepends it and drops it by
			// dividing by ten; stopping once temp reaches 0 lets shorter numbers keep all their
			// digits. Example: 919876543210 gives 76543210, while 0123 parses as 123 and loses its
			// leading zero.
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}	
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}	
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}
		}
		catch(Exception ex){num=incomingnumber;}	
		// A number that does not parse as a long, such as a sender name with letters, is matched
		// as the whole string.
		int length = prefs.getInt("BlackListLenght", 0);
		for (int i=0;i<length;i++)
		{
			// Example: 76543210 matches a saved 919876543210, while a short code 12345 matches
			// only a saved 12345, not 9912345.
			String number = prefs.getString("numberBlackList"+i, "");
			// a short number (under seven digits) has to be the whole saved number
			if(num.length() < 7 ? number.equals(num) : number.contains(num))
			{
				flagb = true;
			}
		}
	}
	/**
	 * Same digit reduction and matching as ShowCallList, but against the WhiteListLenght and
	 * numberWhiteList entries, setting flagw.
	 */
	private void WhiteCallList(String incomingnumber)
	{
		String num = "";
		try
		{
			// Collect up to the last eight digits of the number for matching
			long temp=Long.valueOf(incomingnumber.toString());
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}	
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}	
			if(temp>0){double x=temp%10;int x1=(int)(temp-(temp-x));num=String.valueOf(x1)+num;temp=(long)((temp-x)/10);}
		}
		catch(Exception ex){num=incomingnumber;}
		int length = prefs.getInt("WhiteListLenght", 0);
		for (int i=0;i<length;i++)
		{
			// Saved whitelist numbers have spaces removed before comparison; blacklist numbers
			// already have them removed when this class saves them.
			String number = prefs.getString("numberWhiteList"+i, "").replaceAll(" ", "").toString();
			// a short number (under seven digits) has to be the whole saved number
			if(num.length() < 7 ? number.equals(num) : number.contains(num))
			{
				flagw = true;
			}
		}
	}
	/**
	 * Reads the SMS inbox newest first and keeps one row per sender holding its name, number and
	 * newest message body.
	 */
	private void getCallDetails() {
		Uri uri = Uri.parse("content://sms/inbox");
		Cursor c = getContentResolver().query(uri, null, null, null, "date DESC");
		startManagingCursor(c);
		String smsnumberdone = "";
		nameColl = new String[c.getCount()];
		descColl = new String[c.getCount()];
		numberIdl = new String[c.getCount()];
		indexCheckBoxl = new int[c.getCount()];
		if (c.moveToFirst()) {
			// One row per sender: the slot only advances for an address not seen before
			for (int i = 0; i < c.getCount(); i++) {
				// A row whose address was already seen writes into the next free slot without
				// advancing, so the next new sender overwrites it or the final copy drops it.
				// Example: messages from A, B, A, C leave slots A, B, C, each with that sender's
				// newest body.
				indexCheckBoxl[index] = 0;
				nameColl[index] = getContactName(getApplicationContext(), c.getString(c.getColumnIndexOrThrow("address")));
				descColl[index] = c.getString(c.getColumnIndexOrThrow("body")).toString();
				numberIdl[index] = c.getString(c.getColumnIndexOrThrow("address")).toString();
				// The seen list is comma-joined with a leading comma; adding a trailing comma and
				// searching for the address wrapped in commas matches whole entries only, so 23 is
				// not found in ,123,.
				if(!(smsnumberdone+",").contains(","+c.getString(c.getColumnIndexOrThrow("address")).toString()+","))
				{
					smsnumberdone = smsnumberdone+","+c.getString(c.getColumnIndexOrThrow("address")).toString();
					index++;
				}
				c.moveToNext();
			}
		}
		stopManagingCursor(c);
		c.close();
		// Copies the first index slots into exactly sized arrays that the adapter and
		// funAddToBlackList index by row position.
		nameCol = new String[index];
		descCol = new String[index];
		numberId = new String[index];
		indexCheckBox = new int[index];
		for (int j=0;j < index;j++)
		{
			nameCol[j] = nameColl[j];
			descCol[j] = descColl[j];
			numberId[j] = numberIdl[j];
			indexCheckBox[j] = indexCheckBoxl[j];
		}
		CustomList adapter = new CustomList(Block_msgList.this, nameCol, numberId);
		list=(ListView)findViewById(R.id.listView1);
		list.setAdapter(adapter);
	}
	/**
	 * Looks the number up in contacts and returns the first display name, Unknown when nothing
	 * matches, or null when the query returns no cursor.
	 */
	public String getContactName(final Context context, final String phoneNumber)
	{
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
		if (cursor == null) {return null;}
		String contactName = "Unknown";if(cursor.moveToFirst()){contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));}
		if(cursor != null&& !cursor.isClosed()){cursor.close();}
		return contactName;
	}
	/**
	 * Adapter over the sender names whose rows show a name or number, the message body and a tick
	 * box; tick state lives in the outer indexCheckBox so it survives rows being rebuilt.
	 */
	public class CustomList extends ArrayAdapter<String>{
		private final Activity context;
		private final String[] nameCol;
		private final String[] numberId;
		public CustomList(Activity context,
				String[] nameCol, String[] numberId) {
			super(context, R.layout.blocklist_message_row, nameCol);
			this.context=context;
			this.nameCol=nameCol;
			this.numberId=numberId;
		}
		@Override
		public View getView(final int position,final View view,final ViewGroup parent) {
			LayoutInflater inflater=context.getLayoutInflater();
			final View rowView=inflater.inflate(R.layout.blocklist_message_row, null,true);
			final TextView txtTitle = (TextView) rowView.findViewById(R.id.textView1);
			final TextView txtDesc = (TextView) rowView.findViewById(R.id.textView2);
			final CheckBox chk=(CheckBox) rowView.findViewById(R.id.checkBox1);
			// The tick is restored from indexCheckBox before the change listener is attached
			// below, so restoring it does not run that listener.
			if(indexCheckBox[position] == 0)
			{
				chk.setChecked(false);
				
				rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
				txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
				txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
			}
			else
			{
				chk.setChecked(true);
				
				rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
				txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
				txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
			}
			// Records the tick in indexCheckBox, which funAddToBlackList reads, and switches the
			// row between highlighted and plain colours.
			chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						indexCheckBox[position] = 1;
						rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
						txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
						txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
					} else {
						indexCheckBox[position] = 0;
						rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
						txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
						txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
					}					
				}
			});
			// Tapping the name or body toggles the box; setChecked runs the listener above, which
			// records the state and sets the same colours as here.
			txtTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(chk.isChecked())
					{
						chk.setChecked(false);
						rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
						txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
						txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
					}
					else
					{
						chk.setChecked(true);
						rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
						txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
						txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
					}
				}
			});
			txtDesc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(chk.isChecked())
					{
						chk.setChecked(false);
						rowView.setBackgroundColor(getResources().getColor(R.color.colr_white));
						txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
						txtDesc.setTextColor(getResources().getColor(R.color.colr_black));
					}
					else
					{
						chk.setChecked(true);
						rowView.setBackgroundColor(getResources().getColor(R.color.colr_hint));
						txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
						txtDesc.setTextColor(getResources().getColor(R.color.colr_white));
					}
				}
			});
			// A null name, returned when the contact lookup had no cursor, makes the first
			// statement throw, and the catch then shows the number as the title.
			try{
				nameCol[position].split(",");
				txtDesc.setText(descCol[position]);
				// Unknown in any letter case means no contact was found, so the raw number is
				// shown instead.
				if(nameCol[position].equalsIgnoreCase("Unknown"))
					txtTitle.setText(numberId[position]);
				else
					txtTitle.setText(nameCol[position]);
			}catch(Exception e)
			{
				txtTitle.setText(numberId[position]);
			}
			return rowView;
		}
	}
}
