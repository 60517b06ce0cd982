/*
 * Drives the launcher activity under Robolectric, using a reset database and record files that
 * TestData.insertRecord writes into a temporary folder. Records inserted with state 0 land in the
 * recent tab, and those with state 1 in the saved tab. Tests check both tab adapters, the page
 * titles, and the search box that filters both tabs. They also check the screens started for play,
 * delete and settings, and the broadcast that brings in a new recording. Preferences for the pin
 * and the language are read at start-up, so tests that need them write them before building the
 * activity.
 */
package hust.hai.recoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import hust.hai.recoder.Adapter.DeleteRecordAdapter;
import hust.hai.recoder.Base.CallRecorderApplication;
import hust.hai.recoder.Model.RecordInfo;
import hust.hai.recoder.Services.RecordService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test's record files go here, and the rule removes them after the test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestData.resetDatabase();
    }

    /**
     * Built with the launcher action and taken through create, start and resume.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private ListView recent(Activity activity) {
        return (ListView) activity.findViewById(R.id.lvRecentRecord);
    }

    private ListView saved(Activity activity) {
        return (ListView) activity.findViewById(R.id.lvhistory);
    }

    @Test
    public void launcherShowsRecentAndSavedTabs() throws Exception {
        TestData.insertRecord(mApp, "Ann", "0911", "2026/12/17,09:00", 0, mFolder.getRoot());
        TestData.insertRecord(mApp, "Bob", "0922", "2026/12/18,10:00", 0, mFolder.getRoot());
        TestData.insertRecord(mApp, "Cid", "0933", "2026/12/18,11:00", 1, mFolder.getRoot());
        MainActivity activity = launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals("Recent", pager.getAdapter().getPageTitle(0));
        assertEquals("Saved", pager.getAdapter().getPageTitle(1));
        // The recent tab lists newest first: the later of the two recent records comes before the
        // earlier one.
        assertEquals("Bob", ((RecordInfo) recent(activity).getAdapter().getItem(0)).getName());
        assertEquals("Ann", ((RecordInfo) recent(activity).getAdapter().getItem(1)).getName());
        assertEquals("Cid", ((RecordInfo) saved(activity).getAdapter().getItem(0)).getName());
        // None granted yet: it asks for those the recorder and the contact screens check.
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void storedPinPutsThePinPadFirstInTheStoredLanguage() {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("PREF_PIN_LOCK", "1234")
                .putInt("PREF_APP_LANGUAGE", 0).apply();
        // Only created, since with a pin stored the activity starts the pin pad and finishes at
        // once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PinLockActivity.class.getName(), next.getComponent().getClassName());
        // The unlock action makes the pin pad check the entered pin against the stored one.
        assertEquals(PinLockActivity.UNLOCK_MODE, next.getAction());
        assertTrue(activity.isFinishing());

        PinLockActivity pad = Robolectric.buildActivity(PinLockActivity.class, next).setup().get();
        // Language 0 shows the prompt in Vietnamese.
        assertEquals("Nhập mã PIN", ((TextView) pad.findViewById(R.id.profile_name)).getText().toString());
        // A fresh main screen uses the same stored language for its tab titles.
        ViewPager pager = (ViewPager) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.view_pager);
        assertEquals("Gần đây", pager.getAdapter().getPageTitle(0));
        assertEquals("Đã lưu", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void searchNarrowsBothTabsAndOpensTheFoundRecord() throws Exception {
        TestData.insertRecord(mApp, "Ann", "0911", "2026/12/17,09:00", 0, mFolder.getRoot());
        TestData.insertRecord(mApp, "Bob", "0922", "2026/12/18,10:00", 0, mFolder.getRoot());
        TestData.insertRecord(mApp, "Annie", "0933", "2026/12/18,11:00", 1, mFolder.getRoot());
        MainActivity activity = launch();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();

        // Matching works on the number: only the recent record with 0922 stays, and the saved tab
        // empties.
        search.setQuery("0922", false);
        assertEquals("Bob", ((RecordInfo) recent(activity).getAdapter().getItem(0)).getName());
        assertEquals(0, saved(activity).getAdapter().getCount());
        // Name matching ignores case, so "ann" keeps one recent row and the saved Annie row.
        search.setQuery("ann", false);
        assertEquals(1, recent(activity).getAdapter().getCount());
        assertEquals(1, saved(activity).getAdapter().getCount());

        // A click with a null view still reaches the item listener, which opens the record for a
        // result.
        recent(activity).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // The request code tells the main screen which result it is getting back.
        assertEquals(Contants.REQUEST_PLAY_AUDIO_DELETE_OR_SAVE, opened.requestCode);
        // The record travels as JSON under the myObject extra.
        RecordInfo info = new Gson().fromJson(opened.intent.getStringExtra("myObject"), RecordInfo.class);
        assertEquals("Ann", info.getName());

        // Ann is the second of the whole recent list: the delete screen ticks her, not Bob.
        recent(activity).getOnItemLongClickListener().onItemLongClick(recent(activity), null, 0, 0);
        opened = shadowOf(activity).getNextStartedActivityForResult();
        DeleteSelectActivity select = Robolectric.buildActivity(DeleteSelectActivity.class, opened.intent).setup().get();
        ListView rows = (ListView) select.findViewById(R.id.lvDeleteRecordSelects);
        // getArraySelects maps positions to ticks, and keyAt(indexOfValue(true)) gives the first
        // ticked position.
        SparseBooleanArray ticked = ((DeleteRecordAdapter) rows.getAdapter()).getArraySelects();
        assertEquals("Ann", ((RecordInfo) rows.getAdapter().getItem(ticked.keyAt(ticked.indexOfValue(true)))).getName());

        // Clearing the query restores the full recent list of two.
        search.setQuery("", false);
        assertEquals(2, recent(activity).getAdapter().getCount());
    }

    @Test
    public void tabsShowTheDatabaseAfterTheRecordScreenSaves() throws Exception {
        TestData.insertRecord(mApp, "Ann", "0911", "2026/12/17,09:00", 0, mFolder.getRoot());
        MainActivity activity = launch();
        recent(activity).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();

        // The record screen gets the same intent the main screen started, as it would on a device.
        RecordAudioActivity record = Robolectric.buildActivity(RecordAudioActivity.class, opened.intent).setup().get();
        // Saving moves the record from recent to saved in the database.
        record.findViewById(R.id.rowSave).performClick();
        // Hands the record screen's result code and intent to the main screen, which then shows
        // the tabs as stored.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(record).getResultCode(),
                shadowOf(record).getResultIntent());

        assertEquals(0, recent(activity).getAdapter().getCount());
        assertEquals("Ann", ((RecordInfo) saved(activity).getAdapter().getItem(0)).getName());
    }

    @Test
    public void newRecordShowsAtOnceAndTheOldestBeyondTheTotalGo() throws Exception {
        // Caps recent recordings at two; saved records fall outside the cap.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putInt("PREF_TOTAL_FILE", 2).apply();
        RecordInfo oldest = TestData.insertRecord(mApp, "Ann", "0911", "2026/12/16,09:00", 0, mFolder.getRoot());
        TestData.insertRecord(mApp, "Bob", "0922", "2026/12/17,10:00", 0, mFolder.getRoot());
        // A saved record older than both recent ones, which must survive the trim.
        TestData.insertRecord(mApp, "Kept", "0944", "2026/12/15,10:00", 1, mFolder.getRoot());
        MainActivity activity = launch();
        assertEquals(2, recent(activity).getAdapter().getCount());

        TestData.insertRecord(mApp, "Cid", "0933", "2026/12/18,11:00", 0, mFolder.getRoot());
        // The broadcast is limited to this package and carries the action the main screen listens
        // for.
        mApp.sendBroadcast(new Intent(RecordService.NEW_RECORD_ACTION).setPackage(mApp.getPackageName()));
        // Runs the queued receiver call on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Three recent records exceed the cap of two, so the oldest leaves the list and its file
        // is deleted.
        assertEquals(2, recent(activity).getAdapter().getCount());
        assertEquals("Cid", ((RecordInfo) recent(activity).getAdapter().getItem(0)).getName());
        assertFalse(new File(oldest.getPath()).exists());
        assertEquals(1, saved(activity).getAdapter().getCount());
    }

    @Test
    public void menuItemsDoWhatTheySay() {
        MainActivity activity = launch();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_record_calls, 0);
        // Turning recording off is stored under PREF_RECORD_CALLS.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("PREF_RECORD_CALLS", true));
        // With no pin stored, the remove pin item stays hidden.
        assertFalse(menu.findItem(R.id.action_remove_pin).isVisible());

        menu.performIdentifierAction(R.id.action_set_pin, 0);
        // Setting a pin opens the pin pad with the set action.
        assertEquals(PinLockActivity.SET_PASS_LOCK, shadowOf(activity).getNextStartedActivity().getAction());
        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals(AdvanceSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactsNameTheRecordingsOfTheirNumbers() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The contact's number contains a dash, while the record below stores the plain digits.
        TestData.HostProvider.sRows = new String[][]{{"Ann Lee", "091-1"}};
        Robolectric.setupContentProvider(TestData.HostProvider.class, "com.android.contacts");
        // The record's name is its number until a contact names it.
        TestData.insertRecord(mApp, "0911", "0911", "2026/12/17,09:00", 0, mFolder.getRoot());

        MainActivity activity = launch();
        // The dash is ignored when matching, so the contact's name replaces the number.
        assertEquals("Ann Lee", ((RecordInfo) recent(activity).getAdapter().getItem(0)).getName());
        // The stored contact list holds the number with the dash removed.
        assertEquals("0911", CallRecorderApplication.getInstance().getListContacts().get(0).getPhone());
    }
}
