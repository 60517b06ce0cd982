/*
 * Marks a call as outgoing when the dial broadcast arrives. On the first broadcast this receiver
 * object handles, it also registers a PhoneListener with the telephony service to follow
 * call-state changes.
 */
package hust.hai.recoder.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import hust.hai.recoder.Interface.PhoneListener;

/**
 * Broadcast outgoing call - listening from keypad.
 */
public class CallBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = "CallBroadcastReceiver";
    /**
     * Static so other code can read the call direction; this receiver only ever sets it to 1.
     */
    public static int mOutGoingCall = 0;//0: incoming, 1: outgoing
    /**
     * An instance field, so it only stops a second registration within the same receiver object.
     */
    private boolean mRegisterPhoneListener = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive got Intent: "+ intent.toString());
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            mOutGoingCall = 1;
        }
        if (!mRegisterPhoneListener) {
            PhoneListener phoneListener = new PhoneListener(context);
            TelephonyManager tp = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tp.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            mRegisterPhoneListener = true;
            Log.d(TAG, "set PhoneStateListener");
        }

    }
}
