/*
 * Exercises the filter list screens under Robolectric, against a database emptied before each
 * test. Rows are stored through the RecordContactsHelper singleton. The filter screen and the two
 * add screens then show those rows, and row ticks plus toolbar menu actions drive removal and
 * addition. The add-from-contacts screen reads the contact list held by the
 * CallRecorderApplication instance. The add-from-call-log screen reads a fake provider registered
 * under the call log authority. Results are checked in two places: the names each screen's adapter
 * shows, and the helper's isBlackList lookup on the stored table.
 */
package hust.hai.recoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.CallLog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import hust.hai.recoder.Base.CallRecorderApplication;
import hust.hai.recoder.Model.UserContacts;
import hust.hai.recoder.Provider.RecordContactsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The filter list: shown, added to from the contacts and the call log, removed from.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterListTest {
    /**
     * The Robolectric application, used to reach the helper and to grant permissions.
     */
    private Application mApp;
    private RecordContactsHelper mHelper;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Clears rows left by earlier tests before any test inserts its own.
        TestData.resetDatabase();
        mHelper = RecordContactsHelper.getInstance(mApp);
    }

    /**
     * Every screen under test shows its rows in a ListView with this same id, so one lookup serves
     * the filter screen and both add screens.
     */
    private ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lvItems);
    }

    /**
     * Clicks the row at position, using the child view at that position and the position as the
     * id; getChildAt counts only laid-out rows, which covers the few rows each test shows.
     */
    private void tick(Activity activity, int position) {
        list(activity).performItemClick(list(activity).getChildAt(position), position, position);
    }

    private MenuItem menuItem(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Appends each adapter item's name and a semicolon, so order is checked too: rows Bob then Ann
     * give "Bob;Ann;", and an empty list gives an empty string.
     */
    private String names(Activity activity) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            names.append(((UserContacts) list(activity).getAdapter().getItem(i)).getName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void showsTheListAndRemovesTickedRows() {
        mHelper.insertDataFilter(new UserContacts("Ann", "0911"));
        mHelper.insertDataFilter(new UserContacts("Bob", "0922"));
        Activity activity = Robolectric.buildActivity(FilterUserContactsActivity.class).setup().get();
        // Rows come back in reverse order of insertion.
        assertEquals("Bob;Ann;", names(activity));

        // Position 1 is the second row, the first inserted entry with number 0911.
        tick(activity, 1);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.remove_checked, 0);
        assertEquals("Bob;", names(activity));
        // Removal reaches the stored table, not only the adapter.
        assertFalse(mHelper.isBlackList("0911"));
    }

    @Test
    public void addsFromContactsOnceEachAndShowsThemOnReturn() {
        mHelper.insertDataFilter(new UserContacts("Ann", "0911"));
        // The add-from-contacts screen lists this application-wide contact list.
        CallRecorderApplication.getInstance().setListContacts(new ArrayList<>(Arrays.asList(
                new UserContacts("Ann", "0911"), new UserContacts("Bob", "0922"), new UserContacts("Cid", "0933"))));
        ActivityController<FilterUserContactsActivity> filter = Robolectric.buildActivity(FilterUserContactsActivity.class).setup();
        ((Toolbar) filter.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add_from_contacts, 0);
        // The add screen is built from the intent the filter screen started, so any extras that
        // intent carries reach it.
        Activity add = Robolectric.buildActivity(AddByContactsActivity.class,
                shadowOf(filter.get()).getNextStartedActivity()).setup().get();

        // Ticks the row already in the filter list and one new row.
        tick(add, 0);
        tick(add, 1);
        ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ok, 0);
        assertTrue(add.isFinishing());
        // The filter screen shows the new row only after it comes back to the foreground.
        filter.pause().resume();
        // Ann was in the list already and is not stored twice.
        assertEquals("Bob;Ann;", names(filter.get()));
    }

    @Test
    public void addsFromTheCallLogOneRowPerNumber() {
        // Granted before the screen is built, since the screen reads the call log during setup.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // Each row is a name and a number; the first has no name, and the last two repeat one
        // number.
        TestData.HostProvider.sRows = new String[][]{{null, "0944"}, {"Dan", "0955"}, {"Dan", "0955"}};
        Robolectric.setupContentProvider(TestData.HostProvider.class, CallLog.AUTHORITY);
        Activity add = Robolectric.buildActivity(AddByCallLogActivity.class).setup().get();
        // A nameless row shows its number in place of a name, and the repeated number yields a
        // single row.
        assertEquals("0944;Dan;", names(add));

        // Only the second row, number 0955, is ticked, so only it should be stored.
        tick(add, 1);
        ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ok, 0);
        assertTrue(mHelper.isBlackList("0955"));
        assertFalse(mHelper.isBlackList("0944"));
    }

    @Test
    public void okShowsOnlyWhileARowIsTicked() {
        CallRecorderApplication.getInstance().setListContacts(new ArrayList<>(Arrays.asList(new UserContacts("Ann", "0911"))));
        Activity add = Robolectric.buildActivity(AddByContactsActivity.class).setup().get();
        // The ok item stays hidden until a row is ticked and hides again once the last tick is
        // cleared.
        assertFalse(menuItem(add, R.id.ok).isVisible());
        tick(add, 0);
        assertTrue(menuItem(add, R.id.ok).isVisible());
        tick(add, 0);
        assertFalse(menuItem(add, R.id.ok).isVisible());
    }
}
