package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * The phone's hidden telephony interface, as far as the app uses it:
 * CallReceiver obtains it from TelephonyManager to end a ringing call.
 */
public interface ITelephony {

    boolean endCall() throws RemoteException;
}
