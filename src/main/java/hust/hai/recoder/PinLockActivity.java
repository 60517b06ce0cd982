/*
 * Shows a full-screen four-digit PIN pad and, depending on the action of the launching intent,
 * either sets a new PIN, checks a PIN to open MainActivity, or checks it to clear the stored PIN.
 * Each completed entry goes from the PinLockView listener to one of three handlers chosen by that
 * action, and the pad is reset afterwards. The PIN is kept in the default shared preferences under
 * PREF_PIN_LOCK, and disabling writes an empty string there. Setting a PIN takes two entries,
 * tracked by a counter, and is saved only when both match.
 */
package hust.hai.recoder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;

import hust.hai.recoder.Base.BaseActivity;

public class PinLockActivity extends BaseActivity {

    private final String TAG = "PinLockActivity";
    public static final String SET_PASS_LOCK = "SET_PASS_LOCK";
    public static final String UNLOCK_MODE = "UNLOCK_MODE";
    public static final String DISABLE_PASS_LOCK = "DISABLE_PASS_LOCK";

    private IndicatorDots mIndicatorDots;
    private PinLockView mPinLockView;
    private Animation shake;
    private Context mContext;

    private TextView mDetailsText;
    /**
     * Holds the first entry during setup, or the stored PIN during unlock and disable; every
     * handler overwrites it before comparing, so its initial value is never checked against input.
     */
    private String mPassWord = "1234";
    private String mAction;

    /**
     * Counts entries in the set-PIN flow: 1 means the first entry is held, 2 means the
     * confirmation is compared; it then returns to 0 whether or not they matched.
     */
    private int mCountConfirm = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pin_lock);
        mContext = this;
        mAction = getIntent().getAction();

        mPinLockView = (PinLockView) findViewById(R.id.pin_lock_view);
        mIndicatorDots = (IndicatorDots) findViewById(R.id.indicator_dots);
        mDetailsText = (TextView) findViewById(R.id.profile_name);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLockListener(mPinLockListener);
        // With length 4, onComplete fires as soon as the fourth digit is entered.
        mPinLockView.setPinLength(4);

        // UNLOCK_MODE keeps the prompt text from the layout, so only the other two actions change
        // it here.
        if (mAction.equals(SET_PASS_LOCK)) {
            mDetailsText.setText(getString(R.string.set_password));
        } else if (mAction.equals(DISABLE_PASS_LOCK)) {
            mDetailsText.setText(getString(R.string.dialog_message_remove_pin_mode));
        }
    }

    private PinLockListener mPinLockListener = new PinLockListener() {

        @Override
        public void onComplete(String pin) {
            switch (mAction) {
                case SET_PASS_LOCK:
                    setPassWord(pin);
                    break;
                case UNLOCK_MODE:
                    unlockPassWord(pin);
                    break;
                case DISABLE_PASS_LOCK:
                    disableLockApp(pin);
                default:
                    break;
            }
            // Resetting after every handler clears the dots, so the next attempt starts empty even
            // after a mismatch shake.
            mPinLockView.resetPinLockView();
        }

        @Override
        public void onEmpty() {
            Log.d(TAG, "Pin empty");
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            Log.d(TAG, "Pin changed, new length " + pinLength);
        }
    };

    /**
     * Example: 1111 then 1111 saves the PIN and closes; 1111 then 2222 shakes, restores the set
     * prompt and resets the counter, so the next entry counts as a new first entry.
     */
    private void setPassWord(String pin) {
        mCountConfirm++;
        if (mCountConfirm == 1) {
            mDetailsText.setText(getString(R.string.confirm_password));
            mPassWord = pin;
        } else {
            if (pin.equals(mPassWord)) {
                SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor mEditor = mPreferences.edit();
                mEditor.putString("PREF_PIN_LOCK", mPassWord);
                // apply writes in the background, so finish runs without waiting for the disk.
                mEditor.apply();
                finish();
            } else {
                mIndicatorDots.startAnimation(shake);
                mDetailsText.setText(getString(R.string.set_password));
            }
            mCountConfirm = 0;
        }
    }

    /**
     * Reads the stored PIN on every attempt; on a match MainActivity is started while this
     * activity stays on the back stack.
     */
    private void unlockPassWord(String pin) {
        mPassWord = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("PREF_PIN_LOCK", "");
        if (!pin.equals(mPassWord)) {
            mIndicatorDots.startAnimation(shake);
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
        }
    }

    private void disableLockApp(String pin) {
        mPassWord = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("PREF_PIN_LOCK", "");

        if (!pin.equals(mPassWord)) {
            mIndicatorDots.startAnimation(shake);
        } else {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor mEditor = mPreferences.edit();
            // An empty string, not a removed key, marks the lock as off.
            mEditor.putString("PREF_PIN_LOCK", "");
            mEditor.apply();
            finish();
        }
    }
}
