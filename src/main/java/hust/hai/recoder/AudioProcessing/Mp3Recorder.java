package hust.hai.recoder.AudioProcessing;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thread that records 44100 Hz mono 16-bit PCM and writes MP3 to outputFile. Other threads drive
 * it through resumeRecording, pauseRecording and mShouldRun.
 */
class Mp3Recorder extends Thread
{	
	public final String TAG  = "Mp3Recorder";
	private static final int SAMPLE_RATE = 44100;
	
	private int mQuality;
	private int mOutputBitrate;
	// Volatile: other threads set these flags while run() loops on them.
	private volatile boolean mShouldRecord= false;
	
	volatile boolean mShouldRun;
	private String  outputFile;
	public FileOutputStream output = null;
	
	/**
	 * quality is LAME's encoder quality and outputBitrate the MP3 bitrate in kbps.
	 */
	Mp3Recorder(String output,int quality,int outputBitrate)
	{
		outputFile = output;
		mQuality = quality;
		mOutputBitrate = outputBitrate;
		// Set before the thread starts, so that a stop that comes before run() reaches its loop
		// still holds.
		mShouldRun = true;
	}
	
	/**
	 * On false, run() returns before the encoder is initialised.
	 */
	private boolean openFileOutput(String outputFile)
	{
		boolean ret = false;
		
		try 
		{
			output = new FileOutputStream(outputFile);
			ret = true;
		} catch (FileNotFoundException e) 
		{
		}
		
		return ret;
	}
	
	void resumeRecording()
	{
		mShouldRecord = true;
	}

	void pauseRecording()
	{
		mShouldRecord = false;
	}

	public void run()
	{		
	    int bytes_read = 0;
	    int bytes_written = 0;
	    
		//设定线程优先级
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);	

		int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
							 AudioFormat.ENCODING_PCM_16BIT);			
		// A negative value is an AudioRecord error code, and the thread ends without recording.
		if(minBufferSize < 0)
		{
			return;
		}
		
		
		AudioRecord mRecorder = null;
		try 
		{
			// If the configured source fails to initialise or rejects the arguments, the DEFAULT
			// source is used instead.
			mRecorder = new AudioRecord(RecorderManager.mAudioSourceSettings, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					 AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
			if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED)
			{
				mRecorder.release();
				mRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
												 AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
			}
		} catch (IllegalArgumentException e)
		{
			Log.e(TAG, "Failed to set up recorder!");
			mRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
											 AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
		}
	
		Log.d(TAG,"Recorder start ... Source: " + RecorderManager.mAudioSourceSettings + " Sample rate: "
				+ SAMPLE_RATE);
		// 88200 shorts hold 2 seconds of mono audio at 44100 Hz, and mp3buffer is 176400 bytes.
		// Each read asks for only minBufferSize samples, so buffer must be at least that long.
		int buffer_size = 88200;
		short[] buffer = new short[buffer_size];
		byte[] mp3buffer = new byte[buffer.length * 2];
		
		boolean result = openFileOutput(outputFile);
		
		if(result)
		{
			Mp3Encoder.initMp3(SAMPLE_RATE,1,SAMPLE_RATE,mOutputBitrate,mQuality);
		}
		else
		{
			mRecorder.release();
			return ;
		}

		try 
		{
			boolean mSavedState = false;
			
			try
			{
				mRecorder.startRecording();
			}
			catch (IllegalStateException e)
			{
				// An uninitialised recorder can't be stopped in the finally below, so it is
				// released here; the loop is skipped and the file is closed as usual.
				mRecorder.release();
				mShouldRun = false;
			}
			
			try
			{
				// A recorder stopped while recording goes round once more, so that the pause
				// branch flushes the encoder's last frames into the file.
				while (mShouldRun || mSavedState)
	            {
	                // If the recording state has changed, make the RecorderThread respond appropriately.
	                if (mShouldRecord != mSavedState)
	                {
	                    if (mShouldRecord)
	                    {
	                        Log.d(TAG, "Start recording!");
	                        mRecorder.startRecording();
	                    }
	                    else
	                    {
	                        Log.d(TAG, "Stop recording!");
	                        // Pausing flushes the encoder's pending frames into the file.
	                        mRecorder.stop();
	                        int flushResult = Mp3Encoder.flushMp3(mp3buffer);
	        				if(flushResult > 0)
	        				{
	        					try
	        					{
		        					output.write(mp3buffer, 0, flushResult);
		        				} catch (IOException e)
		        				{
		        					break;
		        				}
	        				}
	                    }
	                    mSavedState = mShouldRecord;
	                }
	
	                // If the recording state is set to stopped, don't do any more work.
	                if (!mShouldRecord)
	                {
	                	continue;
	                }
	
	                // Perform the encoding, checking for error conditions.
	                
	                bytes_read = mRecorder.read(buffer, 0, minBufferSize);
	        		
	        		// A negative count is an AudioRecord error and ends the loop.
	        		if (bytes_read < 0)
	        		{
	        			break;
	        		}
	        		if (bytes_read == 0)
	        		{
	        			continue;
	        		}
	        		
	        		// The input is mono, so the same samples are passed as both channels.
	        		// bytes_read counts shorts, not bytes.
	        		bytes_written = Mp3Encoder.encodeMp3(buffer, buffer, bytes_read, mp3buffer);
	        		if(bytes_written < 0)
	        		{
	        			break;
	        		}
	        		if(bytes_written == 0)
	        		{
	        			continue;
	        		}
	
	                // Perform the writing to file, checking for error conditions.
	                try
	                {
	                    output.write(mp3buffer,0,bytes_written);
	                    Log.d(TAG, "Write Data To File " + bytes_written);
	                } catch (IOException e)
	                {
	                    break ;
	                }
	            }
				
			    // Reached after the loop ends normally or through break.
			    try
	            {
					output.close();
				}
			    catch (IOException err_c) 
				{
					Log.d(TAG, err_c.toString());
				}
			}
			finally
			{
				try 
				{
					mRecorder.stop();
					mRecorder.release();
				}
				catch (Exception e2)
				{
					Log.d(TAG, e2.toString());
				}
			}
		}
		finally
		{
			// Runs on every exit after initMp3, including a failed startRecording.
			Mp3Encoder.closeMp3();
			
			mShouldRun = false ;
		}
	}
}
