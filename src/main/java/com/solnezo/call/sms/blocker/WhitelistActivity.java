/*
 * Keeps a whitelist of phone numbers with optional notes in the default SharedPreferences, stored
 * as a count plus numbered key pairs, and shows it in a list. The plus button shows an
 * interstitial ad when one is loaded and opens the add-options dialog once it closes, or opens the
 * dialog at once otherwise. Choices either start one of three other activities through MyTask or
 * take a typed number. Adding appends at the current count, deleting shifts later entries down one
 * slot, and both end in ShowWhiteList, which also runs on every resume.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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

public class WhitelistActivity extends Activity {
	
	Button btn_back, btn_plus;
	ListView list;
	SharedPreferences prefs;
	private InterstitialAd interst_adv;
	SharedPreferences.Editor editor;
	/**
	 * Scratch holder for the stored entry count, overwritten by each of the add, show and delete
	 * methods before use.
	 */
	int index=0;
	/**
	 * Parallel arrays rebuilt by ShowWhiteList: slot i of nameCol holds the note and slot i of
	 * numberId the number of the same entry.
	 */
	String[] nameCol,numberId;
	/**
	 * Set by the option dialog and read later by MyTask when it runs, so it must be assigned
	 * before execute().
	 */
	Intent pickerIntent;
	ProgressDialog pDialog;
	AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.whitelist_activity);
		
		interst_adv = new InterstitialAd(this);
		interst_adv.setAdUnitId(getResources().getString(R.string.inters_adid));
		// The first interstitial is requested here so it may be loaded by the first plus tap.
		requestNewInterstitial();
		
		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_plus = (Button)findViewById(R.id.btn_plus);
		
		btn_back.setOnClickListener(new OnClickListener() {					
			public void onClick(View v) {
				finish();
			}
		});
							
		btn_plus.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					// With no loaded ad the dialog opens directly; with one, the dialog waits for
					// the ad listener below to fire on close.
					if(interst_adv.isLoaded() && interst_adv != null)
						interst_adv.show();
					else
						OptionDialog();
					
					// Replaced on every tap; after the ad closes it requests the next ad and then
					// opens the dialog, so each shown ad is followed by the choices.
					interst_adv.setAdListener(new AdListener() {
				          @Override
				          public void onAdClosed() {
				              requestNewInterstitial();				              
				              OptionDialog();
				          }
					});
				}
				
				private void OptionDialog() {
					// The position of each array item must match the which values 0 to 3 handled
					// below.
					final CharSequence[] items= getResources().getStringArray(R.array.selct_from_array);	
					
					AlertDialog.Builder dialogBuilder= new AlertDialog.Builder(WhitelistActivity.this);
					dialogBuilder.setTitle(R.string.addto_whitelst);
					dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Written for every choice, including manual entry, before anything
							// else runs.
							editor = prefs.edit();
							editor.putString("ListType", "WhiteList");
							editor.apply();

							if(which==0)
							{
								pickerIntent= new Intent(WhitelistActivity.this, Whitelist_callLog.class);
								pDialog = new ProgressDialog(WhitelistActivity.this);
								pDialog.setMessage(getResources().getString(R.string.loading));			
								// MyTask shows this progress dialog, starts pickerIntent and
								// dismisses it afterwards.
								new MyTask(pDialog).execute();
							}
							else if(which==1)
							{
								pickerIntent= new Intent(WhitelistActivity.this, white_ContactList.class);
								pDialog = new ProgressDialog(WhitelistActivity.this);
								pDialog.setMessage(getResources().getString(R.string.loading));			
								new MyTask(pDialog).execute();
								
							}else if(which==2)
							{
								pickerIntent= new Intent(WhitelistActivity.this, white_MessageList.class);
								pDialog = new ProgressDialog(WhitelistActivity.this);
								pDialog.setMessage(getResources().getString(R.string.loading));			
								new MyTask(pDialog).execute();
							}else if(which==3){
								funAllowManually();							
							}
				}
				private void funAllowManually() {
					AlertDialog.Builder alert = new AlertDialog.Builder(WhitelistActivity.this);
					final LinearLayout lila1= new LinearLayout(WhitelistActivity.this);
					lila1.setOrientation(LinearLayout.VERTICAL);
					alert.setTitle(R.string.addto_whitelst);
					final EditText inputNum = new EditText(WhitelistActivity.this);
					final EditText inputNote = new EditText(WhitelistActivity.this);
					inputNum.setHint("Number (Required)");
					inputNote.setHint("Note (Optional)");
					lila1.addView(inputNum);
					lila1.addView(inputNote);			
					alert.setView(lila1);
		
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					  // A number that is empty or only whitespace is silently dropped; the note
					  // may be empty, and the number is stored untrimmed.
					  if(inputNum.getText().toString().trim().length() > 0)
					  funAddToWhiteList(inputNote.getText().toString(),inputNum.getText().toString());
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
	
	ShowWhiteList();
}

private void requestNewInterstitial()
{
	AdRequest adRequest = new AdRequest.Builder().build();
	interst_adv.loadAd(adRequest);
}


/**
 * Wraps starting the chosen activity with a progress dialog shown before and dismissed after.
 */
public class MyTask extends AsyncTask<Void, Void, Void>
{	ProgressDialog progress;
	
    
    public MyTask (ProgressDialog progress )
    { this.progress = progress; }

  
    public void onPreExecute()
    { progress.show();
    }
    @Override
    public Void doInBackground(Void... unused)
    {	
    	// Runs on the task's worker thread and uses whatever pickerIntent holds at that moment.
    	startActivity(pickerIntent);

		return null;
    }
   
    public void onPostExecute(Void unused)
    { progress.dismiss();	
    
    }
}

	
/**
 * The base adapter is sized from nameCol, so numberId must be at least as long.
 */
public class CustomList extends ArrayAdapter<String>  {

	  private final Activity context;
	  private final String[] nameCol;
	  private final String[] numberId;

	  public CustomList(Activity context, String[] nameCol, String[] numberId){
	    super(context, R.layout.whitelist_activity_row,nameCol);
		this.context = context;
	    this.nameCol = nameCol;
	    this.numberId = numberId;
	    
	  }

	  @Override
	  public View getView(int position, View view, ViewGroup parent) {
	    LayoutInflater inflater = context.getLayoutInflater();
	    // A new row is inflated for every position; the recycled view passed in is not reused.
	    View rowView= inflater.inflate(R.layout.whitelist_activity_row, null, true);
	    TextView txtTitle = (TextView) rowView.findViewById(R.id.textView1);
	    TextView txtDesc = (TextView) rowView.findViewById(R.id.textView2);
	
	    // The note is the title line and the number the second line.
	    txtTitle.setText(nameCol[position]);
	    txtDesc.setText(numberId[position]);
	    return rowView;
	  }
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// Rebuilds the list on each return, so entries written to the preferences elsewhere appear
		// here.
		ShowWhiteList();
	}
	
	private void funAddToWhiteList(String note,String number)
	{
		// Example: with a stored count of 2, index becomes 3 and the new pair goes under
		// WhiteList2 and numberWhiteList2. The key name must match exactly in all three methods.
		index = prefs.getInt("WhiteListLenght", 0) +1;
		
		editor = prefs.edit();
		editor.putInt("WhiteListLenght", index);
		editor.putString(("WhiteList"+(index-1)), note);//key value
		editor.putString(("numberWhiteList"+(index-1)), number);//key value
		editor.apply();

		ShowWhiteList();
		
	}
	
	private void ShowWhiteList()
	{
		index = prefs.getInt("WhiteListLenght", 0);		
		// Missing keys read back as empty strings, so the arrays always hold exactly count
		// entries.
		nameCol = new String[index];		
		numberId=new String[index];		
		for(int i=0;i<index;i++)
		{
			nameCol[i]=prefs.getString(("WhiteList"+i),"");	
			numberId[i]=prefs.getString(("numberWhiteList"+i),"");
		}	
		final CustomList adapter = new CustomList(WhitelistActivity.this, nameCol, numberId);
		// A new adapter and new listeners replace the old ones on every call.
		list=(ListView)findViewById(R.id.listView1);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
			}
		});
		
		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				deleteDialog(position);
				 // Returning false leaves the long press unconsumed; the plain click listener
				 // above does nothing.
				 return false;
				
			}

			private void deleteDialog(final int position) {
				new AlertDialog.Builder(WhitelistActivity.this)
				
				.setTitle(R.string.app_name)
				.setMessage(R.string.del_confrm_msg)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {			
					deleteSharePref(position);
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				    // do nothing
				}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
		}
		});
	}
	
	/**
	 * Closes the gap by copying each later entry one slot down, then lowers the count. Example:
	 * count 3, delete position 0: slot 0 takes slot 1, slot 1 takes slot 2, count becomes 2; the
	 * old slot 2 keys stay but lie beyond the count until the next add overwrites them.
	 */
	private void deleteSharePref(int position) {
		//Loop through array starting at position of del value until the 2nd to last
		
			index = prefs.getInt("WhiteListLenght", 0);
			
			// Deleting the last entry runs no iterations and only lowers the count.
			for(int i= position; i< (index -1); i++){
				editor = prefs.edit();
				//set index value to the one after
				editor.putString(("WhiteList"+i), prefs.getString(("WhiteList"+(i+1)),""));
				editor.putString(("numberWhiteList"+i), prefs.getString(("numberWhiteList"+(i+1)),""));
				editor.apply();
			}
			editor = prefs.edit();
			// The position comes from a visible row, so the count read here is at least 1.
			editor.putInt("WhiteListLenght", index -1);
			editor.apply();        		
		
		ShowWhiteList();
	}
	

}
