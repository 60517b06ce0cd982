/*
 * Robolectric tests play a phone call against RecordService and check the recorded file, its
 * database row, the notification and the list that shows it. The helpers run in order: offHook
 * delivers a phone-state broadcast, fires OFFHOOK on the telephony listener that then exists and
 * runs RecordService with the intent the app asked to start; waitForRecording polls until a
 * non-empty file appears and gives it a 65 s duration; idle sets the call state to IDLE, checks
 * the stop request and destroys the service. setUp gives each test a fresh folder, format 0,
 * granted permissions and a reset database singleton.
 */
package hust.hai.recoder.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import hust.hai.recoder.Broadcast.CallBroadcastReceiver;
import hust.hai.recoder.MainActivity;
import hust.hai.recoder.Model.RecordInfo;
import hust.hai.recoder.Model.UserContacts;
import hust.hai.recoder.Provider.RecordContactsHelper;
import hust.hai.recoder.R;
import hust.hai.recoder.TestData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A call from off-hook to idle, with the host's part played here: call states, the running
 * service, the recorded file's duration.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {
    /**
     * A new empty folder per test; setUp stores its path as PREF_FILE_DIRECTORY, so recordings
     * land there and recordedFile sees only this test's files.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private Application mApp;
    private SharedPreferences mPreferences;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Runs before anything calls RecordContactsHelper.getInstance, so the helper is built for
        // this test's application and not kept from an earlier test.
        TestData.resetDatabase();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mApp);
        // Format 0 gives the .mp3 files most tests expect; oggFormatWritesOggVorbis switches to 1.
        // apply updates the in-memory preferences at once, so the service reads these values while
        // the disk write may still be pending.
        mPreferences.edit().putString("PREF_FILE_DIRECTORY", mFolder.getRoot().getPath())
                .putInt("PREF_FILE_FORMAT", 0).apply();
        // With these granted the receiver starts the service; withoutPermissionsOnlyAToast denies
        // RECORD_AUDIO to take the other path.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALL_LOG);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The phone goes off-hook; the host then runs the service that the listener started. */
    private ServiceController<RecordService> offHook(String number) {
        // The broadcast comes first and the main looper must run it; only then does the telephony
        // shadow hold the listener called below.
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow passes a number with RINGING alone; a device passes it off-hook too.
        shadowOf(telephony()).getListener().onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, number);
        // Robolectric only records startService calls, so the intent is taken here, its action
        // checked, and the service built from it below.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(RecordService.START_RECORDING, started.getAction());
        // A service built by a controller is not listed by ActivityManager's shadow on its own, so
        // RecordService is listed by hand for code that asks for running services during the call.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(mApp, RecordService.class);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // Runs onCreate, then onStartCommand with flags 0 and startId 1; later commands sent to
        // the same controller use startIds 2 and 3.
        return Robolectric.buildService(RecordService.class, started).create().startCommand(0, 1);
    }

    /** The call ends: the listener stops the service and the host destroys it. */
    private void idle(ServiceController<RecordService> service) {
        // The shadow tells the registered listener of IDLE; the listener's stopService is only
        // recorded, which the next line checks.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(RecordService.class.getName(),
                shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        // A recorded stop does not run onDestroy, so the controller does; the looper then runs
        // what was posted to the main thread meanwhile, before the test's checks.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File recordedFile() {
        // Recordings sit one subfolder below AUDIO_RECORDER_FOLDER; only the first subfolder's
        // first file is read, enough since each test writes at most one file to its own folder.
        File[] days = new File(mFolder.getRoot(), RecordService.AUDIO_RECORDER_FOLDER).listFiles();
        if (days == null || days.length == 0) {
            return null;
        }
        File[] files = days[0].listFiles();
        return files.length == 0 ? null : files[0];
    }

    private File waitForRecording() throws InterruptedException {
        File file = null;
        // The recorder writes on another thread, so the folder is polled up to 50 times at 100 ms,
        // about 5 s, until the file exists with data.
        for (int i = 0; i < 50 && (file == null || file.length() == 0); i++) {
            Thread.sleep(100);
            file = recordedFile();
        }
        // The shadow then answers 65000 ms for this path; set before the call ends, it is stored
        // as 65 s, 0 h 1 min 5 s, "0:01:05".
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        return file;
    }

    @Test
    public void callIsRecordedToMp3AndListedInRecentTab() throws Exception {
        // The activity is open before the call, so the last checks show its recent list taking in
        // a recording made meanwhile.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stored as "0912345678" with the spaces gone, and with no contacts set up the name column
        // holds that number too.
        ServiceController<RecordService> service = offHook("0912 345 678");
        File file = waitForRecording();
        idle(service);

        assertTrue(file.getName().endsWith(".mp3"));
        byte[] bytes = Files.readAllBytes(file.toPath());
        // An MPEG audio frame begins with 11 set sync bits: all of the first byte and the top
        // three of the second.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals(0xE0, bytes[1] & 0xE0);

        Cursor row = RecordContactsHelper.getInstance(mApp).getReadableDatabase().rawQuery(
                "SELECT name, phone, duration, time, path, calltype, saved FROM RECORDCONTACTS", null);
        assertTrue(row.moveToFirst());
        assertEquals("0912345678", row.getString(0));
        assertEquals("0912345678", row.getString(1));
        assertEquals("0:01:05", row.getString(2));
        // Year/month/day,hour:minute with zero-padded fields.
        assertTrue(row.getString(3).matches("\\d{4}/\\d\\d/\\d\\d,\\d\\d:\\d\\d"));
        assertEquals(file.getPath(), row.getString(4));
        // Call type 0 when no outgoing-call broadcast came first (outgoingCallIsStoredAsOutgoing
        // gets 1).
        assertEquals(0, row.getInt(5));
        assertEquals(0, row.getInt(6));
        row.close();

        ListView recent = (ListView) main.findViewById(R.id.lvRecentRecord);
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals(file.getPath(), ((RecordInfo) recent.getAdapter().getItem(0)).getPath());
    }

    @Test
    public void stopWhileRecordingKeepsTheLastSamples() throws Exception {
        // The host's microphone gives one second of sound, then nothing.
        final AtomicInteger left = new AtomicInteger(44100);
        // Hands out at most the samples left, 44100 being one second at the 44.1 kHz assumed
        // below, then 0 on every later read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                int read = Math.min(size, left.get());
                left.addAndGet(-read);
                return read;
            }
        });
        ServiceController<RecordService> service = offHook("0912345678");
        File file = waitForRecording();
        // Waits until the source is drained, so every sample has been read before the call ends.
        while (left.get() > 0) {
            Thread.sleep(20);
        }
        idle(service);

        // 32 kbps MPEG-1 Layer III frames of 1152 samples each, after LAME's delay of 576.
        byte[] bytes = Files.readAllBytes(file.toPath());
        int frames = 0;
        for (int i = 0; i < bytes.length; frames++) {
            // 0xFB holds the last sync bits, MPEG-1, Layer III and no CRC, so each frame must
            // start with it.
            assertEquals((byte) 0xFB, bytes[i + 1]);
            // Frame bytes are 144 * bitrate / sample rate plus the padding bit (bit 1 of the third
            // byte): 144 * 32000 / 44100 = 104 in integer division, so each frame takes 104 or 105
            // bytes.
            i += 144 * 32000 / 44100 + ((bytes[i + 2] >> 1) & 1);
        }
        // 576 + 44100 = 44676 samples need at least 39 frames (38 * 1152 = 43776, 39 * 1152 =
        // 44928), so the last buffered samples must reach the file on stop.
        assertTrue(frames * 1152 >= 576 + 44100);
    }

    /** Robolectric interrupts a stop that still waits for the recorder when the time is up. */
    @Test(timeout = 10000)
    public void callEndingBeforeTheRecorderRunsEndsItAtOnce() {
        // The recorder thread is held at its first log line until stopRecording, having told it
        // to stop, interrupts it.
        ShadowLog.stream = new PrintStream(System.out) {
            @Override
            public void println(String line) {
                try {
                    // Every log line lands here and is dropped, as super.println is never called;
                    // the thread logging "Recorder start" waits on a latch nobody counts down, so
                    // it is held 8 s unless interrupted.
                    if (line.contains("Recorder start")) {
                        new CountDownLatch(1).await(8, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        };
        ServiceController<RecordService> service = offHook("0912345678");
        long start = System.nanoTime();
        try {
            idle(service);
        } finally {
            // In finally, so later tests log normally even when idle fails.
            ShadowLog.stream = null;
        }
        // Under 4 s, half the 8 s hold, so stopping did not wait the hold out.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(4));
    }

    @Test
    public void outgoingCallIsStoredAsOutgoing() throws Exception {
        // Sent before the call is picked up; the row then gets call type 1, and mOutGoingCall
        // reads 0 again after the call.
        mApp.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        ServiceController<RecordService> service = offHook("0912345678");
        waitForRecording();
        idle(service);
        // Id 1 is the first row after resetDatabase.
        assertEquals(1, RecordContactsHelper.getInstance(mApp).selectRecordInfo(1).getCallType());
        assertEquals(0, CallBroadcastReceiver.mOutGoingCall);
    }

    @Test
    public void oggFormatWritesOggVorbis() throws Exception {
        mPreferences.edit().putInt("PREF_FILE_FORMAT", 1).apply();
        ServiceController<RecordService> service = offHook("0912345678");
        File file = waitForRecording();
        idle(service);

        assertTrue(file.getName().endsWith(".ogg"));
        byte[] bytes = Files.readAllBytes(file.toPath());
        // An Ogg stream opens with the page marker "OggS" and Vorbis header packets carry
        // "vorbis"; ISO-8859-1 maps each byte to one char so raw bytes can be searched.
        assertEquals("OggS", new String(bytes, 0, 4, "US-ASCII"));
        assertTrue(new String(bytes, "ISO-8859-1").contains("vorbis"));
    }

    @Test
    public void numberInFilterListIsNotRecordedUntilAskedFromTheNotification() throws Exception {
        RecordContactsHelper.getInstance(mApp).insertDataFilter(new UserContacts("Boss", "0912345678"));
        ServiceController<RecordService> service = offHook("0912345678");
        // 200 ms gives a recorder time to create a file had one started.
        Thread.sleep(200);
        assertNull(recordedFile());
        assertEquals(mApp.getString(R.string.no_recording), notificationText());

        // The notification's button records the skipped call anyway.
        service.withIntent(new Intent("PAUSE_AND_RESUME_RECORDING")).startCommand(0, 2);
        File file = waitForRecording();
        assertEquals(mApp.getString(R.string.recording_status), notificationText());
        idle(service);
        assertTrue(file.length() > 0);
    }

    @Test
    public void pauseStopsTheFileGrowingAndResumeContinuesIt() throws Exception {
        ServiceController<RecordService> service = offHook("0912345678");
        File file = waitForRecording();
        service.withIntent(new Intent("PAUSE_AND_RESUME_RECORDING")).startCommand(0, 2);
        assertEquals(mApp.getString(R.string.no_recording), notificationText());
        // 200 ms lets writes already under way finish before the size is taken; the next 300 ms
        // must add nothing.
        Thread.sleep(200);
        long paused = file.length();
        Thread.sleep(300);
        assertEquals(paused, file.length());

        service.withIntent(new Intent("PAUSE_AND_RESUME_RECORDING")).startCommand(0, 3);
        // After resuming, 400 ms of recording must add bytes.
        Thread.sleep(400);
        assertTrue(file.length() > paused);
        idle(service);
    }

    @Test
    public void recordModeOneSkipsNumbersInContacts() throws Exception {
        // Contacts come from HostProvider under the contacts authority with one row, Ann at 0911;
        // READ_CONTACTS lets it be read.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestData.HostProvider.sRows = new String[][]{{"Ann", "0911"}};
        Robolectric.setupContentProvider(TestData.HostProvider.class, "com.android.contacts");
        mPreferences.edit().putInt("PREF_RECORD_MODE", 1).apply();
        ServiceController<RecordService> service = offHook("0911");
        Thread.sleep(200);
        idle(service);
        // 0911 is Ann's number, so mode 1 wrote nothing; 0922 below is unknown and is recorded.
        assertNull(recordedFile());

        service = offHook("0922");
        waitForRecording();
        idle(service);
        assertEquals(1, RecordContactsHelper.getInstance(mApp).getCount());
    }

    @Test
    public void disabledRecordingRecordsNothing() throws Exception {
        mPreferences.edit().putBoolean("PREF_RECORD_CALLS", false).apply();
        ServiceController<RecordService> service = offHook("0912345678");
        Thread.sleep(200);
        idle(service);
        assertNull(recordedFile());
        assertEquals(0, RecordContactsHelper.getInstance(mApp).getCount());
    }

    @Test
    public void withoutPermissionsOnlyAToast() {
        // Without RECORD_AUDIO no service starts and a toast with update_permission_notify shows
        // instead.
        shadowOf(mApp).denyPermissions(Manifest.permission.RECORD_AUDIO);
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "0912345678");
        assertNull(shadowOf(mApp).getNextStartedService());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(mApp.getString(R.string.update_permission_notify)));
    }

    private String notificationText() {
        Notification notification = shadowOf((NotificationManager) mApp
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(RecordService.RECORDING_NOTIFICATION_ID);
        // The RemoteViews are inflated to read the status TextView as it would show.
        View view = notification.contentView.apply(mApp, null);
        return ((TextView) view.findViewById(R.id.tv_notify_status)).getText().toString();
    }

    @Test
    public void saveAndCancelBroadcasts() throws Exception {
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted first, so size 0 below shows the receiver removed it.
        notifications.notify(RecordService.RECORDING_NOTIFICATION_ID, new Notification());
        RecordInfo info = new RecordInfo("Ann", "0912345678", "0:00:05", "2026/12/18,10:00", "", "/x.mp3", 1);
        // The save action carries the record as Gson JSON under myObjectInfo; the receiver inserts
        // it, toasts saved_success and removes the notification.
        mApp.sendBroadcast(new Intent("hai.ithust.action.save").putExtra("myObjectInfo", new Gson().toJson(info)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RecordContactsHelper.getInstance(mApp).getCount());
        assertEquals(mApp.getString(R.string.saved_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(notifications).size());

        File file = mFolder.newFile("call.mp3");
        notifications.notify(RecordService.RECORDING_NOTIFICATION_ID, new Notification());
        // The cancel action carries pathFile; the receiver deletes that file and removes the
        // notification.
        mApp.sendBroadcast(new Intent("hai.ithust.action.cancel").putExtra("pathFile", file.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(0, shadowOf(notifications).size());
    }
}
