/*
 * Stand-in for the phone's telephony service (a device, not rebuilt here): it rings
 * with an incoming call, and endCall() ends the ringing call, counting it; each change
 * of the phone's state is told in a PHONE_STATE broadcast, as the phone does.
 * CallReceiver reaches it through TelephonyManager's own getITelephony().
 */
package host;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.shadows.ShadowServiceManager;

public class PhoneTelephony extends Binder implements ITelephony, IInterface {

    private Context context;
    private String ringing;
    private int ended;

    /** Registers the service under the phone's name; needs PhoneRunner. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static PhoneTelephony install() {
        PhoneTelephony telephony = new PhoneTelephony();
        TelephonyManager.disableServiceHandleCaching();
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, (Class) ITelephony.class, telephony);
        return telephony;
    }

    /** An incoming call: the phone rings. */
    public void ring(Context context, String number) {
        this.context = context;
        ringing = number;
        state(TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    private void state(String state, String number) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    @Override
    public boolean endCall() {
        if (ringing == null) {
            return false;
        }
        state(TelephonyManager.EXTRA_STATE_IDLE, ringing);
        ringing = null;
        ended++;
        return true;
    }

    public int endedCalls() {
        return ended;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
