/*
 * Owns at most one Ogg and one MP3 recording thread and turns start, pause, resume and stop calls
 * into flag changes on them. The constructor reads the audio source and a quality index from the
 * default shared preferences. It keeps the source in a static field that each recorder reads when
 * it builds its AudioRecord. Stopping clears a thread's flags, interrupts it and joins it, so the
 * call blocks until the thread finishes.
 */
package hust.hai.recoder.AudioProcessing;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

public class RecorderManager
{
	private static final String TAG = "RecorderManager";
	public final static int		MP3_FORMAT = 0;
	private final static int MSG_INVALID_FORMAT = 1;
	
	/**
	 * Static, so recorder threads can read it without a reference to the manager; each new manager
	 * overwrites it.
	 */
	public static int mAudioSourceSettings = MediaRecorder.AudioSource.MIC;
	
	private int mAudioQuality = 32; 
	private Handler mInternalHandler; 
	
	private OggRecorder mOggRecorder = null;
	private Mp3Recorder mMp3Recorder = null;
	
	public RecorderManager(final Context context)
	{
		mInternalHandler = new Handler(new Handler.Callback() 
		{
			public boolean handleMessage(Message m) 
			{
				switch(m.what)
				{	
				case MSG_INVALID_FORMAT:
					Toast.makeText(context, 
							"not support source on device, record will be continue with default Source", Toast.LENGTH_LONG)
							.show();
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		SharedPreferences mSharePreferencesSettings = PreferenceManager.getDefaultSharedPreferences(context); 
		mAudioSourceSettings = mSharePreferencesSettings.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.MIC);
		
		int mQualityTemp = mSharePreferencesSettings.getInt("PREF_FILE_QUALITY", 0);
		
		// Indexes 0, 1 and 2 pick 32, 64 and 128 kbps for MP3; for example, a stored 1 gives 64.
		final int[] mQualityValues = new int[]{32, 64, 128};
		mAudioQuality = mQualityValues[mQualityTemp];
	}
	
	/**
	 * stopRecording handles both recorders, so after a completed first stop the second check
	 * usually finds nothing left.
	 */
	public void destroy()
	{
		if(mOggRecorder != null)
		{
			stopRecording();
			mOggRecorder = null;
		}
		if(mMp3Recorder != null)
		{
			stopRecording();
			mMp3Recorder = null;
		}
	}
	
	public  void startRecording(String file, int fileFormat)
	{
		// Any format value other than MP3_FORMAT records Ogg, at quality 0.7.
		if(fileFormat != MP3_FORMAT)
		{
			if(mOggRecorder == null)
			{
				mOggRecorder = new OggRecorder(file, 0.7);
				mOggRecorder.start();
				Log.d(TAG, "OGG Format File");
			}
			// Called on every start, so a second start on a paused Ogg recording resumes it in the
			// same file; the MP3 branch instead does nothing while a recorder exists.
			mOggRecorder.resumeRecording();
		}
		else
		{
			if(mMp3Recorder == null)
			{
				// Quality 5, with the bitrate in kbps taken from preferences.
				mMp3Recorder = new Mp3Recorder(file,5,mAudioQuality);
				mMp3Recorder.start();
				mMp3Recorder.resumeRecording();
				Log.d(TAG, "MP3 Format File");
			}
		}
	}
	
	public void pauseRecording()
	{
		if(mOggRecorder != null)
		{
			mOggRecorder.pauseRecording();
		}
		if(mMp3Recorder != null)
		{
			mMp3Recorder.pauseRecording();
		}
	}
	
	public void resumeRecording()
	{

		if(mOggRecorder != null)
		{
			mOggRecorder.resumeRecording();
		}
		if(mMp3Recorder != null)
		{
			mMp3Recorder.resumeRecording();
		}
	}
	
	public void stopRecording()
	{
		if(mOggRecorder != null)
		{
			try
			{
				mOggRecorder.pauseRecording();
				mOggRecorder.mShouldRun = false;
				// The Ogg loop checks isInterrupted(), while the MP3 loop ignores the interrupt.
				mOggRecorder.interrupt();
				Log.d(TAG, "OGG stop recording");
				try
				{
					// Blocks until run() has left its loop and released its resources. If this
					// thread is interrupted, the field stays set and the method returns early.
					mOggRecorder.join();
				} catch (InterruptedException e)
				{
					return;
				}
				mOggRecorder = null;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if(mMp3Recorder != null)
		{
			try
			{
				mMp3Recorder.pauseRecording();
				mMp3Recorder.mShouldRun = false;
				mMp3Recorder.interrupt();
				Log.d(TAG, "Mp3 stop recording");
				try
				{
					mMp3Recorder.join();
				} catch (InterruptedException e)
				{
					return;
				}
				mMp3Recorder = null;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
