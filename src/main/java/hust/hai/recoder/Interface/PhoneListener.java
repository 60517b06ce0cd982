/*
 * Starts and stops call recording as the phone's call state changes. When a call goes off-hook and
 * the permission check passed, it starts RecordService with the start-recording action, adding the
 * phone number when one is given. When the line goes idle, it stops that service, but only if the
 * activity manager lists it as running. Ringing is only logged. Permissions are checked once, in
 * the constructor, so later grants take effect only for a new listener.
 */
package hust.hai.recoder.Interface;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import hust.hai.recoder.Contants;
import hust.hai.recoder.R;
import hust.hai.recoder.Services.RecordService;

public class PhoneListener extends PhoneStateListener {
    private final String TAG = "PhoneListener";
    /**
     * The default is always overwritten by the constructor's permission check before any
     * call-state callback can read it.
     */
    private boolean isPermission = true;

    private Context mContext;

    public PhoneListener(Context c) {
        mContext = c;
        isPermission = checkAlreadyPermission();
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d(TAG, "CALL_STATE_IDLE");
                // Stopping is skipped when the service is not listed, so stopService is not called
                // on a service that is not running; the logged result says whether a running
                // service was actually stopped.
                if (isMyServiceRunning(RecordService.class)) {
                    boolean ret = mContext.stopService(new Intent(mContext, RecordService.class));
                    Log.i(TAG, "stopService for RecordService returned " + ret);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d(TAG, "CALL_STATE_OFFHOOK ");
                if (isPermission){
                    Intent callIntent = new Intent(mContext, RecordService.class);
                    // The number can be null here; the extra is then left out rather than stored
                    // as null.
                    if (incomingNumber != null) {
                        callIntent.putExtra(Contants.EXTRA_PHONE_NUMBER, incomingNumber);
                    }
                    callIntent.setAction(RecordService.START_RECORDING);
                    mContext.startService(callIntent);
                }else{
                    // Without all permissions nothing is recorded; the user only gets a short
                    // toast with the localized notice.
                    String notice = mContext.getString(R.string.update_permission_notify);
                    Toast.makeText(mContext, "iCall Recorder : "+notice, Toast.LENGTH_SHORT).show();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d(TAG, "CALL_STATE_RINGING");
                break;
        }
    }
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the list, and the match is on the fully qualified class
        // name against each running service entry.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.d(TAG, "My Service Running");
                return true;
            }
        }
        return false;
    }

    private boolean checkAlreadyPermission() {
        // All four permissions must be granted; if any one is missing, the result is false and no
        // recording is started.
        return (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                && ContextCompat.checkSelfPermission(mContext,android.Manifest.permission.PROCESS_OUTGOING_CALLS)==PackageManager.PERMISSION_GRANTED
                &&ContextCompat.checkSelfPermission(mContext,android.Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED
                &&ContextCompat.checkSelfPermission(mContext,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED;
    }
}
