/*
 * Screens each incoming SMS broadcast against a filtering mode kept in default shared preferences.
 * When that mode rejects the sender, it aborts the broadcast and appends a record of the message
 * to a log kept in preferences. onReceive stamps the current date and time, joins the message
 * parts, then hands sender and body to one of three checks: a blacklist, a whitelist, or a
 * whitelist plus the phone's contacts. Each check reduces the sender to at most its last eight
 * digits before matching saved numbers. All three log through the same indexed keys, using
 * findName to store a contact name instead of the number where one exists.
 */
package com.solnezo.call.sms.blocker.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IncomingSms extends BroadcastReceiver{

	
	final SmsManager sms = SmsManager.getDefault();
	/**
	 * Set on the first message this instance handles; while it is true, later calls to onReceive
	 * on the same instance skip the list checks.
	 */
	boolean flag= false;
	/**
	 * Filled by the contact lookups in WhiteNContactCallList and findName; once non-null it keeps
	 * that value for later lookups on this instance.
	 */
	String contactName = null;
	Context ctx;
	/**
	 * Set at the start of onReceive in HH:mm and yyyy-MM-dd form and written into each log entry.
	 */
	String formattedDate, formattedTime;
	int currentVolume = 0;
	AudioManager audiomanage;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Static, so the last sender and body are shared by all instances of this receiver.
	 */
	static String senderNum=null;
	static  String message = "";
	
	public void onReceive(Context context, Intent intent) {
		
		Calendar cc = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		formattedTime = df.format(cc.getTime());
				
				
					
		SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
		formattedDate = dff.format(cc.getTime());
		
		// prefs and ctx must be assigned here, before any check, because every helper reads the
		// lists and the log through prefs and the contact lookups go through ctx.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		ctx=context;
			Bundle bundle=intent.getExtras();
			
			
				try{
				if (bundle != null) {

				// A long SMS arrives as several PDUs; the loop joins their bodies into message in
				// order, while senderNum ends up holding the address from the last part.
				Object[] pdusObj = (Object[]) bundle.get("pdus");
				// Reset because message is static and would otherwise still hold the previous SMS.
				message = "";

				for(int i=0; i<pdusObj.length; i++){

				SmsMessage currentMessage = SmsMessage.createFromPdu((byte[])pdusObj[i]);
				String phoneNumber = currentMessage.getDisplayOriginatingAddress();

				senderNum = phoneNumber; 
				message += currentMessage.getDisplayMessageBody();

				}

				if(flag ==false)
				{
					flag= true;
												
					// Each mode returns early; if ListOption matches none of them, nothing is
					// aborted and the SMS goes on to other receivers.
					if(prefs.getString("ListOption", "").contains("Accept all"))
					{
						return;
					}
					if(prefs.getString("ListOption", "").contains("Block all from blacklist"))
					{
						ShowCallList(senderNum, message);
						return;
					}
					else if("Accept only from whitelist".equals(prefs.getString("ListOption","")))
					{
						WhiteCallList(senderNum, message);
						return;
					}
					else if(prefs.getString("ListOption","").contains("Accept only from whitelist and contacts"))
					{
						WhiteNContactCallList(senderNum, message);
						return;
					}
						
				}
				}
				
				}catch(Exception e){
					// Any failure, such as a missing pdus entry, ends up here and the broadcast is
					// left unaborted.
					e.printStackTrace();
				}
		}
	
/***BLACK_LIST***/
	private void ShowCallList(String incomingnumber, String message) {
			// Blacklist check: blocks and logs the SMS on the first saved blacklist entry that
			// matches, then stops scanning.
			String num = "";
		long temp=0;
	     try{
	     // Spaces and plus signs are removed and the rest is parsed as a long, which drops leading
	     // zeros; a sender with letters throws, and the catch falls back to the raw sender text.
	     temp = Long.valueOf(incomingnumber.replaceAll(" ", "").toString().replace("+", "").toString());
	   	 
		    // take up to the last eight digits of the sender's number
		   	if(temp>0)
		    {
		    	// Each of the eight blocks peels off one digit: x is temp%10, x1 equals x, it is
		    	// prepended to num, and temp loses that digit. For example "+44 7911 123456" gives
		    	// 447911123456 and num "11123456", while a five-digit number keeps all five
		    	// digits.
		    	double x= temp%10;
		    	int x1= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x1)+num;
		    	
		    	temp=(long) ((temp-x)/10);
		    }
		    
		    
		   	if(temp>0)
		    {
		    	double x= temp%10;
		    	int x2= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x2)+num;
		    	
		    	temp=(long) ((temp-x)/10);
		    }
		    
		    if(temp>0)
		    {
		    	
		    	double x= temp%10;
		    	int x3= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x3)+num;
		    	
		    	temp=(long) ((temp-x)/10);

		    }
		    
		    if(temp>0)
		    {
		    	double x= temp%10;
		    	int x4= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x4)+num;
		    	
		    	temp=(long) ((temp-x)/10);
		    }
		    
		    if(temp>0)
		    {
		    	double x= temp%10;
		    	int x5= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x5)+num;
		    	
		    	temp=(long) ((temp-x)/10);

		    }

		    
		    if(temp>0)
		    {
		    	
		    	double x= temp%10;
		    	int x6= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x6)+num;
		    	
		    	temp=(long) ((temp-x)/10);

		    }
		    
		    if(temp>0)
		    {
		    	
		    	double x= temp%10;
		    	int x7= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x7)+num;
		    	
		    	temp=(long)((temp-x)/10);
	
		    }
		    
		    if(temp>0)
		    {
		    	
		    	double x= temp%10;
		    	int x8= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x8)+num;
		    	
		    	temp=(long)((temp-x)/10);
	
		    }
	    }catch(Exception ff)
	    {
		   	num=incomingnumber;
	    }
	    
		// The blacklist is stored as numberBlackList0 through numberBlackList(n-1), with n under
		// BlackListLenght.
		int index=	prefs.getInt("BlackListLenght", 0);
		for(int i=0;i<index;i++)
		{
			// Saved entries have spaces stripped but keep any plus sign, so "+447911123456"
			// contains "11123456" and matches.
			String number = prefs.getString("numberBlackList"+String.valueOf(i), "").replaceAll(" ", "");
			// a short number (under seven digits) has to be the whole saved number
			if(num.length() < 7 ? number.equals(num) : number.contains(num))
			{
				
			
             // Stops this ordered broadcast from reaching lower-priority receivers.
             abortBroadcast();

            // The log is an indexed list: the count under SMSListLenght goes up by one and the new
            // entry is written at the old count, so with 3 entries the new one uses index 3 and
            // the count becomes 4.
            int SMSListLenght= prefs.getInt("SMSListLenght", 0)+1;
           editor = prefs.edit();
            editor.putInt("SMSListLenght", SMSListLenght);
               
            String mm = findName(incomingnumber);
            editor.putString("SMSList"+String.valueOf(SMSListLenght-1),mm); 
            editor.putString("SMSConList"+String.valueOf(SMSListLenght-1), message); 
           
           
            // TimeStamp is a single key rewritten on every blocked SMS with sender, body and
            // current millis, so its value differs for each message.
            editor.putString("TimeStamp",String.valueOf(incomingnumber)+message+System.currentTimeMillis()); 
            editor.putString("DateSMSList"+String.valueOf(SMSListLenght-1),formattedDate ); 
            editor.putString("TimeSMSList"+String.valueOf(SMSListLenght-1),  formattedTime);
            
             editor.apply();
             // Stops after the first matching entry, so one SMS is logged once.
             break;
			}
		}
		
		
		
		
	}
	
	/***WHITE_LIST***/
	private void WhiteCallList(String incomingnumber, String message) {
		// Whitelist check: the SMS passes only if some saved whitelist entry matches; otherwise it
		// is aborted and logged the same way as a blacklisted one.
		boolean flag = false;
			String num = "";
			
		long temp=0;
	     try{
	     // Same digit reduction as in ShowCallList: up to the last eight digits, or the raw sender
	     // text if parsing fails.
	     temp = Long.valueOf(incomingnumber.replaceAll(" ", "").toString().replace("+", "").toString());
	   	 
		    // take up to the last eight digits of the sender's number
		   	if(temp>0)
		    {
		    	double x= temp%10;
		    	int x1= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x1)+num;
		    	
		    	temp=(long) ((temp-x)/10);
		    }
		    
		    
		   	if(temp>0)
		    {
		    	double x= temp%10;
		    	int x2= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x2)+num;
		    	
		    	temp=(long) ((temp-x)/10);
		    }
		    
		    if(temp>0)
		    {
		    	
		    	double x= temp%10;
		    	int x3= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x3)+num;
		    	
		    	temp=(long) ((temp-x)/10);

		    }
		    
		    if(temp>0)
		    {
		    	double x= temp%10;
		    	int x4= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x4)+num;
		    	
		    	temp=(long) ((temp-x)/10);
		    }
		    
		    if(temp>0)
		    {
		    	double x= temp%10;
		    	int x5= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x5)+num;
		    	
		    	temp=(long) ((temp-x)/10);

		    }

		    
		    if(temp>0)
		    {
		    	
		    	double x= temp%10;
		    	int x6= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x6)+num;
		    	
		    	temp=(long) ((temp-x)/10);

		    }
		    
		    if(temp>0)
		    {
		    	
		    	double x= temp%10;
		    	int x7= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x7)+num;
		    	
		    	temp=(long)((temp-x)/10);
	
		    }
		    
		    if(temp>0)
		    {
		    	
		    	double x= temp%10;
		    	int x8= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x8)+num;
		    	
		    	temp=(long)((temp-x)/10);
	
		    }
	    }catch(Exception ff)
	    {
		   	num=incomingnumber;
	    }
	    
	   
	    
		int index=	prefs.getInt("WhiteListLenght", 0);
		for(int i=0;i<index;i++)
		{
			String number = prefs.getString("numberWhiteList"+String.valueOf(i), "").replaceAll(" ", "");
			// a short number (under seven digits) has to be the whole saved number
			if(num.length() < 7 ? number.equals(num) : number.contains(num))
			{
				
				
			   // Unlike the blacklist loop there is no break; later matches just set flag again.
			   flag= true;
			   
			}
		}
		
		if(flag == false)
		{
		
		abortBroadcast();

        int SMSListLenght= prefs.getInt("SMSListLenght", 0)+1;
       editor = prefs.edit();
        editor.putInt("SMSListLenght", SMSListLenght);
            
        String mm = findName(incomingnumber);
        editor.putString("SMSList"+String.valueOf(SMSListLenght-1),mm); 
        editor.putString("SMSConList"+String.valueOf(SMSListLenght-1), message); 
       
       
        editor.putString("TimeStamp",String.valueOf(incomingnumber)+message+System.currentTimeMillis()); 
        editor.putString("DateSMSList"+String.valueOf(SMSListLenght-1),formattedDate ); 
        editor.putString("TimeSMSList"+String.valueOf(SMSListLenght-1),  formattedTime);
        
         editor.apply();
			
		}
		
		
		
		
	}
	
	/***WHITE_N_CONTACT_LIST***/
	private void WhiteNContactCallList(String incomingnumber,  String message) {
			// Accepts the SMS if the sender matches a whitelist entry or is found in the phone's
			// contacts; only when both fail is it aborted and logged.
			boolean flag = false;
			String num = "";
			
		long temp=0;
	     try{
	     temp = Long.valueOf(incomingnumber.replaceAll(" ", "").toString().replace("+", "").toString());
	   	 
		    // take up to the last eight digits of the sender's number
		   	if(temp>0)
		    {
		    	double x= temp%10;
		    	int x1= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x1)+num;
		    	
		    	temp=(long) ((temp-x)/10);
		    }
		    
		    
		   	if(temp>0)
		    {
		    	double x= temp%10;
		    	int x2= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x2)+num;
		    	
		    	temp=(long) ((temp-x)/10);
		    }
		    
		    if(temp>0)
		    {
		    	
		    	double x= temp%10;
		    	int x3= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x3)+num;
		    	
		    	temp=(long) ((temp-x)/10);

		    }
		    
		    if(temp>0)
		    {
		    	double x= temp%10;
		    	int x4= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x4)+num;
		    	
		    	temp=(long) ((temp-x)/10);
		    }
		    
		    if(temp>0)
		    {
		    	double x= temp%10;
		    	int x5= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x5)+num;
		    	
		    	temp=(long) ((temp-x)/10);

		    }

		    
		    if(temp>0)
		    {
		    	
		    	double x= temp%10;
		    	int x6= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x6)+num;
		    	
		    	temp=(long) ((temp-x)/10);

		    }
		    
		    if(temp>0)
		    {
		    	
		    	double x= temp%10;
		    	int x7= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x7)+num;
		    	
		    	temp=(long)((temp-x)/10);
	
		    }
		    
		    if(temp>0)
		    {
		    	
		    	double x= temp%10;
		    	int x8= (int) (temp-(temp-x));
		    	
		    	num=String.valueOf(x8)+num;
		    	
		    	temp=(long)((temp-x)/10);
	
		    }
	    }catch(Exception ff)
	    {
		   	num=incomingnumber;
	    }
	    
	   
	    
		// Reads the same whitelist keys as WhiteCallList.
		int index=	prefs.getInt("WhiteListLenght", 0);
		for(int i=0;i<index;i++)
		{
			String number = prefs.getString("numberWhiteList"+String.valueOf(i), "").replaceAll(" ", "");
			// a short number (under seven digits) has to be the whole saved number
			if(num.length() < 7 ? number.equals(num) : number.contains(num))
			{
				
				
			   flag= true;
			   
			}
		}
		
		
		ContentResolver cr = ctx.getContentResolver();
 	   // The PhoneLookup filter URI matches the encoded sender against contact phone numbers,
 	   // using the raw sender rather than the reduced digits.
 	   Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingnumber));
 	    Cursor cursor = cr.query(uri, new String[] { PhoneLookup.DISPLAY_NAME },
 	        null, null, null);
 	   
 	    
 	    // A name in the first row means the sender is a contact.
 	    if (cursor.moveToFirst()) {
 	        contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
 	    }

 	    if (cursor != null && !cursor.isClosed()) {
 	        cursor.close();
 	    }
 	    
 	    // contactName is a field, so a name found by an earlier lookup on this instance also sets
 	    // flag here.
 	    if(contactName!=null)
 	    	flag = true;
 	    
 	   
 	
		
		
		if(flag == false)
		{
		
		abortBroadcast();

        int SMSListLenght= prefs.getInt("SMSListLenght", 0)+1;
       editor = prefs.edit();
        editor.putInt("SMSListLenght", SMSListLenght);
            
        
        String mm = findName(incomingnumber) ;
        editor.putString("SMSList"+String.valueOf(SMSListLenght-1),mm); 
        editor.putString("SMSConList"+String.valueOf(SMSListLenght-1), message); 
       
       
        editor.putString("TimeStamp",String.valueOf(incomingnumber)+message+System.currentTimeMillis()); 
        editor.putString("DateSMSList"+String.valueOf(SMSListLenght-1),formattedDate ); 
        editor.putString("TimeSMSList"+String.valueOf(SMSListLenght-1),  formattedTime);
        
         editor.apply();
			
		}
		
		
	
	}


	/**
	 * Gives the text stored in a log entry: the contact's display name for the sender, or the
	 * sender itself.
	 */
	private String findName(String incomingnumber) {
		ContentResolver cr = ctx.getContentResolver();
  	   Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingnumber));
  	    Cursor cursor = cr.query(uri, new String[] { PhoneLookup.DISPLAY_NAME },
  	        null, null, null);
  	   
  	    
  	    if (cursor.moveToFirst()) {
  	        contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
  	    }

  	    if (cursor != null && !cursor.isClosed()) {
  	        cursor.close();
  	    }
  	    
  	    // Returns the contactName field when it is non-null, including a name left by an earlier
  	    // lookup on this instance; otherwise returns the sender text unchanged.
  	    if(contactName!=null){
  	    	
  	   
  	    return contactName;
  	    }
  	    else
  	    	return incomingnumber;
	}



        
}
