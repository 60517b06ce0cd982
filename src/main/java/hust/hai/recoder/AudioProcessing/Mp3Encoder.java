/*
 * Static wrappers over a native MP3 encoder from the AudioProcessing library: initMp3 sets rates,
 * channels, bitrate and quality, encodeMp3 turns PCM samples into MP3 bytes in the caller's
 * buffer, flushMp3 drains the remaining frames and closeMp3 ends the session. The encoder takes no
 * handle, so all callers share one encoder.
 */
package hust.hai.recoder.AudioProcessing;

public class Mp3Encoder
{
	public static void initMp3(int in_samplerate,int out_channel,int out_samplerate,int out_bitrate,int quality)
	{
		init(in_samplerate, out_channel, out_samplerate, out_bitrate, quality);
	}
	
	public static int flushMp3(byte[] mp3buf)
	{
		return flush(mp3buf);
	}
	
	public static int encodeMp3(short[] buffer_l,short[] buffer_r, int samples,byte[] mp3buf)
	{
		return encode(buffer_l, buffer_r, samples, mp3buf);
	}
	
	public static void closeMp3()
	{
		close();
	}
	
	private native static void init(int in_samplerate,int out_channel,int out_samplerate,int out_bitrate,int quality);
	
	private native static int flush(byte [] mp3buf);  
	
	private native static int encode(short[] buffer_l,short[] buffer_r, int samples,byte[] mp3buf);  
	
	private native static void close();
	
	/**
	 * Runs once when the class is first used, so the native methods are bound before any wrapper
	 * can call them.
	 */
	static 
	{
		System.loadLibrary("AudioProcessing");
	}
}
