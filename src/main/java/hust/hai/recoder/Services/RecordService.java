/*
 * Records phone calls to audio files from a started service that is driven entirely by intents.
 * onCreate loads the preferences, and onStartCommand takes the phone number extra and an action.
 * START_RECORDING applies the record mode and blacklist rules, then shows a foreground
 * notification whether or not recording began. The notification's button sends
 * PAUSE_AND_RESUME_RECORDING back to this service, which toggles isCallRecording and the shared
 * mRecordManager, mRemoteViews and mBuilder. onDestroy stops any recorder, stores a RecordInfo in
 * the database and broadcasts it.
 */
package hust.hai.recoder.Services;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.RemoteViews;

import hust.hai.recoder.AudioProcessing.RecorderManager;
import hust.hai.recoder.Broadcast.CallBroadcastReceiver;
import hust.hai.recoder.Contants;
import hust.hai.recoder.Model.RecordInfo;
import hust.hai.recoder.Provider.RecordContactsHelper;
import hust.hai.recoder.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordService extends Service{
    private final String TAG = "RecordService";
    /**
     * The same id is used by startForeground and by the pause and resume updates, so each update
     * replaces the one notification instead of adding another.
     */
    public static final int RECORDING_NOTIFICATION_ID = 1939;
    private static final String AUDIO_RECORDER_FILE_EXT_MP3 = ".mp3";
    private static final String AUDIO_RECORDER_FILE_EXT_OGG = ".ogg";
    public static final String AUDIO_RECORDER_FOLDER = "Call Recorder";
    public static final String START_RECORDING = "START_RECORDING";
    /**
     * Only the notification button built in showRecordNotification sends this action, and it
     * targets this service itself.
     */
    private final String PAUSE_AND_RESUME_RECORDING = "PAUSE_AND_RESUME_RECORDING";
    public static final String NEW_RECORD_ACTION = "NEW_RECORD_ACTION";
    /**
     * Mode 0 records every number not on the blacklist, and mode 1 records only numbers that are
     * neither in contacts nor blacklisted. Any other value never records automatically.
     */
    private int mRecordMode = 0;
    private int mRecordFormat = 0;

    private RecorderManager mRecordManager = null;

    private Context mContext;
    private String mPhoneNumber;
    private String mFileName;
    private String mTimeCall;
    private boolean isCallRecording = false;
    /**
     * Copied once in onCreate from the receiver's static field, which onDestroy then resets to 0.
     */
    private int mCallDirection;

    private SharedPreferences mPreferences;
    private RecordContactsHelper mDatabaseHelper;

    private boolean isAppRecordEnable;

    private NotificationCompat.Builder mBuilder;
    private RemoteViews mRemoteViews;
    private NotificationManager mNotificationManager;

    /**
     * Builds <directory>/Call Recorder/<dd MM yyyy>/<millis><ext>, creating the day folder first.
     * For example, a directory of /sdcard, millis 1234 and MP3 format give /sdcard/Call
     * Recorder/<day>/1234.mp3.
     */
    private String getFilename(){
        String filepath = mPreferences.getString("PREF_FILE_DIRECTORY",
                Environment.getExternalStorageDirectory().getPath());

        File file =new File(filepath,AUDIO_RECORDER_FOLDER+ "/" + getTimeDayFolder());
        if (!file.exists()) {
            // The mkdirs result is only logged, and the path is returned either way.
            boolean status = file.mkdirs();
            if (status){
                Log.d(TAG,"Create directory successfully");
            }
            else {
                Log.d(TAG,"The directory exist");
            }
        }
        // Any format other than MP3_FORMAT gets the .ogg extension.
        return (mRecordFormat == RecorderManager.MP3_FORMAT ? (file.getAbsolutePath() + "/" +
                System.currentTimeMillis() + AUDIO_RECORDER_FILE_EXT_MP3):(file.getAbsolutePath()
                + "/" + System.currentTimeMillis() + AUDIO_RECORDER_FILE_EXT_OGG));
    }


    /**
     * Each start creates a new RecorderManager and a new timestamped file name. mFileName is what
     * addToDatabase later measures and stores.
     */
    private void startRecording() {
        mFileName = getFilename();
        mRecordManager = new RecorderManager(mContext);
        mRecordManager.startRecording(mFileName,mRecordFormat);
    }

    /**
     * Setting the field to null marks that no recorder exists; onDestroy and onResumeRecording
     * both test for that.
     */
    private void stopRecording() {
        if (mRecordManager != null) {
            mRecordManager.stopRecording();
            mRecordManager.destroy();
            mRecordManager = null;
        }
    }

    /**
     * Looks up the contact display name for a phone number.
     *
     * @param phoneNumber : the current incoming/outgoing number.
     * @return the display name in contact, or null if not found.
     */
    public String readContactsFromDevices(String phoneNumber) {
        String name = null;
        // Without READ_CONTACTS this returns null, so in mode 1 every number counts as not in
        // contacts.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // The number is URI-encoded so characters such as '+' survive; only the first matching
            // row's name is used.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.
                    PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Defaults when unset: recording enabled, mode 0, format 1, audio source 1.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        isAppRecordEnable = mPreferences.getBoolean("PREF_RECORD_CALLS", true);
        mRecordMode = mPreferences.getInt("PREF_RECORD_MODE",0);
        mRecordFormat = mPreferences.getInt("PREF_FILE_FORMAT",1);
        mContext = getBaseContext();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mDatabaseHelper = RecordContactsHelper.getInstance(mContext);
        // The direction is captured here, once per service instance, before onDestroy clears the
        // static field.
        mCallDirection = CallBroadcastReceiver.mOutGoingCall;
        // A static setting on RecorderManager, assigned before any recording in this service
        // starts.
        RecorderManager.mAudioSourceSettings  = mPreferences.getInt("PREF_AUDIO_SOURCE",1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When recording is disabled in preferences, every intent is ignored and no notification
        // appears.
        if (isAppRecordEnable) {
            String tempNumber = intent.getStringExtra(Contants.EXTRA_PHONE_NUMBER);
            // Numbers of length 0 or 1 are ignored and the previous value is kept. The
            // notification's intent carries no number, so it leaves mPhoneNumber unchanged.
            if (tempNumber != null && tempNumber.length() > 1) {
                mPhoneNumber = PhoneNumberUtils.stripSeparators(tempNumber);
                Log.i(TAG, "Phone number is " + mPhoneNumber);
            }
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case START_RECORDING:
                        onStartRecording();
                        break;
                    case PAUSE_AND_RESUME_RECORDING:
                        // The current state picks the direction: recording pauses, while not
                        // recording resumes or starts.
                        if (isCallRecording) {
                            onPauseRecording();
                        } else {
                            onResumeRecording();
                        }
                        break;
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    public void onStartRecording() {
        int RECORD_ALL = 0;
        int RECORD_OUT_OF_CONTACT = 1;
        // This guard stops a repeated START_RECORDING from creating a second recorder and file.
        if (!isCallRecording) { // just for safe
            if (mRecordMode == RECORD_ALL) {
                    /*
                    record all number except numbers in blacklist
                     */
                if (!mDatabaseHelper.isBlackList(mPhoneNumber)) {
                    isCallRecording = true;
                    mTimeCall = getTimeCall();
                    startRecording();
                    showRecordNotification();
                }
            } else if (mRecordMode == RECORD_OUT_OF_CONTACT) {
                if ((readContactsFromDevices(mPhoneNumber) == null) && !mDatabaseHelper.isBlackList(mPhoneNumber)) { // we only record the number which not in contacts
                    /*
                    record all number which not in contacts and not in blacklist
                     */
                    isCallRecording = true;
                    mTimeCall = getTimeCall();
                    startRecording();
                    showRecordNotification();
                }
            }
            // Showing the notification when the rules skipped the call lets the user start
            // recording by hand. The button then reaches onResumeRecording with mRecordManager
            // still null.
            if (!isCallRecording){
                showRecordNotification();
            }
        }
    }

    /**
     * This relies on mRemoteViews and mBuilder having been created by showRecordNotification
     * during START_RECORDING.
     */
    public void onResumeRecording() {
        Log.d(TAG,"on Resume Recording");
        if (!isCallRecording) {
            // A null recorder means nothing was recorded yet for this call, so a new file and call
            // time are started. Otherwise the existing file continues.
            if (mRecordManager == null) {
                mTimeCall = getTimeCall();
                startRecording();
            }else {
                mRecordManager.resumeRecording();
            }
            isCallRecording = true;

            mRemoteViews.setImageViewResource(R.id.iv_notify_pause_and_resume, R.drawable.ic_notify_pause);
            mRemoteViews.setTextViewText(R.id.tv_notify_status, getString(R.string.recording_status));
            mBuilder.setSmallIcon(R.drawable.ic_recording_enable);
            mBuilder.setContent(mRemoteViews);
            mNotificationManager.notify(RECORDING_NOTIFICATION_ID, mBuilder.build());
        }
    }

    public void onPauseRecording(){
        Log.d(TAG,"on Pause Recording");
        if (isCallRecording){
            // Pausing keeps the recorder and file open; mRecordManager stays non-null, so
            // onDestroy still saves the recording.
            mRecordManager.pauseRecording();
            isCallRecording = false;

            mRemoteViews.setImageViewResource(R.id.iv_notify_pause_and_resume,R.drawable.ic_notify_record);
            mBuilder.setSmallIcon(R.drawable.ic_recording_disable);
            mRemoteViews.setTextViewText(R.id.tv_notify_status, getString(R.string.no_recording));
            mBuilder.setContent(mRemoteViews);
            mNotificationManager.notify(RECORDING_NOTIFICATION_ID, mBuilder.build());

        }
    }

    public void showRecordNotification() {
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.notify_recording_layout);
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX).setContent(mRemoteViews);

        Intent mIntentPauseAndResume = new Intent(mContext, RecordService.class);
        mIntentPauseAndResume.setAction(PAUSE_AND_RESUME_RECORDING);
        // The request code and flags are both 0.
        PendingIntent mPauseAndResumePending = PendingIntent.getService(mContext, 0, mIntentPauseAndResume, 0);

        mRemoteViews.setOnClickPendingIntent(R.id.iv_notify_pause_and_resume,mPauseAndResumePending);

        if (isCallRecording) {
            mRemoteViews.setImageViewResource(R.id.iv_notify_pause_and_resume, R.drawable.ic_notify_pause);
            mBuilder.setSmallIcon(R.drawable.ic_recording_enable);
            mRemoteViews.setTextViewText(R.id.tv_notify_status, getString(R.string.recording_status));
        } else {
            mRemoteViews.setImageViewResource(R.id.iv_notify_pause_and_resume, R.drawable.ic_notify_record);
            mBuilder.setSmallIcon(R.drawable.ic_recording_disable);
            mRemoteViews.setTextViewText(R.id.tv_notify_status, getString(R.string.no_recording));
        }
        // Running in the foreground ties the notification's lifetime to the service until
        // stopForeground in onDestroy.
        startForeground(RECORDING_NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    public void onDestroy(){
        // A recording is saved only if a recorder was ever created, even if it is paused at the
        // end. Calls the rules skipped and never started by hand store nothing.
        if (mRecordManager != null ){
            Log.i("CallRecorder","RecordService::onDestroy calling recorder.release()");
            stopRecording();
            addToDatabase();
        }
        isCallRecording = false;
        stopForeground(true);
        // Resetting the shared static value keeps a later call from inheriting this call's
        // direction.
        CallBroadcastReceiver.mOutGoingCall = 0; // set default value
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The display name falls back to the raw number when no contact matches. The comment field is
     * always stored as an empty string.
     */
    public void addToDatabase(){
        Log.d(TAG,"mCallDirection: " + mCallDirection);
        String duration = getDurationAudio(mFileName);
        String nameUser = readContactsFromDevices(mPhoneNumber);
        RecordInfo info = new RecordInfo(
                (nameUser == null)? mPhoneNumber : nameUser,
                mPhoneNumber,
                duration,
                mTimeCall,
                "",
                mFileName,
                mCallDirection);

        // A duration of "0:00:00" also results when the file's metadata can't be read, because
        // getDurationAudio falls back to 0.
        if (!duration.equals("0:00:00") && mPhoneNumber != null){ //recordings under one second and unknown numbers are not added to the database
             mDatabaseHelper.InsertData(info);
            //broadcast the new record to listeners
            Intent newRecordIntent = new Intent();
            newRecordIntent.setAction(NEW_RECORD_ACTION);
            newRecordIntent.setPackage(getPackageName());
            newRecordIntent.putExtra("object",info);
            sendBroadcast(newRecordIntent);
        }
    }

    public String getTimeCall() {
        // The time is taken when recording starts, not when the call began or ended.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd,HH:mm", Locale.getDefault());
        Date currentTime = new Date();
        return sdf.format(currentTime);
    }


    public String getTimeDayFolder(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy", Locale.getDefault());
        Date currentTime = new Date();
        return sdf.format(currentTime);
    }

    /**
     * Truncates milliseconds to whole seconds and formats them as h:mm:ss. For example, 3725000 ms
     * gives 3725 s, so 3725/3600 = 1, (3725%3600)/60 = 2 and 3725%60 = 5, producing "1:02:05".
     */
    public String getDurationAudio(String fileName) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Log.d(TAG,"fileName: " + fileName);
        int duration = 0;
        try {
            mmr.setDataSource(fileName);
            // If the file is missing or the metadata is absent or unparsable, the exception is
            // printed and duration stays 0.
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Release is attempted even after a failed read, and its own exceptions are only
            // printed.
            mmr.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return String.format(Locale.getDefault(),"%d:%02d:%02d", duration / 3600, (duration % 3600) / 60, duration % 60);
    }

}
