/*
 * Runs a recording thread that finds a working AudioRecord setup, feeds its PCM bytes to a
 * SndfileEncoder, and follows pause and resume flags set from other threads. run() first searches
 * formats, then sample rates, for a recorder that initialises with the configured source. If none
 * does, it falls back to the default source at 44100 Hz mono 16 bit. It then loops: when
 * mShouldRecord changes, it either starts the recorder or stops it and flushes the encoder, and
 * while recording it reads into a direct buffer and passes the byte count read to the encoder.
 * Clearing mShouldRun or interrupting the thread ends the loop, after which both the recorder and
 * the encoder are released.
 */
package hust.hai.recoder.AudioProcessing;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;

class OggRecorder extends Thread
{
	private static final String TAG = "OggRecorder";
	private String mPath;
	private double mQuality;
	// Volatile: other threads set these flags while run() loops on them.
	private volatile boolean mShouldRecord= false;
	/**
	 * Set true by run() once a recorder is ready; clearing it from another thread ends the loop.
	 */
	volatile boolean mShouldRun;

	OggRecorder(String path, double quality)
	{
		mPath = path;
		mQuality = quality;

		Log.d(TAG, "New OggRecorder, path: " + mPath);
	}

	void resumeRecording()
	{
		mShouldRecord = true;
	}

	void pauseRecording()
	{
		mShouldRecord = false;
	}

	public boolean isRecording()
	{
		// True only while the loop runs and recording is requested, so a paused recorder reports
		// false.
		return mShouldRun && mShouldRecord;
	}

	/**
	 * Gives the channel count for the encoder: 1 for mono and 0 for any other config.
	 */
	private int mapChannelConfig(int channelConfig)
	{
		int ret = 0;
		switch (channelConfig)
		{
		case AudioFormat.CHANNEL_IN_MONO:
			ret = 1;
			break;
		default:
		}
		return ret;
	}

	// Maps the AudioRecord encoding to bits per sample
	private int mapFormat(int format)
	{
		// Stays 0 for ENCODING_INVALID or any encoding not listed.
		int ret = 0;
		switch (format)
		{
		case AudioFormat.ENCODING_PCM_8BIT:
			ret = 8;
			break;
		case AudioFormat.ENCODING_PCM_16BIT:
			ret = 16;
			break;
		case AudioFormat.ENCODING_INVALID:
		default:
		}
		return ret;
	}

	public void run()
	{
		int sample_rates[] = {44100, 22050, 11025, 8000};
		int configs[] = {AudioFormat.CHANNEL_IN_MONO};
		int formats[] = {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT};

		int bufsize = AudioRecord.ERROR_BAD_VALUE;
		int sample_rate = -1;
		int channel_config = -1;
		int format = -1;
		AudioRecord mRecorder = null;
		boolean found = false;
		// Formats are the outer loop, so every 16 bit rate is tried before any 8 bit one. For
		// example, if 44100 fails at 16 bit, 22050 at 16 bit comes next. The found flag stops all
		// three loops at the first recorder that initialises.
		for(int x = 0; !found && x < formats.length;x++)
		{
			format = formats[x];
			for(int y = 0; !found && y < sample_rates.length; y++)
			{
				sample_rate = sample_rates[y];
				for(int z : configs)
				{
					channel_config = z;
					Log.d(TAG, "Trying: " + format + "/" + channel_config + "/" + sample_rate);

					bufsize = AudioRecord.getMinBufferSize(sample_rate, channel_config,format);

					if(AudioRecord.ERROR_BAD_VALUE == bufsize)
					{
						continue;
					}
					else if(AudioRecord.ERROR == bufsize)
					{
						Log.e(TAG, "Unable to query hardware!");
						/* maybe this isn't fatal...? */
					}
					// Doubled only here, so that the error codes above are still seen as such.
					bufsize *= 2;

					try
					{
						mRecorder = new AudioRecord(RecorderManager.mAudioSourceSettings, sample_rate, channel_config, format, bufsize);
						int istate = mRecorder.getState();
						if(istate == AudioRecord.STATE_INITIALIZED)
						{
							found = true;
							// Leaves the config loop with mRecorder kept open, and the two outer
							// loops then stop through found.
							break;
						}
						// A recorder that did not initialise is released before the next
						// combination is tried.
						mRecorder.release();
					}catch(IllegalArgumentException e)
					{
						Log.e(TAG, "Failed to set up recorder!");
					}
				}
			}
		}

		if(!found)
		{
			Log.e(TAG, "Sample rate, channel config or format not supported!");
			// Fall back to the default source with 44100 Hz mono 16 bit
			sample_rate = 44100;
			channel_config = AudioFormat.CHANNEL_IN_MONO;
			format = AudioFormat.ENCODING_PCM_16BIT;
			bufsize = AudioRecord.getMinBufferSize(sample_rate, channel_config, format) * 2;
			try
			{
				mRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sample_rate, channel_config, format, bufsize);
				int istate = mRecorder.getState();
				if(istate != AudioRecord.STATE_INITIALIZED)
				{
					mRecorder.release();
					return;
				}
			}catch(IllegalArgumentException e1)
			{
				Log.e(TAG, "Failed to set up recorder!");
				return;
			}
		}

		Log.d(TAG, "Using: " + format + "/" + channel_config + "/" + sample_rate);
		// Set only once a recorder exists, so the loop below has a recorder to work with.
		mShouldRun = true;
		try
		{
			boolean mSavedState = false;
			int mapped_format = mapFormat(format);
			int mapped_channels = mapChannelConfig(channel_config);
			Log.d(TAG, "Setting up encoder " + mPath + " rate: " + sample_rate + " channels: " +
					mapped_channels + " format " + mapped_format + " quality " + mQuality);
			SndfileEncoder mEncoder = new SndfileEncoder(mPath, sample_rate, mapped_channels,
					mapped_format, 0,
					mQuality);
			Log.d(TAG, "Encoder setup complete.");

			// Sized to the doubled minimum buffer, so one read fills at most bufsize bytes; a
			// direct buffer lets the native write reach the same memory.
			ByteBuffer buffer = ByteBuffer.allocateDirect(bufsize);

			while(mShouldRun && !isInterrupted())
			{
				if(mShouldRecord != mSavedState)
				{
					if(mShouldRecord)
					{
						Log.d(TAG, "Start recording!");
						mRecorder.startRecording();
					}
					else
					{
						Log.d(TAG, "Stop recording!");
						mRecorder.stop();
						mEncoder.flush();
					}
					mSavedState = mShouldRecord;
				}
				if(mShouldRecord)
				{		
					// The count returned, not bufsize, goes to the encoder, since a read can
					// return fewer bytes.
					int result = mRecorder.read(buffer, bufsize);
					switch(result)
					{
					case AudioRecord.ERROR_BAD_VALUE:
						/* error */
						break;
					case AudioRecord.ERROR_INVALID_OPERATION:
						/* error */
						break;
					/* TODO: handle these exceptionals better */
					case AudioRecord.ERROR:
						/* unknown error, this might be fatal */
						break;
					default:
						if(result > 0)
						{
							/* everything is ok */
							int write_result = mEncoder.write(buffer, result);
							// A short write is only logged, and the loop goes on with the next
							// read.
							if(write_result != result)
							{
								Log.e(TAG, "Attempted to write " + result + " but only wrote " + write_result);
							}
						}
					}
				}
			}

			// Reached after the loop ends; the recorder is released first, then the encoder.
			mRecorder.release();
			mEncoder.release();
		}catch(IllegalArgumentException ex)
		{
			Log.e(TAG, "Illegal argument: " + ex.getMessage());
			// Reached when the output file can't be opened, with the recorder still held.
			mRecorder.release();
			return;
		}
	}
}
