/*
 * Holds app-wide state for the recorder: a static handle to the running application object, a
 * shared contacts list that callers replace as a whole, and a counter that decides when ads may be
 * shown.
 */
package hust.hai.recoder.Base;

import android.support.multidex.MultiDexApplication;

import hust.hai.recoder.Model.UserContacts;

import java.util.ArrayList;

public class CallRecorderApplication extends MultiDexApplication {

    private static CallRecorderApplication mInstance;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static CallRecorderApplication getInstance() {
        return mInstance;
    }

    private ArrayList<UserContacts> listContacts = new ArrayList<>();
    private int mNumberActivityOpen = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public void setListContacts(ArrayList<UserContacts> data) {
        this.listContacts = data;
    }

    public ArrayList<UserContacts> getListContacts() {
        return listContacts;
    }

    /**
     * Returns true on every fifth call, then starts counting again.
     */

    public boolean shouldOpenAds() {
        mNumberActivityOpen++;
        if (mNumberActivityOpen == 5) {
            // Resetting to zero means calls 5, 10, 15 and so on return true.
            mNumberActivityOpen = 0;
            return true;
        }
        return false;
    }

}
