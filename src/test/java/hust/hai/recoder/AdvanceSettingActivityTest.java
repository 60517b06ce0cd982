package hust.hai.recoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hust.hai.recoder.AudioProcessing.RecorderManager;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Each settings row, tapped, opens its choice; a choice is stored and shown at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class AdvanceSettingActivityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private Application mApp;
    private SharedPreferences mPreferences;
    private ActivityController<AdvanceSettingActivity> mController;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mApp);
        mController = Robolectric.buildActivity(AdvanceSettingActivity.class).setup();
    }

    private View row(int position) {
        RecyclerView list = (RecyclerView) mController.get().findViewById(R.id.rv_list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String content(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_content)).getText().toString();
    }

    private void tap(int position) {
        RecyclerView list = (RecyclerView) mController.get().findViewById(R.id.rv_list);
        View child = row(position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row, then item i of the action sheet it opens. */
    private void choose(int position, int item) {
        tap(position);
        ListView items = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        items.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void audioSourceIsTheIndexTheRecorderUses() {
        choose(0, 4);
        assertEquals(4, mPreferences.getInt("PREF_AUDIO_SOURCE", -1));
        assertEquals("Voice call", content(0));
        new RecorderManager(mApp);
        assertEquals(4, RecorderManager.mAudioSourceSettings);
    }

    @Test
    public void recordMode() {
        choose(1, 1);
        assertEquals(1, mPreferences.getInt("PREF_RECORD_MODE", -1));
        assertEquals("Record only numbers not in contacts", content(1));
    }

    @Test
    public void format() {
        assertEquals("OGG", content(2));
        choose(2, 0);
        assertEquals(0, mPreferences.getInt("PREF_FILE_FORMAT", -1));
        assertEquals("MP3", content(2));
    }

    @Test
    public void filterListOpensItsScreen() {
        tap(3);
        assertEquals(FilterUserContactsActivity.class.getName(),
                shadowOf(mController.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void totalFilesStoresTheNumberItself() {
        choose(4, 2);
        assertEquals(100, mPreferences.getInt("PREF_TOTAL_FILE", -1));
        assertEquals("100", content(4));
    }

    @Test
    public void qualityOf128KbpsRecordsAt128Kbps() throws Exception {
        choose(6, 2);
        assertEquals("128 kbps", content(6));
        File file = new File(mFolder.getRoot(), "call.mp3");
        RecorderManager recorder = new RecorderManager(mApp);
        recorder.startRecording(file.getPath(), RecorderManager.MP3_FORMAT);
        for (int i = 0; i < 50 && file.length() == 0; i++) {
            Thread.sleep(100);
        }
        recorder.stopRecording();
        byte[] bytes = Files.readAllBytes(file.toPath());
        // MPEG-1 layer III frame header: bitrate index 9 is 128 kbps.
        assertEquals(9, (bytes[2] >> 4) & 0xF);
    }

    @Test
    public void languageRecreatesTheScreenInVietnameseAndBack() {
        choose(7, 0);
        assertEquals("Nguồn âm thanh", ((TextView) row(0).findViewById(R.id.tv_title)).getText().toString());
        choose(7, 1);
        assertEquals("Audio source", ((TextView) row(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void chosenFolderIsStoredWithTheSuccessToast() {
        File folder = mFolder.getRoot();
        mPreferences.edit().putString("PREF_FILE_DIRECTORY", folder.getPath()).apply();
        tap(5);
        // Turned while the chooser is open: the restored chooser reports to the new screen.
        mController.recreate();
        DialogFragment chooser = null;
        for (android.app.Fragment fragment : mController.get().getFragmentManager().getFragments()) {
            if (fragment instanceof DirectoryChooserFragment) {
                chooser = (DialogFragment) fragment;
            }
        }
        chooser.getDialog().findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(folder.getPath(), mPreferences.getString("PREF_FILE_DIRECTORY", null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(mApp.getString(R.string.dialog_directory_success)));
    }

    @Test
    public void readOnlyFolderKeepsTheOldValue() {
        tap(5);
        mController.get().onSelectDirectory("/no/such/folder");
        assertFalse(mPreferences.contains("PREF_FILE_DIRECTORY"));
        assertEquals(mApp.getString(R.string.dialog_directory_error), ShadowToast.getTextOfLatestToast());
    }
}
