/*
 * Checks the pin pad in its three modes, which the intent action picks: set, unlock and disable.
 * Keys are pressed by finding the child labelled with each key inside the pin lock view. Outcomes
 * are read from four places: the PREF_PIN_LOCK entry in the default shared preferences, the prompt
 * text, the shake animation on the indicator dots, and the activity started or the finishing flag.
 */
package hust.hai.recoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinLockActivityTest {
    /**
     * Default preferences, where the pad stores and reads the pin.
     */
    private SharedPreferences mPreferences;

    @Before
    public void setUp() {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The action picks the mode, and setup runs create through resume.
     */
    private PinLockActivity open(String action) {
        return Robolectric.buildActivity(PinLockActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PinLockActivity.class).setAction(action)).setup().get();
    }

    /**
     * Presses each character in turn, with 'D' standing for the key labelled DEL; the assertion
     * fails when TestData.click finds no key with that label.
     */
    private void press(PinLockActivity activity, String keys) {
        for (char key : keys.toCharArray()) {
            assertTrue(TestData.click(activity.findViewById(R.id.pin_lock_view), key == 'D' ? "DEL" : String.valueOf(key)));
        }
    }

    private String prompt(PinLockActivity activity) {
        return ((TextView) activity.findViewById(R.id.profile_name)).getText().toString();
    }

    @Test
    public void setPinTakesItTwice() {
        PinLockActivity activity = open(PinLockActivity.SET_PASS_LOCK);
        press(activity, "1234");
        // After four digits the prompt asks for the same pin again.
        assertEquals(activity.getString(R.string.confirm_password), prompt(activity));
        press(activity, "1234");
        // A matching second entry stores the pin and closes the pad.
        assertEquals("1234", mPreferences.getString("PREF_PIN_LOCK", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mismatchOnSettingShakesAndStartsOver() {
        PinLockActivity activity = open(PinLockActivity.SET_PASS_LOCK);
        press(activity, "1234");
        press(activity, "5678");
        assertEquals(activity.getString(R.string.set_password), prompt(activity));
        // A mismatch starts an animation on the dots.
        assertTrue(activity.findViewById(R.id.indicator_dots).getAnimation() != null);
        // Nothing is stored after a mismatch.
        assertFalse(mPreferences.contains("PREF_PIN_LOCK"));
        // The next two entries count as a new first entry and its confirmation.
        press(activity, "5678");
        press(activity, "5678");
        assertEquals("5678", mPreferences.getString("PREF_PIN_LOCK", ""));
    }

    @Test
    public void unlockOpensTheMainScreenOnTheRightPinOnly() {
        mPreferences.edit().putString("PREF_PIN_LOCK", "1234").apply();
        PinLockActivity activity = open(PinLockActivity.UNLOCK_MODE);
        // The delete key takes back a wrong digit.
        press(activity, "12D435");
        // 1, 2, delete, 4, 3, 5 leaves 1435, which is wrong, so no screen starts.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.indicator_dots).getAnimation() != null);
        press(activity, "1234");
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disableClearsThePinOnTheRightPinOnly() {
        mPreferences.edit().putString("PREF_PIN_LOCK", "1234").apply();
        PinLockActivity activity = open(PinLockActivity.DISABLE_PASS_LOCK);
        // A wrong pin leaves the stored pin and keeps the screen open.
        press(activity, "4321");
        assertEquals("1234", mPreferences.getString("PREF_PIN_LOCK", ""));
        assertFalse(activity.isFinishing());
        press(activity, "1234");
        // The right pin sets the entry to an empty string; the key itself stays, since the default
        // null is not returned.
        assertEquals("", mPreferences.getString("PREF_PIN_LOCK", null));
        assertTrue(activity.isFinishing());
    }
}
