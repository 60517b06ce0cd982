/*
 * Plays one audio file at a time in a started service and reports progress by broadcast. Each
 * start intent does one of three things: with ACTION_SEEK_PLAYER it seeks to the "position" extra;
 * with the file already set up it toggles between pause and resume; otherwise it resets the player
 * and starts the named file. While playing, a handler task broadcasts duration and current
 * position every 50 ms, and it is removed on pause, error and destroy. Completion sends a done
 * broadcast, and an error resets the player so the next start sets a file up again.
 */
package hust.hai.recoder.Services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import hust.hai.recoder.Contants;

import java.io.IOException;

public class PlayService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener {
    /**
     * The value is used directly as the data source path.
     */
    public static final String EXTRA_FILENAME = "filename";
    private static String TAG = "CallRecorder";
    private MediaPlayer mMediaPlayer = null;
    /**
     * isPlaying tells running from paused, while isPlayingConfig records that a file has been
     * prepared, so a repeat request for it only toggles.
     */
    private boolean isPlaying = false;
    private String mRecordingFile = null;
    boolean isPlayingConfig = false;
    /**
     * The handler is bound to the thread that creates the service, so the update task runs there
     * rather than on a worker thread.
     */
    private Handler mHandler = new Handler();
    /**
     * After its first run the task posts itself every 50 ms until removeCallbacks is called;
     * IllegalStateException from a player in the wrong state is caught so the loop keeps going.
     */
    private Runnable mTaskUpdateUI = new Runnable() {
        @Override
        public void run() {
            try {
                Intent intent = new Intent();
                intent.setAction(Contants.ACTION_UPDATE_DATA_PLAYER);
                intent.putExtra(Contants.EXTRA_STRING_DURATION, mMediaPlayer.getDuration());
                intent.putExtra(Contants.EXTRA_STRING_POSITION_DURATION, mMediaPlayer.getCurrentPosition());

                sendBroadcast(intent);
            } catch (IllegalStateException isEx) {
                isEx.printStackTrace();
            }
            mHandler.postDelayed(this, 50);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnErrorListener(this);
        Log.i(TAG, "PlayService onCreate created MediaPlayer object");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "PlayService onStart called while isPlaying:" + isPlaying);

        // Seeking is done whatever the playback state; a missing "position" extra seeks to 0.
        if (Contants.ACTION_SEEK_PLAYER.equals(intent.getAction())) {
            int seek = intent.getIntExtra("position", 0);
            mMediaPlayer.seekTo(seek);
            Log.i(TAG, "Seek Media Player");
        } else if (isPlayingConfig && intent.getStringExtra(EXTRA_FILENAME).equals(mRecordingFile)) {
            // Only the file that is set up toggles; another one is set up below in its place.
            playOrPause();
        } else {
            mRecordingFile = intent.getStringExtra(EXTRA_FILENAME);
            if (mRecordingFile == null) {
                Log.w(TAG, "PlayService::onStart mRecordingFile == null, returning");
            } else {
                Log.i(TAG, "PlayService will play " + mRecordingFile);
                try {
                    // setDataSource is only allowed on an idle player, so the reset is needed
                    // before reusing a player that already played a file.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(mRecordingFile);
                    mMediaPlayer.setLooping(false); // don't support looping
                    // prepare is synchronous and blocks the calling thread until the file is ready
                    // or fails.
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();

                    // Removing first keeps a single update loop even when a new file starts while
                    // an old loop is still posted.
                    mHandler.removeCallbacks(mTaskUpdateUI);
                    mHandler.postDelayed(mTaskUpdateUI, 100);
                    // Both flags change only after start succeeds; if setup throws, they keep
                    // their earlier values.
                    isPlayingConfig = true;
                    isPlaying = true;
                } catch (IOException e) {
                    Log.e(TAG, "PlayService OnStart() IOException attempting mMediaPlayer.prepare()");
                    Toast.makeText(getApplicationContext(), "iCall Recorder was unable to start playing mRecordingFile: " + e, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "iCall Recorder was unable to start playing mRecordingFile: " + e, Toast.LENGTH_LONG).show();
                    Log.e(TAG, "PlayService::onStart caught unexpected exception", e);
                }
            }
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it while no
        // start intent is pending.
        return START_NOT_STICKY;
    }

    private void playOrPause() {
        if (isPlaying) {
            mMediaPlayer.pause();
            mHandler.removeCallbacks(mTaskUpdateUI);
            isPlaying = false;
        } else {
            mMediaPlayer.start();
            // Resuming restarts the update loop after 100 ms, as a new start does, because pausing
            // removed it.
            mHandler.postDelayed(mTaskUpdateUI, 100);
            isPlaying = true;
        }
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            Log.i(TAG, "PlayService::onDestroy calling mMediaPlayer.release()");
            isPlaying = false;
            mHandler.removeCallbacks(mTaskUpdateUI);
            // After release this player cannot be used again; a new service instance creates its
            // own in onCreate.
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(TAG, "PlayService got MediaPlayer onCompletion callback");
        // isPlayingConfig stays true, so a later request for the same file goes through
        // playOrPause, where start() on a completed player plays again from the beginning.
        isPlaying = false;
        Intent mintent = new Intent();
        mintent.setAction(Contants.ACTION_MEDIA_PLAYER_DONE);
        sendBroadcast(mintent);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i(TAG, "PlayService got MediaPlayer onInfo callback with what: " + what + " extra: " + extra);
        // Returning false marks the info as not handled; it is only logged.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "PlayService got MediaPlayer onError callback with what: " + what + " extra: " + extra);
        isPlaying = false;
        // After the reset the next start sets the file up again, and no update runs meanwhile.
        isPlayingConfig = false;
        mHandler.removeCallbacks(mTaskUpdateUI);
        mp.reset();
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards and no done broadcast is sent.
        return true;
    }
}
