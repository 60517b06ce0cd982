/*
 * Wraps a native sound-file encoder. The constructor opens the output file with the given rate,
 * channels, bits and quality. write passes a count of bytes from a direct buffer, flush drains
 * pending data, and release or finalization frees the native state.
 */
package hust.hai.recoder.AudioProcessing;

import java.nio.ByteBuffer;

public class SndfileEncoder
{
	private long mObject;

	public SndfileEncoder(String outfile, int sample_rate, int channels, int bits_per_sample,
		int recording_type, double recording_quality)
	{
		init(outfile, sample_rate, channels, bits_per_sample, recording_type, recording_quality);
	}

	public void release()
	{
		deinit();
	}

	/**
	 * Frees the current native state before init opens the new file, so the two never overlap.
	 */
	public void reset(String outfile, int sample_rate, int channels, int bits_per_sample,
		int recording_type, double recording_quality, float gain)
	{
		deinit();
		init(outfile, sample_rate, channels, bits_per_sample, recording_type, recording_quality);
	}

	protected void finalize() throws Throwable
	{
		try
		{
			deinit();
		}finally
		{
			super.finalize();
		}
	}

	private native void init(String outfile, int sample_rate, int channels, int bits_per_sample,
		int recording_type, double recording_quality);

	private native void deinit();

	public native void flush();

	public native int write(ByteBuffer buffer, int count);

	static
	{
		System.loadLibrary("AudioProcessing");
	}
}
