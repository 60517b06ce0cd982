/*
 * Tests the screen of one recording, the history of its number and the screen that deletes
 * several, against a reset database and files in a temporary folder. Each test starts with one
 * recent record whose name is its number. Playback works by catching the service intent the screen
 * starts and feeding it to a PlayService built by Robolectric. ShadowMediaPlayer supplies the
 * file's duration and any scheduled error, and idling the main looper lets progress updates run.
 * Rows on the record screen are reached by their text through TestData.click, and dialogs through
 * the latest one shown.
 */
package hust.hai.recoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import hust.hai.recoder.Adapter.DeleteRecordAdapter;
import hust.hai.recoder.Adapter.RecordInfoAdapter;
import hust.hai.recoder.Model.RecordInfo;
import hust.hai.recoder.Provider.RecordContactsHelper;
import hust.hai.recoder.Services.PlayService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A recording's screen, the history of its number and the screen that deletes several.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {
    /**
     * Holds the record files; the rule removes them after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private Application mApp;
    /**
     * The recent record each test starts with, named by its own number.
     */
    private RecordInfo mInfo;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        TestData.resetDatabase();
        // State 0 makes it a recent record.
        mInfo = TestData.insertRecord(mApp, "0911", "0911", "2026/12/18,10:00", 0, mFolder.getRoot());
    }

    /**
     * Passes the record as JSON under myObject, with a list position of 3 that the delete result
     * hands back.
     */
    private RecordAudioActivity open(RecordInfo info) {
        Intent intent = new Intent(mApp, RecordAudioActivity.class)
                .putExtra("myObject", new Gson().toJson(info)).putExtra("position", 3);
        return Robolectric.buildActivity(RecordAudioActivity.class, intent).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts rows in the records table through the helper.
     */
    private int rows() {
        return RecordContactsHelper.getInstance(mApp).getCount();
    }

    @Test
    public void playAndSeekThroughPlayService() {
        // Gives the file a 65 s duration so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mInfo.getPath()),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        RecordAudioActivity activity = open(mInfo);
        activity.findViewById(R.id.ivPlay).performClick();
        // Robolectric does not run started services, so the test takes the intent and delivers it
        // itself.
        Intent play = shadowOf(mApp).getNextStartedService();
        assertEquals(mInfo.getPath(), play.getStringExtra(PlayService.EXTRA_FILENAME));
        // startId 1 is the first command; later commands to the same service use increasing ids.
        ServiceController<PlayService> service = Robolectric.buildService(PlayService.class, play).create().startCommand(0, 1);
        // 200 ms on the main looper lets the progress updates reach the seek bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.sbPlay);
        // The bar's maximum is the file length in milliseconds.
        assertEquals(65000, seekBar.getMax());

        // A drag to 30 s: the bar moves, then tells its listener that the user moved it.
        seekBar.setProgress(30000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        // The seek reaches the service as another started command.
        service.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        // 30000 ms shows as hours, minutes and seconds: 0:00:30.
        assertEquals("0:00:30", text(activity, R.id.tvCurrentPlay));
    }

    @Test
    public void recordOpenedFromHistoryPlaysItsOwnFile() throws Exception {
        // A second recording of the same number, made an hour later and given 30 s below.
        RecordInfo other = TestData.insertRecord(mApp, "0911", "0911", "2026/12/18,11:00", 0, mFolder.getRoot());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mInfo.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        RecordAudioActivity activity = open(mInfo);
        activity.findViewById(R.id.ivPlay).performClick();
        ServiceController<PlayService> service = Robolectric.buildService(PlayService.class,
                shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);
        // Opening the history pauses the playing record; the service lives on.
        activity.findViewById(R.id.rowHistory).performClick();
        // The pause command started by the history tap is delivered to the running service.
        service.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 2);

        RecordAudioActivity fromHistory = open(other);
        fromHistory.findViewById(R.id.ivPlay).performClick();
        // The play command for the second file goes to the same service instance, which must
        // switch files.
        service.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // A maximum of 30000 rather than 65000 shows that the service loaded the second file.
        assertEquals(30000, ((SeekBar) fromHistory.findViewById(R.id.sbPlay)).getMax());
    }

    @Test
    public void playAfterAPlayerErrorStartsTheFileAgain() {
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(65000, 0);
        // The player fails 1000 ms into playback.
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mInfo.getPath()), media);
        // The player answers a call in the wrong state as a device does.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            }
        });
        RecordAudioActivity activity = open(mInfo);
        activity.findViewById(R.id.ivPlay).performClick();
        ServiceController<PlayService> service = Robolectric.buildService(PlayService.class,
                shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);
        // 1500 ms runs past the error at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // The player failed at 1 s; the next tap plays the file from its start.
        activity.findViewById(R.id.ivPlay).performClick();
        service.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.sbPlay);
        // After 500 ms of play, a position under 1000 ms rules out resuming at the 1 s mark.
        assertTrue(seekBar.getProgress() > 0 && seekBar.getProgress() < 1000);
    }

    @Test
    public void notesAreStoredAndShownAtOnce() {
        RecordAudioActivity activity = open(mInfo);
        // The note row is found by its label anywhere under the content view.
        TestData.click(activity.findViewById(android.R.id.content), activity.getString(R.string.note_label));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etNotes)).setText("call back");
        // On this dialog the negative button saves the note.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the save and the text refresh queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("call back", RecordContactsHelper.getInstance(mApp).selectRecordInfo(mInfo.getId()).getNotes());
        // The info text ends with the note, so the screen shows it without being reopened.
        assertTrue(text(activity, R.id.tvInfoAudioRecord).endsWith("call back"));
    }

    @Test
    public void deleteRemovesRowAndFileAndReturnsToTheList() {
        RecordAudioActivity activity = open(mInfo);
        TestData.click(activity.findViewById(android.R.id.content), activity.getString(R.string.delete_record));
        // On this dialog the negative button confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows());
        assertFalse(new File(mInfo.getPath()).exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The position from the opening intent comes back with the result.
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareCallAndCreateContactOpenTheirScreens() {
        RecordAudioActivity activity = open(mInfo);
        View content = activity.findViewById(android.R.id.content);
        TestData.click(content, activity.getString(R.string.share_record));
        // The started intent is a chooser that wraps the share intent under EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream uri ends with the record file's path.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(mInfo.getPath()));
        TestData.click(content, activity.getString(R.string.call_user));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial uri is tel: followed by the record's number.
        assertEquals("tel:0911", call.getDataString());
        TestData.click(content, activity.getString(R.string.create_contact));
        // The create contact screen gets the number under the phone extra.
        assertEquals("0911", shadowOf(activity).getNextStartedActivity().getStringExtra("phone"));
    }

    @Test
    public void historyListsTheNumberNewestFirstAndOpensWithoutHistoryRow() throws Exception {
        // Same number, saved this time; the following record has another number and stays out of
        // the history.
        RecordInfo newer = TestData.insertRecord(mApp, "0911", "0911", "2026/12/18,11:00", 1, mFolder.getRoot());
        TestData.insertRecord(mApp, "Bob", "0922", "2026/12/18,12:00", 0, mFolder.getRoot());
        RecordAudioActivity activity = open(mInfo);
        activity.findViewById(R.id.rowHistory).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        HistoryContactsActivity historyActivity = Robolectric.buildActivity(HistoryContactsActivity.class, history).setup().get();
        ListView list = (ListView) historyActivity.findViewById(R.id.lvhistoryContact);
        // Only the two records of 0911 are listed, one recent and one saved.
        assertEquals(2, list.getAdapter().getCount());
        // The later record comes first.
        assertEquals(newer.getTime(), ((RecordInfo) list.getAdapter().getItem(0)).getTime());

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(historyActivity).getNextStartedActivity();
        RecordAudioActivity fromHistory = Robolectric.buildActivity(RecordAudioActivity.class, opened).setup().get();
        // A record opened from the history has no history row, so histories do not nest.
        assertEquals(View.GONE, fromHistory.findViewById(R.id.rowHistory).getVisibility());
        // A saved record has no save row.
        assertEquals(View.GONE, fromHistory.findViewById(R.id.rowSave).getVisibility());
    }

    @Test
    public void sizeOfAMegabyteAndMoreShowsInMb() throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(mInfo.getPath(), "rw")) {
            // 1572864 bytes is 1.5 times 1048576, which shows as 1.5 Mb.
            file.setLength(1572864);
        }
        assertTrue(text(open(mInfo), R.id.tvInfoAudioRecord).contains("1.5 Mb"));
    }

    @Test
    public void missingFileShowsItsToastAndNoSize() {
        // Only the file goes; the database row stays.
        new File(mInfo.getPath()).delete();
        RecordAudioActivity activity = open(mInfo);
        assertEquals("The file has been delete", ShadowToast.getTextOfLatestToast());
        // The size falls back to 0 Kb.
        assertTrue(text(activity, R.id.tvInfoAudioRecord).contains("0 Kb"));
    }

    @Test
    public void dayHeaderStandsAboveTheFirstRowOfEachDay() {
        // Two rows on one day, then one on the day before.
        ArrayList<RecordInfo> list = new ArrayList<>(Arrays.asList(
                new RecordInfo("a", "1", "0:00:01", "2026/12/18,11:00", "", "", 0),
                new RecordInfo("b", "2", "0:00:01", "2026/12/18,10:00", "", "", 1),
                new RecordInfo("c", "3", "0:00:01", "2026/12/17,10:00", "", "", 0)));
        RecordInfoAdapter adapter = new RecordInfoAdapter(mApp, R.layout.custom_list_record, list);
        // Called before getView so each row knows whether it starts a day.
        adapter.setGroup();
        int[] visible = new int[3];
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, null);
            visible[i] = row.findViewById(R.id.tvHeader).getVisibility();
            // The third row starts a new day, and its header shows the date part of its time.
            if (i == 2) {
                assertEquals("2026/12/17", ((TextView) row.findViewById(R.id.tvHeader)).getText().toString());
            }
        }
        // Compared as strings, so a failure prints all three visibilities.
        assertEquals(Arrays.toString(new int[]{View.VISIBLE, View.GONE, View.VISIBLE}), Arrays.toString(visible));
    }

    /**
     * Adds two recent records and one saved record to the record from setUp; with typeDelete true
     * only the three recent ones are listed.
     */
    private DeleteSelectActivity openDeleteSelect() throws Exception {
        TestData.insertRecord(mApp, "Bob", "0922", "2026/12/18,11:00", 0, mFolder.getRoot());
        TestData.insertRecord(mApp, "Cid", "0933", "2026/12/18,12:00", 0, mFolder.getRoot());
        TestData.insertRecord(mApp, "Kept", "0944", "2026/12/18,13:00", 1, mFolder.getRoot());
        // Position 0 is the row ticked when the screen opens.
        Intent intent = new Intent(mApp, DeleteSelectActivity.class).putExtra("typeDelete", true).putExtra("position", 0);
        return Robolectric.buildActivity(DeleteSelectActivity.class, intent).setup().get();
    }

    @Test
    public void deleteSeveralWithAll() throws Exception {
        DeleteSelectActivity activity = openDeleteSelect();
        ((CheckBox) activity.findViewById(R.id.cbAllSelects)).setChecked(true);
        // Ticking all counts the three recent rows; the saved one is not listed.
        assertEquals("3", text(activity, R.id.tvnumberSelects));
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // The confirm dialog's OK button is found by its text.
        TestData.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");

        // Only the saved record is left.
        assertEquals(1, rows());
        assertFalse(new File(mInfo.getPath()).exists());
        Intent result = shadowOf(activity).getResultIntent();
        // Deleted positions come back highest first: 2, 1, 0.
        assertEquals(Arrays.asList(2, 1, 0), result.getIntegerArrayListExtra("delete_list"));
        // The result marks that the deleted rows came from the recent list.
        assertTrue(result.getBooleanExtra("is_recent_list", false));
    }

    @Test
    public void tickingRowsCountsThemAndKeepsTheAllBoxInStep() throws Exception {
        DeleteSelectActivity activity = openDeleteSelect();
        ListView list = (ListView) activity.findViewById(R.id.lvDeleteRecordSelects);
        CheckBox all = (CheckBox) activity.findViewById(R.id.cbAllSelects);
        // Row 0 is already ticked from the opening position, so one more makes two.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("2", text(activity, R.id.tvnumberSelects));
        assertFalse(all.isChecked());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("3", text(activity, R.id.tvnumberSelects));
        // With every row ticked, the all box checks itself.
        assertTrue(all.isChecked());

        all.setChecked(false);
        // Clearing the all box unticks every row, and the delete item hides once no row is ticked.
        assertEquals(-1, adapter(activity).getArraySelects().indexOfValue(true));
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_delete).isVisible());
    }

    private DeleteRecordAdapter adapter(DeleteSelectActivity activity) {
        return (DeleteRecordAdapter) ((ListView) activity.findViewById(R.id.lvDeleteRecordSelects)).getAdapter();
    }
}
