/*
 * Shows the details of one call recording passed in as JSON and offers playback, saving, notes,
 * sharing, deletion, contact creation and call history for it. onCreate binds the views, parses a
 * RecordInfo from the myObject extra, hides rows that don't apply and fills the info text.
 * Playback is handed to PlayService through start-service intents carrying the file path, while an
 * inner receiver listens for its done and update broadcasts to move the seek bar and time label.
 * isPlay tracks the play/pause icon and isStart whether the seek bar may send seek requests;
 * saving and deleting return the list position to the caller as a result.
 */
package hust.hai.recoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import hust.hai.recoder.Base.BaseActivity;
import hust.hai.recoder.Model.RecordInfo;
import hust.hai.recoder.Provider.RecordContactsHelper;
import hust.hai.recoder.Services.PlayService;

import java.io.File;
import java.text.DecimalFormat;

public class RecordAudioActivity extends BaseActivity {

    private TextView infoAudioRecord;
    private ImageView mPlayRecordImage;
    private TextView mAudioRecordName;
    private TextView mCurrentPlayTimeText;
    private TextView mDurationTimeText;
    private Context mContext;
    private UpdateReceiver receiver;
    private TableRow mSavedRow;
    private TableRow mSaveContactRow;
    private TableRow mHistoryRow;
    private View mSaveRecordLine;
    private View mSaveContactLine;
    private View mHistoryLine;

    /**
     * Label prefixes loaded in getStringFromResource, which must run before showInfoAudioRecord
     * builds text from them.
     */
    private String TIME_CALL, TIME_DURATION, AUDIO_NOTE, PATH_FILE, AUDIO_SIZE;

    /**
     * Info text without the notes line, kept so the notes dialog can append fresh notes without
     * rebuilding the rest.
     */
    private String infoAudio;
    private String filePathAudio;
    /**
     * Index of this record in the caller's list, echoed back in every result intent.
     */
    private int positionInList;
    private RecordContactsHelper helper;
    private RecordInfo info;
    private String jsonMyObject;
    /**
     * True while the pause icon is shown; shareRecord, createContacts and showHistoryContacts use
     * it to decide whether to send a stop request first.
     */
    private boolean isPlay = false;
    /**
     * Set once play is pressed and cleared on done or destroy; until then seek bar drags are not
     * forwarded.
     */
    private boolean isStart = false;
    private SeekBar playerBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.record_file_layout);
        // initWidget also assigns mContext, so it has to run before the helper is built with it.
        initWidget();
        helper = new RecordContactsHelper(mContext);

        // When opened from the history screen the history row and its divider are hidden, so that
        // screen cannot be reopened from here.
        if(getIntent().getBooleanExtra("isHistory", false)){
            mHistoryRow.setVisibility(View.GONE);
            mHistoryLine.setVisibility(View.GONE);
        }

        // Get data from parent activity
        jsonMyObject = getIntent().getStringExtra("myObject");

        positionInList = getIntent().getIntExtra("position", 0);

        // Creating Gson constructor object
        Gson gson = new Gson();
        // Everything below reads from info, so a missing myObject extra leaves nothing to show.
        info = gson.fromJson(jsonMyObject, RecordInfo.class);
        // A saved value of 1 means the record is already kept, so the save row and its line are
        // hidden.
        if(info.getSaved() == 1){
            mSavedRow.setVisibility(View.GONE);
            mSaveRecordLine.setVisibility(View.GONE);
        }

        filePathAudio = info.getPath();
        // Getting String from Resources
        getStringFromResource();

        // Get info audio record when user clicked
        showInfoAudioRecord();
        // Register action for seekbar and PlayService
        receiver = new UpdateReceiver();
        // Registered once for the screen's life, so that a return to it adds no second filter.
        // One receiver instance is registered for both the done and update broadcasts.
        registerReceiver(receiver, new IntentFilter(Contants.ACTION_MEDIA_PLAYER_DONE));
        registerReceiver(receiver, new IntentFilter(Contants.ACTION_UPDATE_DATA_PLAYER));
        registerListener();
    }

    public void getStringFromResource() {
        Resources resources = getResources();
        TIME_CALL = resources.getString(R.string.audio_date);
        TIME_DURATION = resources.getString(R.string.audio_duration);
        AUDIO_SIZE = resources.getString(R.string.audio_size);

        AUDIO_NOTE = resources.getString(R.string.audio_notes);
        PATH_FILE = resources.getString(R.string.audio_path);
    }

    public void showInfoAudioRecord() {
        String pathFile = info.getPath();
        File filenew = new File(pathFile);
        if (!filenew.exists()) {
            Toast.makeText(mContext, "The file has been delete", Toast.LENGTH_SHORT).show();
        }
        // Size is taken in whole kilobytes by integer division. Example: 1,572,864 bytes gives
        // 1536 KB, not below 1024, so it shows 1536/1024 formatted as "1.5 Mb"; 500,000 bytes
        // gives 488 and shows "488 Kb". A missing file has length 0 and shows "0 Kb".
        int file_size = (int) (filenew.length() / 1024);
        double size = filenew.length() / 1024;
        DecimalFormat df = new DecimalFormat("#.##");

        String sizeInMb = df.format(size / 1024.0);
        String sizeString;
        if (file_size < 1024) {
            sizeString = file_size + " Kb";
        } else {
            sizeString = sizeInMb + " Mb";
        }
        int callType = info.getCallType();
        // callType is used directly as an index: 0 shows incoming, 1 outgoing.
        String[] call = {"Incoming Call", "Outgoing Call"};
        // The external storage prefix of the path is replaced with "Device storage" for display.
        infoAudio = TIME_CALL + " " + info.getTime() + "\n" +
                TIME_DURATION + " " + info.getDuration() + "\n" +
                PATH_FILE + " " + pathFile.replace(Environment.getExternalStorageDirectory().toString(), "Device storage") +
                "\n" + AUDIO_SIZE + " " + sizeString + "\n" + call[callType] + "\n";

        infoAudioRecord.setText(infoAudio + AUDIO_NOTE + info.getNotes());
        mDurationTimeText.setText(info.getDuration());
        mCurrentPlayTimeText.setText("0:00:00");

        String name = info.getName();
        String phone = info.getPhone();

        // A name different from the phone number means a contact name is known, so the
        // create-contact row is hidden and "name (phone)" is shown; when they are equal only the
        // number appears.
        if (!name.equals(phone)) {
            mSaveContactRow.setVisibility(View.GONE);
            mSaveContactLine.setVisibility(View.GONE);
            mAudioRecordName.setText(name + " (" + phone + ")");
        }else {
            mAudioRecordName.setText(phone);
        }
    }

    public void initWidget() {
        mContext = this;
        mAudioRecordName = (TextView) findViewById(R.id.tv_label_record_audio);
        mPlayRecordImage = (ImageView) findViewById(R.id.ivPlay);
        mCurrentPlayTimeText = (TextView) findViewById(R.id.tvCurrentPlay);
        mDurationTimeText = (TextView) findViewById(R.id.tvDurationFile);
        infoAudioRecord = (TextView) findViewById(R.id.tvInfoAudioRecord);
        playerBar = (SeekBar) findViewById(R.id.sbPlay);
        mSaveRecordLine = findViewById(R.id.saved_line);
        mSaveContactLine = findViewById(R.id.save_contact_line);
        mHistoryLine = findViewById(R.id.history_line);

        mSavedRow = (TableRow) findViewById(R.id.rowSave);
        mSaveContactRow = (TableRow) findViewById(R.id.rowCreateContact);
        mHistoryRow = (TableRow) findViewById(R.id.rowHistory);
    }

    public void registerListener() {
        playerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // fromUser filters out the setProgress calls made by the receiver, so only real
                // drags become seek requests; progress is in the same milliseconds the service
                // reports, since the max is set to its duration.
                if (isStart && fromUser) {
                    Intent intent = new Intent(RecordAudioActivity.this, PlayService.class);
                    intent.setAction(Contants.ACTION_SEEK_PLAYER);
                    intent.putExtra("position", seekBar.getProgress());
                    mContext.startService(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    /**
     * The same intent is sent whether pausing or resuming, so isPlay here is the only record of
     * which state the icon shows.
     */
    public void playAudioRecord(View v) {
        isStart = true;

        if (!isPlay) {
            mPlayRecordImage.setImageResource(R.drawable.ic_pause_audio);
            isPlay = true;
        } else {
            mPlayRecordImage.setImageResource(R.drawable.ic_play_audio);
            isPlay = false;
        }
        // Send intent to PlayService and start playing
        Intent playIntent = new Intent(mContext, PlayService.class);
        playIntent.putExtra(PlayService.EXTRA_FILENAME, filePathAudio);
        mContext.startService(playIntent);

    }

    /**
     * Marks the record saved in the database and returns is_save_record with the position so the
     * caller can tell a save from a delete.
     */
    public void SaveRecord(View v){
        info.setSaved(1);
        helper.updateData(info);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("position", positionInList);
        resultIntent.putExtra("is_save_record", true);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
    public void callUsers(View v){
        Uri call = Uri.parse("tel:" + info.getPhone());
        Intent dial = new Intent(Intent.ACTION_DIAL, call);
        startActivity(dial);
    }
    public void notesAudioRecord(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layoutDialog = getLayoutInflater().inflate(R.layout.dialog_update_notes, null);
        builder.setTitle(getString(R.string.note_label)).setView(layoutDialog);
        final EditText notes = (EditText) layoutDialog.findViewById(R.id.etNotes);
        notes.setText(info.getNotes());
        // The negative button carries the OK label and stores the notes; the positive one, labeled
        // Cancel, only closes the dialog.
        builder.setNegativeButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Add info update to database
                info.setNotes("" + notes.getText());
                helper.updateData(info);
                // The label is rebuilt from the cached infoAudio plus the new notes, so size and
                // path are not recomputed.
                infoAudioRecord.setText(infoAudio + AUDIO_NOTE + info.getNotes());
            }
        });
        builder.setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        // Opens the keyboard with the dialog so the notes field can be edited at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    public void shareRecord(View v) {

        // If playing, the icon is reset and the same play intent is sent again before the share
        // chooser opens.
        if (isPlay) {
            // Back image view play to normal
            mPlayRecordImage.setImageResource(R.drawable.ic_play_audio);
            isPlay = false;
            Intent playIntent = new Intent(mContext, PlayService.class);
            playIntent.putExtra(PlayService.EXTRA_FILENAME, filePathAudio);
            mContext.startService(playIntent);
        }

        try {
            // A file URI built from the raw path is passed as the stream to share.
            Uri uri = Uri.parse("file:///" + filePathAudio);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share Audio Record File"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deleteRecord(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // OK removes the database row first, then the file, and returns only the position, without
        // is_save_record.
        builder.setMessage(getString(R.string.dialog_delete_message)).setNegativeButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Delete this info from database
                helper.deleteAudioInfo(info);

                // Delete file record in device system
                File fileRecord = new File(filePathAudio);
                // A failed file delete is not logged and does not stop the result from being sent.
                if (fileRecord.delete()) {
                    Log.d("AudioActivity", "Delete Success!");
                }
                // Set result for mainActivity to update list
                Intent resultIntent = new Intent();
                resultIntent.putExtra("position", positionInList);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        }).setPositiveButton(getString(R.string.Cancel), null);
        builder.show();
    }

    public void createContacts(View v) {
        // Sends the play intent again when the icon shows pause, then opens the contact insert
        // screen with the number filled in.
        if (isPlay) {
            // Back image view play to normal
            mPlayRecordImage.setImageResource(R.drawable.ic_play_audio);
            isPlay = false;
            Intent playIntent = new Intent(mContext, PlayService.class);
            playIntent.putExtra(PlayService.EXTRA_FILENAME, filePathAudio);
            mContext.startService(playIntent);
        }
        Intent localIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        localIntent.putExtra(ContactsContract.Intents.Insert.PHONE, info.getPhone());
        startActivity(localIntent);
    }

    public void showHistoryContacts(View v) {
        // Same playback reset as in createContacts, then opens the call history for this number.
        if (isPlay) {
            mPlayRecordImage.setImageResource(R.drawable.ic_play_audio);
            isPlay = false;
            Intent playIntent = new Intent(mContext, PlayService.class);
            playIntent.putExtra(PlayService.EXTRA_FILENAME, filePathAudio);
            mContext.startService(playIntent);
        }
        Intent intent = new Intent(mContext, HistoryContactsActivity.class);
        intent.putExtra("phoneNumber", info.getPhone());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPlay = false;
        isStart = false;
        // Stops playback when the screen is destroyed and then unregisters the receiver added in
        // onCreate.
        mContext.stopService(new Intent(mContext, PlayService.class));
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies a custom exit animation after the back press has finished the activity.
        overridePendingTransition(R.anim.enter_called, R.anim.exit_called);
    }


    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // On done the icon, service and flags are reset, so later seek bar drags are not
            // forwarded until play is pressed again.
            if (intent.getAction().equals(Contants.ACTION_MEDIA_PLAYER_DONE)) {
                mPlayRecordImage.setImageResource(R.drawable.ic_play_audio);
                context.stopService(new Intent(context, PlayService.class));
                isPlay = false;
                isStart = false;
            } else if (intent.getAction().equals(Contants.ACTION_UPDATE_DATA_PLAYER)) {
                // Times arrive in milliseconds. Example: currenttime 125000 becomes 125 seconds
                // and is shown as "0:02:05".
                int duration = intent.getIntExtra(Contants.EXTRA_STRING_DURATION, 0);
                int currentPosition = intent.getIntExtra(Contants.EXTRA_STRING_POSITION_DURATION, 0);
                playerBar.setProgress(currentPosition);
                playerBar.setMax(duration);

                currentPosition /= 1000;
                mCurrentPlayTimeText.setText(String.format("%d:%02d:%02d", currentPosition / 3600,
                        (currentPosition % 3600) / 60, (currentPosition % 60)));
            }
        }
    }
}
