/*
 * Blocks incoming calls according to a filtering mode kept in the default shared preferences,
 * records each blocked call and removes it from the call log. On a ringing phone-state broadcast,
 * onReceive stamps the current date and time, reads the caller's number, obtains the telephony
 * binder by reflection and dispatches to a list check chosen by the "ListOption" value. Each check
 * cuts the number to its last eight digits and compares it with saved list entries. When the call
 * must go, the check ends it, appends an entry to the stored blocked-call list and starts a thread
 * that purges the number from the call log. The list checks read fields that onReceive sets first:
 * prefs, telephonyService, ctx and the date and time strings.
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
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CallReceiver extends BroadcastReceiver
{
	/**
	 * Set on each ringing broadcast and copied into a blocked-call entry as its time and date.
	 */
	String formattedTime, formattedDate;
	/**
	 * Telephony binder obtained by reflection in onReceive; whether its endCall returns true
	 * decides if a blocked call is logged and purged.
	 */
	ITelephony telephonyService;
	/**
	 * Kept for the content resolver calls made later, including from the worker thread that runs
	 * deleteNumber.
	 */
	Context ctx;
	/**
	 * Holds the last display name found; findName returns it whenever it is non-null after its
	 * lookup.
	 */
	String contactName = null;
	int currentVolume = 0;
	AudioManager audiomanage;

	/**
	 * Loaded in onReceive; the list checks read list sizes and entries from it and write the
	 * blocked-call log through editor.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	private String incomingnumber;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ctx = context;
		Bundle extras = intent.getExtras();

		if (intent.getAction().equals("android.intent.action.PHONE_STATE"))
		{
			String phone_state = extras.getString(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_IDLE.equals(phone_state))
			{
			}
			if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phone_state))
			{
			}
			// Only the ringing state does any work; the idle and offhook branches are empty.
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(phone_state))
			{
				audiomanage = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				Calendar cc = Calendar.getInstance();
				// HH:mm gives 24-hour time such as 14:05, and the date pattern gives
				// year-month-day, both in the default time zone.
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				formattedTime = df.format(cc.getTime());
				SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
				formattedDate = dff.format(cc.getTime());
				prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// The number from the "incoming_number" extra is passed unchanged to whichever
				// list check runs.
				incomingnumber = intent.getExtras().getString("incoming_number");
				try
				{
					// Obtain the hidden ITelephony interface to be able to end calls
					TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
					// getDeclaredMethod searches only the runtime class itself, and setAccessible
					// lets the non-public getITelephony be invoked.
					Class<?> c = Class.forName(telephonyManager.getClass().getName());
					Method m = c.getDeclaredMethod("getITelephony");
					m.setAccessible(true);
					telephonyService = (ITelephony) m.invoke(telephonyManager);

					// An exact match is used for "Accept only from whitelist", so the value
					// "Accept only from whitelist and contacts", which contains that text, skips
					// that branch and reaches the last one; "Accept all" and any unmatched value
					// leave the call ringing.
					if (prefs.getString("ListOption", "").contains("Accept all"))
					{
					}
					else if (prefs.getString("ListOption", "").contains("Block all from blacklist"))
					{
						ShowCallList(incomingnumber);
					}
					else if ("Accept only from whitelist".equals(prefs.getString("ListOption", "")))
					{
						WhiteCallList(incomingnumber);
					}
					else if (prefs.getString("ListOption", "").contains("Accept only from whitelist and contacts"))
					{
						WhiteNContactCallList(incomingnumber);
					}

				}
				catch (Exception e)
				{
					// Any failure here, such as a failed reflective lookup or an unchecked
					// exception from a list check, is only printed, and the call is not blocked.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes every call-log row whose number equals phone exactly, not only the newest one.
	 */
	private void deleteNumber(String phone)
	{
		try
		{
			// Runs on the thread started by a list check, so the four-second pause does not hold
			// up the receiver, and rows written during the pause are included in the query.
			Thread.sleep(4000);
			Cursor cursor = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, android.provider.CallLog.Calls.NUMBER + " = ? ", new String[] { phone }, android.provider.CallLog.Calls.DATE + " DESC");

            if (cursor.moveToFirst())
            {
                do
                {
                    int idOfRowToDelete = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                    ctx.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "= ? ", new String[] {String.valueOf(idOfRowToDelete)} );
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
		catch (Exception ex)
		{
			// Any exception stops the purge where it is and is only logged; rows already deleted
			// stay deleted.
			Log.v("deleteNumber", "Exception, unable to remove # from call log: " + ex.toString());
		}
	}

	/**
	 * Blocks the call when the trimmed number matches a blacklist entry; the loop breaks after the
	 * first match whether or not endCall succeeded.
	 */
	private void ShowCallList(String incomingnumber)
	{
		String num = "";
		try
		{
			// Collect up to the last eight digits of the number
			long temp = Long.valueOf(incomingnumber.toString());
			// Each of the eight identical steps takes temp % 10 as a digit, prepends it to num and
			// removes it from temp; for 89161234567 the steps yield 7,6,5,4,3,2,1,6, so num
			// becomes "61234567" and temp ends at 891. Parsing to a long drops leading zeros, so
			// "0123" gives "123".
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}

		}
		catch (Exception e)
		{
			// A number that Long.valueOf rejects, for example one with spaces or dashes, is
			// compared as received.
			num = incomingnumber;
		}

		// Entries sit under "numberBlackList0" up to "numberBlackList" plus the count minus one,
		// with the count stored under "BlackListLenght".
		int index = prefs.getInt("BlackListLenght", 0);
		for (int i = 0; i < index; i++)
		{
			// Spaces are removed from the saved entry only; saved "+7 916 123 45 67" becomes
			// "+79161234567", which contains "61234567" and so matches.
			String number = prefs.getString("numberBlackList" + i, "").replaceAll(" ", "");
			// a short number (under seven digits) has to be the whole saved number
			if (num.length() < 7 ? number.equals(num) : number.contains(num))
			{
				try
				{
					// If endCall returns false, the log is unchanged and no purge starts.
					if (telephonyService.endCall())
					{
						// The new entry goes at the old count and the count is stored plus one:
						// with 3 entries, keys CallList3, DateCallList3, TimeCallList3 and
						// TypeCallList3 are written and CallListLenght becomes 4.
						int CallListLenght = prefs.getInt("CallListLenght", 0) + 1;
						editor = prefs.edit();
						editor.putInt("CallListLenght", CallListLenght);
						// findName supplies the contact's name when one is found, otherwise the
						// raw number.
						editor.putString("CallList" + (CallListLenght - 1), findName(incomingnumber));
						editor.putString("DateCallList" + (CallListLenght - 1), formattedDate);
						editor.putString("TimeCallList" + (CallListLenght - 1), formattedTime);
						editor.putString("TypeCallList" + (CallListLenght - 1), prefs.getString("ListOption", ""));
						editor.apply();
						// The purge gets its own thread because deleteNumber sleeps before
						// querying.
						new Thread()
						{
							@Override
							public void run()
							{
								deleteNumber(incomingnumber);
							}
						}.start();
					}
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Ends the call unless the trimmed number matches a whitelist entry, so an empty whitelist
	 * blocks every caller.
	 */
	private void WhiteCallList(String incomingnumber)
	{
		boolean flag = false;
		String num = "";
		try
		{
			// Collect up to the last eight digits of the number
			long temp = Long.valueOf(incomingnumber.toString());
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}

		}
		catch (Exception e)
		{
			num = incomingnumber;
		}

		// Whitelist entries use the "numberWhiteList" key prefix and the count stored under
		// "WhiteListLenght".
		int index = prefs.getInt("WhiteListLenght", 0);
		// Scanning continues after a match, and once flag is set to true nothing sets it back to
		// false.
		for (int i = 0; i < index; i++)
		{
			String number = prefs.getString("numberWhiteList" + i, "").replaceAll(" ", "").toString();
			// a short number (under seven digits) has to be the whole saved number
			if (num.length() < 7 ? number.equals(num) : number.contains(num))
			{
				flag = true;
			}
		}

		try
		{
			if (!flag)
			{
				// Ending, logging and purging follow the same steps and keys as in ShowCallList.
				if (telephonyService.endCall())
				{
					int CallListLenght = prefs.getInt("CallListLenght", 0) + 1;
					editor = prefs.edit();
					editor.putInt("CallListLenght", CallListLenght);
					editor.putString("CallList" + (CallListLenght - 1), findName(incomingnumber));
					editor.putString("DateCallList" + (CallListLenght - 1), formattedDate);
					editor.putString("TimeCallList" + (CallListLenght - 1), formattedTime);
					editor.putString("TypeCallList" + (CallListLenght - 1), prefs.getString("ListOption", ""));
					editor.apply();
					new Thread()
					{
						@Override
						public void run()
						{
							deleteNumber(incomingnumber);
						}
					}.start();
				}
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Lets the call through if the number matches a whitelist entry or finds a contact; otherwise
	 * it is ended, logged and purged as in WhiteCallList.
	 */
	private void WhiteNContactCallList(String incomingnumber)
	{
		boolean flag = false;
		String num = "";
		try
		{
			// Collect up to the last eight digits of the number
			long temp = Long.valueOf(incomingnumber.toString());
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}
			if (temp > 0)
			{
				double x = (temp % 10);
				num = String.valueOf((int) (temp - (temp - x))) + num;
				temp = (long) ((temp - (x)) / 10);
			}

		}
		catch (Exception e)
		{
			num = incomingnumber;
		}

		int index = prefs.getInt("WhiteListLenght", 0);
		for (int i = 0; i < index; i++)
		{
			String number = prefs.getString("numberWhiteList" + i, "").replaceAll(" ", "").toString();
			// a short number (under seven digits) has to be the whole saved number
			if (num.length() < 7 ? number.equals(num) : number.contains(num))
			{
				flag = true;
			}
		}
		// The contact lookup uses the raw incoming number, not the trimmed digits, and it runs
		// even after a whitelist match.
		ContentResolver cr = ctx.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingnumber));
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		// Reset so that a name found for an earlier caller cannot count as a contact match for
		// this one.
		contactName = null;
		if (cursor.moveToFirst())
		{
			contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		if (contactName != null)
		{
			flag = true;
		}
		try
		{
			if (!flag)
			{
				if (telephonyService.endCall())
				{
					int CallListLenght = prefs.getInt("CallListLenght", 0) + 1;
					editor = prefs.edit();
					editor.putInt("CallListLenght", CallListLenght);
					editor.putString("CallList" + (CallListLenght - 1), findName(incomingnumber));
					editor.putString("DateCallList" + (CallListLenght - 1), formattedDate);
					editor.putString("TimeCallList" + (CallListLenght - 1), formattedTime);
					editor.putString("TypeCallList" + (CallListLenght - 1), prefs.getString("ListOption", ""));
					editor.apply();
					new Thread()
					{
						@Override
						public void run()
						{
							deleteNumber(incomingnumber);
						}
					}.start();
				}
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Looks the number up in contacts and returns the first result's display name, or the number
	 * itself when contactName is still null.
	 */
	private String findName(String incomingnumber)
	{

		ContentResolver cr = ctx.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingnumber));
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor.moveToFirst())
		{
			contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		if (contactName != null)
		{
			return contactName;
		}
		else
		{
			return incomingnumber;
		}
	}
}
