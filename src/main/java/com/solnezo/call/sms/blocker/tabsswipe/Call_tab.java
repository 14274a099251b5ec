/*
 * Shows a log of calls kept in default shared preferences as a list under a banner ad, with each
 * row giving the entry text, type, time and date. onCreateView inflates the layout, seeds the
 * default blocking mode on first start, fills the list through ShowCallList and registers a
 * receiver for phone-state broadcasts that reloads the list. onDestroyView unregisters that
 * receiver. The four parallel arrays are fields that the adapter reads when it binds a row, so
 * ShowCallList replaces all four together before it sets a new adapter.
 */
package com.solnezo.call.sms.blocker.tabsswipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solnezo.call.and.sms.blocker.R;

public class Call_tab  extends Fragment {
	String[] itemz ;
	
	ListView list;
	
	AdView adView ;
	
	TextView tv ;
	
	TextView txt ;
	
	SharedPreferences.Editor editor ;
	
	String[] time ;
	
	String [] Date ;
	
	String [] Type ;
	
	SharedPreferences prefs ;
	
	Handler handlerTimer = new Handler();
	
	 /**
	  * Created with the fragment and registered in onCreateView; the same instance has to be
	  * passed to unregisterReceiver later.
	  */
	 UserDefinedBroadcastReceiver broadCastReceiver = new UserDefinedBroadcastReceiver();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		 View rootView = inflater.inflate(R.layout.call_tab, container, false);
		 
		 itemz = getActivity().getResources().getStringArray(R.array.calltab_fragment);
		
		 //Find the banner add
	        adView =(AdView)rootView.findViewById(R.id.adView);
	        AdRequest adRequest = new AdRequest.Builder().build();
	       
	    	adView.loadAd(adRequest);
	    
	 
		 tv = (TextView) rootView.findViewById(R.id.textView1);
		 
		 txt = (TextView) rootView.findViewById(R.id.txt);
		 
		 list = (ListView) rootView.findViewById(R.id.listView1);
		
		
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		
		
		// The firstStart key is shared with List_tab, so whichever fragment is created first
		// writes the default mode and the other skips this block.
		boolean firstStart = prefs.getBoolean("firstStart", true);
		  if(firstStart){
		   // first launch: set the default blocking mode
			  editor = prefs.edit();
			  editor.putString("ListOption", "Block all from blacklist");
			  editor.apply();
			  // A second editor commits firstStart synchronously, separately from the asynchronous
			  // apply of ListOption above.
			  SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean("firstStart", false);
		    editor.commit();
		  }
		
		
		  // Must run after list and prefs are assigned above, because ShowCallList uses both.
		  ShowCallList();

		  registerBroadcastReceiver();
		 
		 return rootView ;
	}
	
	
	//inner class 
			public class UserDefinedBroadcastReceiver extends
					BroadcastReceiver {

				/**
				 * Runs on the main thread for each phone-state broadcast and re-reads the stored
				 * entries, so the list shows calls recorded since it was last drawn.
				 */
				@Override
				public void onReceive(Context context, Intent intent) {
					
					//when it's broadcast
					
					
					prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					
					 ShowCallList();
					
				}

			}
	
			public void registerBroadcastReceiver() {
				getActivity().registerReceiver(broadCastReceiver,
						new IntentFilter("android.intent.action.PHONE_STATE"));
				}
		public void unregisterBroadcastReceiver() {
			getActivity().unregisterReceiver(broadCastReceiver);
		}

		
		@Override
		public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, which runs again whenever the view is
		// recreated.
		unregisterBroadcastReceiver();
		}
	
	
	private void ShowCallList()
	{
		 // Entries are stored as a count plus indexed keys. For a count of 2 the loop reads
		 // CallList0, CallList1, TimeCallList0 and so on. A count of 0 gives empty arrays and an
		 // empty list, and a missing key reads as an empty string.
		 int CallListLenght = prefs.getInt("CallListLenght", 0);
		 itemz = new String[CallListLenght];
		  time= new String[CallListLenght];
		 Date = new String[CallListLenght];
		 Type =new String[CallListLenght]; 
		 
		 
		 for(int i=0 ; i<CallListLenght ; i++){
		 itemz[i] = prefs.getString("CallList"+i, "");
		 time[i] = prefs.getString("TimeCallList"+i, "");
		 Date[i] = prefs.getString("DateCallList"+i, "");
		 Type[i] = prefs.getString("TypeCallList"+i, "");
		
		
		 }
		 
		 // A new adapter is built on every call, so each reload rebinds all rows.
		 CustomAdapter cus = new CustomAdapter(getActivity(), itemz);
		 list.setAdapter(cus);
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						 int position, long id) {
				
				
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
				
				// Returns the position, not the entry text.
				return position;
			}

			@Override
			public long getItemId(int position) {
				
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				ViewHolder holder;
				// Rows are recycled: a row is inflated and its views are cached in a ViewHolder
				// tag only when no view is handed back for reuse.
				if(convertView== null)
				{
					convertView = mInflater.inflate(
							R.layout.call_tab_row, parent, false);
					holder = new ViewHolder();
					holder.tv = (TextView) convertView
							.findViewById(R.id.textView1);
					
					holder.tvSub = (TextView) convertView
							.findViewById(R.id.textView2);
					
					holder.tvTime = (TextView) convertView
							.findViewById(R.id.textView4);
					
					holder.tvDate = (TextView) convertView
							.findViewById(R.id.textView3);
					
					convertView.setTag(holder);
					
				}else
				{
					holder = (ViewHolder)convertView.getTag();
				}
				
				
				holder.tv.setText(items[position]);
				
				// Type, time and Date are fragment fields indexed by the same position as items,
				// so each must be at least as long as items.
				holder.tvSub.setText(Type[position]);
				
				holder.tvTime.setText(time[position]);
				
				holder.tvDate.setText(Date[position]);
				
				// txt is cleared whenever any row is bound, so it stays blank while the list shows
				// entries.
				txt.setText("");
				
				
				
				return convertView;
			}
			class ViewHolder{
				TextView tv;
				TextView tvSub ;
				TextView tvTime ;
				TextView tvDate;
				
			}
			
		}
}
