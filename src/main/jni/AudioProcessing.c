/*
 * libAudioProcessing: the native side of Mp3Encoder (LAME) and SndfileEncoder (libsndfile,
 * Ogg Vorbis).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <lame/lame.h>
#include <sndfile.h>

/* Mp3Encoder's methods are static, so its callers share this one encoder. */
static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_hust_hai_recoder_AudioProcessing_Mp3Encoder_init(JNIEnv *env, jclass cls,
		jint in_samplerate, jint out_channel, jint out_samplerate, jint out_bitrate, jint quality)
{
	if (lame != NULL) {
		lame_close(lame);
	}
	lame = lame_init();
	lame_set_in_samplerate(lame, in_samplerate);
	lame_set_num_channels(lame, out_channel);
	lame_set_out_samplerate(lame, out_samplerate);
	lame_set_brate(lame, out_bitrate);
	lame_set_quality(lame, quality);
	lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_hust_hai_recoder_AudioProcessing_Mp3Encoder_encode(JNIEnv *env, jclass cls,
		jshortArray buffer_l, jshortArray buffer_r, jint samples, jbyteArray mp3buf)
{
	jshort *left = (*env)->GetShortArrayElements(env, buffer_l, NULL);
	jshort *right = (*env)->GetShortArrayElements(env, buffer_r, NULL);
	jsize mp3buf_size = (*env)->GetArrayLength(env, mp3buf);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);

	int result = lame_encode_buffer(lame, left, right, samples, (unsigned char *) out, mp3buf_size);

	(*env)->ReleaseShortArrayElements(env, buffer_l, left, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, buffer_r, right, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

JNIEXPORT jint JNICALL Java_hust_hai_recoder_AudioProcessing_Mp3Encoder_flush(JNIEnv *env, jclass cls,
		jbyteArray mp3buf)
{
	jsize mp3buf_size = (*env)->GetArrayLength(env, mp3buf);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);

	/* A full flush pads and encodes the samples still buffered, so the last ones before a pause
	 * or the stop reach the file; LAME goes on encoding after it when Mp3Recorder resumes. */
	int result = lame_encode_flush(lame, (unsigned char *) out, mp3buf_size);

	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

JNIEXPORT void JNICALL Java_hust_hai_recoder_AudioProcessing_Mp3Encoder_close(JNIEnv *env, jclass cls)
{
	if (lame != NULL) {
		lame_close(lame);
		lame = NULL;
	}
}

/* One SndfileEncoder object owns one open file, kept in its long mObject. */
typedef struct {
	SNDFILE *file;
	int bits_per_sample;
} sndfile_encoder;

static jfieldID object_field(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	return (*env)->GetFieldID(env, cls, "mObject", "J");
}

static sndfile_encoder *get_encoder(JNIEnv *env, jobject thiz)
{
	return (sndfile_encoder *) (intptr_t) (*env)->GetLongField(env, thiz, object_field(env, thiz));
}

JNIEXPORT void JNICALL Java_hust_hai_recoder_AudioProcessing_SndfileEncoder_init(JNIEnv *env, jobject thiz,
		jstring outfile, jint sample_rate, jint channels, jint bits_per_sample,
		jint recording_type, jdouble recording_quality)
{
	SF_INFO info = {0};
	info.samplerate = sample_rate;
	info.channels = channels;
	info.format = SF_FORMAT_OGG | SF_FORMAT_VORBIS;

	const char *path = (*env)->GetStringUTFChars(env, outfile, NULL);
	SNDFILE *file = sf_open(path, SFM_WRITE, &info);
	(*env)->ReleaseStringUTFChars(env, outfile, path);
	if (file == NULL) {
		jclass exception = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
		(*env)->ThrowNew(env, exception, sf_strerror(NULL));
		return;
	}
	double quality = recording_quality;
	sf_command(file, SFC_SET_VBR_ENCODING_QUALITY, &quality, sizeof(quality));

	sndfile_encoder *encoder = malloc(sizeof(sndfile_encoder));
	encoder->file = file;
	encoder->bits_per_sample = bits_per_sample;
	(*env)->SetLongField(env, thiz, object_field(env, thiz), (jlong) (intptr_t) encoder);
}

JNIEXPORT void JNICALL Java_hust_hai_recoder_AudioProcessing_SndfileEncoder_deinit(JNIEnv *env, jobject thiz)
{
	sndfile_encoder *encoder = get_encoder(env, thiz);
	if (encoder == NULL) {
		return;
	}
	sf_close(encoder->file);
	free(encoder);
	(*env)->SetLongField(env, thiz, object_field(env, thiz), 0);
}

JNIEXPORT void JNICALL Java_hust_hai_recoder_AudioProcessing_SndfileEncoder_flush(JNIEnv *env, jobject thiz)
{
	sndfile_encoder *encoder = get_encoder(env, thiz);
	if (encoder != NULL) {
		sf_write_sync(encoder->file);
	}
}

/* Writes count bytes of PCM (16-bit little-endian, or 8-bit unsigned) and returns the bytes written. */
JNIEXPORT jint JNICALL Java_hust_hai_recoder_AudioProcessing_SndfileEncoder_write(JNIEnv *env, jobject thiz,
		jobject buffer, jint count)
{
	sndfile_encoder *encoder = get_encoder(env, thiz);
	const unsigned char *data = (*env)->GetDirectBufferAddress(env, buffer);
	if (encoder == NULL || data == NULL) {
		return -1;
	}
	if (encoder->bits_per_sample == 8) {
		short *samples = malloc(count * sizeof(short));
		for (int i = 0; i < count; i++) {
			samples[i] = (short) ((data[i] - 128) << 8);
		}
		sf_count_t written = sf_write_short(encoder->file, samples, count);
		free(samples);
		return (jint) written;
	}
	int frames = count / 2;
	short *samples = malloc(frames * sizeof(short));
	for (int i = 0; i < frames; i++) {
		samples[i] = (short) (data[2 * i] | (data[2 * i + 1] << 8));
	}
	sf_count_t written = sf_write_short(encoder->file, samples, frames);
	free(samples);
	return (jint) (written * 2);
}
