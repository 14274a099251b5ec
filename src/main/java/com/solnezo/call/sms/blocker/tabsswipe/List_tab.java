/*
 * Shows a three-row menu under a banner ad: the blacklist count, the whitelist count and the
 * blocking mode, all read from default shared preferences. Tapping either of the first two rows
 * stores ListType and opens the matching list activity. The third row opens a single-choice dialog
 * that saves ListOption. onResume rebuilds the rows, so counts changed in those activities appear
 * on return. strOption carries the dialog's current choice between its listeners and serves as the
 * fallback subtitle of the mode row.
 */
package com.solnezo.call.sms.blocker.tabsswipe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solnezo.call.and.sms.blocker.R;
import com.solnezo.call.sms.blocker.BlacklistActivity;
import com.solnezo.call.sms.blocker.WhitelistActivity;

public class List_tab  extends Fragment {
	String[] itemz ;
	
	ListView list;
	
	SharedPreferences.Editor editor ;
	
	SharedPreferences prefs ;
	
	/**
	 * Kept as a field so the button listeners can dismiss it; it is assigned before show, so it is
	 * set by the time any button is pressed.
	 */
	AlertDialog levelDialog = null;
	
	AdView adView;
	
	/**
	 * Set from the saved mode when the dialog opens and on each tap on a choice; the positive
	 * button saves whatever it holds.
	 */
	private String strOption="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		 View rootView = inflater.inflate(R.layout.list_tab, container, false);
		
		 //Find the banner add
	        adView =(AdView)rootView.findViewById(R.id.adView);
	        AdRequest adRequest = new AdRequest.Builder().build();
	       
	    	adView.loadAd(adRequest);
	    	
	    	
	    	prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
		 	// Row order matters, because the click handler and the adapter treat index 2 as the
		 	// blocking-mode row. With 3 blacklist entries the first row reads "Blacklist (3)".
		 	itemz = new String[]{"Blacklist (" + prefs.getInt("BlackListLenght", 0)+")" 
				 , "Whitelist (" + prefs.getInt("WhiteListLenght", 0)+")" 
				 ,"Blocking mode" };
		 	
		 	// Same shared firstStart key as in Call_tab; only the first fragment created on a
		 	// fresh install writes the default.
		 	boolean firstStart = prefs.getBoolean("firstStart", true);
			  if(firstStart){
			   // first launch: set the default blocking mode
				  editor = prefs.edit();
				  editor.putString("ListOption", "Block all from blacklist");
				  editor.apply();
				  SharedPreferences.Editor editor = prefs.edit();
			    editor.putBoolean("firstStart", false);
			    editor.commit();
			  }
	    	
	    	list = (ListView) rootView.findViewById(R.id.listView1);
			
			 
			 CustomAdapter cus = new CustomAdapter(getActivity(), itemz);
			 list.setAdapter(cus);
			 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
							 int position, long id) {
					
					if(position ==0){
						editor = prefs.edit();
						// apply updates the in-memory preferences at once and writes to disk
						// later, so the value is readable as soon as the activity starts.
						editor.putString("ListType", "BlackList");
						editor.apply();

						
						startActivity(new Intent(getActivity(), BlacklistActivity.class));
						
						
					}else if(position ==1){
						editor = prefs.edit();
						editor.putString("ListType", "WhiteList");
						editor.apply();
						
						startActivity(new Intent(getActivity(), WhitelistActivity.class));
					}else if(position ==2){
						AlertDialogBlockingMode();
					}
					
					
					}
				});
			 
			
		 return rootView ;
		
	}
	
	private void AlertDialogBlockingMode(){
		// -1 means no preselected choice. It stays -1 when the saved mode is empty or matches none
		// of the cases, and strOption then keeps its previous value, which is initially empty.
		int selectedItem = -1;
		
	
		
		String savedOption = prefs.getString("ListOption", "");
		
		switch(savedOption){
			case "Accept all" : 
				selectedItem =0;
				strOption = "Accept all";
				break;
				
			case "Block all from blacklist" :
				selectedItem =1;
				strOption = "Block all from blacklist";
				break;
				
			case "Accept only from whitelist" : 
				selectedItem =2;
				strOption = "Accept only from whitelist";
				break;
				
			case "Accept only from whitelist and contacts" :
				selectedItem =3;
				strOption = "Accept only from whitelist and contacts";
				break;
		
		}
		
		      // The labels are padded with spaces, but the saved strings are unpadded and mapped
		      // by index in the listener below, so this order must match both switches.
		      final CharSequence[] items = {" Accept all "," Block all from blacklist "
		    		  ," Accept only from whitelist "
		    		  ," Accept only from whitelist and contacts "};
		        
		      
		      AlertDialog.Builder builder = new AlertDialog.Builder(
		    		  getActivity());
		     builder.setTitle("Blocking mode");
		     // A tap only updates strOption; nothing is saved until the positive button is
		     // pressed.
		     builder.setSingleChoiceItems(items,selectedItem, new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int item) {
		    	    	switch(item){
		    	    	case 0 :
		    	    			strOption = "Accept all";
		    	    			break;
		    	    	case 1 :
		    	    			strOption = "Block all from blacklist";
		    	    			break;
		    	    	case 2 :
		    	    			strOption = "Accept only from whitelist";
		    	    			break;
		    	    	case 3 :
		    	    			strOption = "Accept only from whitelist and contacts";
		    	    			break;
		    	    	}
		    	    	
		    	    }
		    	});
		        
		        
		        builder.setPositiveButton("Add",
		        		new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							
									// For example, tapping index 2 and then Add stores "Accept
									// only from whitelist", and the rebuilt adapter shows it as
									// the subtitle of row 2.
									editor = prefs.edit();
									editor.putString("ListOption", strOption);
									editor.apply();
									
							     	levelDialog.dismiss();
							     	
									itemz = new String[]{"Blacklist(" + prefs.getInt("BlackListLenght", 0)+")" 
											 , "Whitelist(" + prefs.getInt("WhiteListLenght", 0)+")" 
											 ,"Blocking mode" };
									
									 CustomAdapter cus = new CustomAdapter(getActivity(), itemz);
									 // Only the adapter is replaced, so the click listener set
									 // earlier stays in place.
									 list.setAdapter(cus);
								 										     	
							}

		        			
		        });
		        
		        builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Cancel leaves ListOption unchanged. strOption keeps the tapped
								// choice until the dialog reopens and resets it from a recognised
								// saved mode.
								levelDialog.dismiss();
								
							}
						});
		        
		        levelDialog = builder.create();
				levelDialog.show();
	}

	//-----On Resume----------
			@Override
			public void onResume()
			{
				super.onResume();
				
				// Counts are re-read here because they can change while the list activities are
				// open.
				prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
			 itemz = new String[]{"Blacklist (" + prefs.getInt("BlackListLenght", 0)+")" 
					 , "Whitelist (" + prefs.getInt("WhiteListLenght", 0)+")" 
					 ,"Blocking mode" };
			

					 CustomAdapter cus = new CustomAdapter(getActivity(), itemz);
					 list.setAdapter(cus);
					 // Repeats the listener set in onCreateView, with the same index-to-action
					 // mapping.
					 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, final View view,
									 int position, long id) {
							
							if(position ==0){
								
								editor = prefs.edit();
								editor.putString("ListType", "BlackList");
								editor.apply();
								
								startActivity(new Intent(getActivity(), BlacklistActivity.class));
								
								
							}else if(position ==1){
								
								editor = prefs.edit();
								editor.putString("ListType", "WhiteList");
								editor.apply();
								
								startActivity(new Intent(getActivity(), WhitelistActivity.class));
								
							}else if(position ==2){
								AlertDialogBlockingMode();
							}
							
							}
						});
			}
		
		//----------Custom Adapter-------------
		public class CustomAdapter extends BaseAdapter{
			
			LayoutInflater mInflater ;
			String items[];
			
			public CustomAdapter(Context c, String[] t){
				mInflater = LayoutInflater.from(c); 
				items = t;
			}
			
			@Override
			public int getCount() {
				
				return items.length;
			}

			@Override
			public Object getItem(int position) {
				
				// Returns the position, not the row text.
				return position;
			}

			@Override
			public long getItemId(int position) {
				
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				ViewHolder holder;
				// A row is inflated and its views are cached in a tag only when there is no
				// recycled view to reuse.
				if(convertView== null)
				{
					convertView = mInflater.inflate(
							R.layout.list_tab_custom, parent, false);
					holder = new ViewHolder();
					holder.tv = (TextView) convertView
							.findViewById(R.id.textView1);
					holder.tvSub =(TextView)convertView
							.findViewById(R.id.textView2);
					holder.iv = (ImageView)convertView
							.findViewById(R.id.imageView1);
					convertView.setTag(holder);
					
				}else
				{
					holder = (ViewHolder)convertView.getTag();
				}
				
				
				holder.tv.setText(items[position]);
				
				// Only row 2 has a subtitle: the saved mode, or strOption when none is saved.
				// Other rows clear it because a recycled view may still hold the mode text.
				if(position ==2)
				holder.tvSub.setText(prefs.getString("ListOption", strOption)); 
				else
					holder.tvSub.setText("");
				
				return convertView;
			}
			class ViewHolder{
				TextView tv ;
				ImageView iv;
				TextView tvSub;
				
			}
			
		}
}
