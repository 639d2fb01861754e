/*
 * soundmanager.c: the native side of com.obrevex.spacecarom.SoundManager, over OpenAL.
 *
 * Sounds are OpenAL buffers loaded from WAV assets; sources come from a fixed pool.
 * A source is either reserved by a caller (getDedicatedSource) or free for playSound.
 * The callers pass (gain 0..1, pitch, place left/right of centre in playfield units)
 * as the three floats, whatever the Java parameter names say.
 */
#include <jni.h>
#include <AL/al.h>
#include <AL/alc.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SOURCES 32      /* the whole pool, reserved and free */
#define HALF_WIDTH 240.0f   /* playfield units from the centre to a side */

static ALCdevice *device;
static ALCcontext *context;
static ALuint sources[MAX_SOURCES];
static int reserved[MAX_SOURCES];
static int numSources;
static int nextFree;        /* where the search for a free source starts */
static ALuint *buffers;     /* every buffer loaded since startup */
static int numBuffers, maxBuffers;

/* Index of a pool source, or -1. */
static int sourceIndex(jint source)
{
	int i;
	for (i = 0; i < numSources; i++)
		if ((jint) sources[i] == source)
			return i;
	return -1;
}

/* Sets gain, pitch and pan; pan is a position on a unit circle in front of the listener. */
static void setParams(ALuint s, jfloat gain, jfloat pitch, jfloat place)
{
	float x = place / HALF_WIDTH;
	if (!(gain > 0.0f)) gain = 0.0f;            /* also catches NaN */
	if (!(pitch > 0.1f)) pitch = 0.1f;
	if (pitch > 4.0f) pitch = 4.0f;
	if (!(x > -1.0f)) x = -1.0f;
	if (x > 1.0f) x = 1.0f;
	alSourcef(s, AL_GAIN, gain);
	alSourcef(s, AL_PITCH, pitch);
	alSource3f(s, AL_POSITION, x, 0.0f, -sqrtf(1.0f - x * x));
}

/* Stops the source, puts the buffer on it and plays it once or looping. */
static void start(ALuint s, jint sound, ALint loop)
{
	alSourceStop(s);
	alSourcei(s, AL_BUFFER, (ALint) sound);
	alSourcei(s, AL_LOOPING, loop);
	alSourcePlay(s);
}

JNIEXPORT void JNICALL Java_com_obrevex_spacecarom_SoundManager_shutdown(JNIEnv *env, jobject self);

JNIEXPORT jboolean JNICALL Java_com_obrevex_spacecarom_SoundManager_startup(JNIEnv *env, jobject self)
{
	int i;
	/* A second startup without shutdown starts afresh: the callers fetch every id again. */
	Java_com_obrevex_spacecarom_SoundManager_shutdown(env, self);
	device = alcOpenDevice(NULL);
	if (!device)
		return JNI_FALSE;
	context = alcCreateContext(device, NULL);
	if (!context || !alcMakeContextCurrent(context)) {
		Java_com_obrevex_spacecarom_SoundManager_shutdown(env, self);
		return JNI_FALSE;
	}
	alGetError();
	for (numSources = 0; numSources < MAX_SOURCES; numSources++) {
		alGenSources(1, &sources[numSources]);
		if (alGetError() != AL_NO_ERROR)
			break;
		reserved[numSources] = 0;
		alSourcei(sources[numSources], AL_SOURCE_RELATIVE, AL_TRUE);
	}
	nextFree = 0;
	if (numSources == 0) {
		Java_com_obrevex_spacecarom_SoundManager_shutdown(env, self);
		return JNI_FALSE;
	}
	for (i = 0; i < numSources; i++)
		setParams(sources[i], 1.0f, 1.0f, 0.0f);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_obrevex_spacecarom_SoundManager_shutdown(JNIEnv *env, jobject self)
{
	if (context) {
		if (numSources > 0) {
			alSourceStopv(numSources, sources);
			alDeleteSources(numSources, sources);
		}
		if (numBuffers > 0)
			alDeleteBuffers(numBuffers, buffers);
		alcMakeContextCurrent(NULL);
		alcDestroyContext(context);
	}
	if (device)
		alcCloseDevice(device);   /* the wave backend finishes its file here */
	free(buffers);
	buffers = NULL;
	numBuffers = maxBuffers = numSources = nextFree = 0;
	context = NULL;
	device = NULL;
}

/* Reads the whole asset into a malloc'd block; NULL if it fails (a Java exception may be pending). */
static unsigned char *readAsset(JNIEnv *env, jobject am, jstring name, long *length)
{
	jclass amClass = (*env)->GetObjectClass(env, am);
	jmethodID open = (*env)->GetMethodID(env, amClass, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
	jobject in;
	jclass inClass;
	jmethodID read, close;
	jbyteArray chunk;
	unsigned char *data = NULL, *more;
	long size = 0, cap = 0;
	jint n;

	if (!open)
		return NULL;
	in = (*env)->CallObjectMethod(env, am, open, name);
	if ((*env)->ExceptionCheck(env) || !in)
		return NULL;
	inClass = (*env)->GetObjectClass(env, in);
	read = (*env)->GetMethodID(env, inClass, "read", "([B)I");
	close = (*env)->GetMethodID(env, inClass, "close", "()V");
	chunk = (*env)->NewByteArray(env, 16384);
	data = malloc(cap = 65536);
	if (!read || !close || !chunk || !data) {
		free(data);
		return NULL;
	}
	for (;;) {
		n = (*env)->CallIntMethod(env, in, read, chunk);
		if ((*env)->ExceptionCheck(env)) {
			free(data);
			return NULL;
		}
		if (n < 0)
			break;
		if (size + n > cap) {
			cap = (size + n) * 2;
			more = realloc(data, cap);
			if (!more) {
				free(data);
				return NULL;
			}
			data = more;
		}
		(*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) data + size);
		size += n;
	}
	(*env)->CallVoidMethod(env, in, close);
	(*env)->DeleteLocalRef(env, chunk);
	(*env)->DeleteLocalRef(env, in);
	*length = size;
	return data;
}

static unsigned int le16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned long le32(const unsigned char *p) { return le16(p) | (unsigned long) le16(p + 2) << 16; }

JNIEXPORT jint JNICALL Java_com_obrevex_spacecarom_SoundManager_loadSound(JNIEnv *env, jobject self, jobject am, jstring name)
{
	const char *cname;
	unsigned char *wav, *p, *end, *pcm = NULL;
	unsigned long chunkSize, pcmSize = 0;
	unsigned int channels = 0, bits = 0, rate = 0, pcmFormat = 0;
	long length = 0;
	ALenum format = 0;
	ALuint buffer = 0, *more;

	if (!context)
		return 0;
	wav = readAsset(env, am, name, &length);
	if (!wav)
		return 0;   /* a missing asset leaves the Java IOException to the caller */

	/* RIFF header, then chunks: "fmt " gives the format, "data" the samples. */
	if (length < 12 || memcmp(wav, "RIFF", 4) || memcmp(wav + 8, "WAVE", 4))
		goto bad;
	p = wav + 12;
	end = wav + length;
	while (end - p >= 8) {
		chunkSize = le32(p + 4);
		if (chunkSize > (unsigned long) (end - p - 8))
			chunkSize = end - p - 8;   /* a truncated last chunk: take what is there */
		if (!memcmp(p, "fmt ", 4) && chunkSize >= 16) {
			pcmFormat = le16(p + 8);
			channels = le16(p + 10);
			rate = le32(p + 12);
			bits = le16(p + 22);
		} else if (!memcmp(p, "data", 4)) {
			pcm = p + 8;
			pcmSize = chunkSize;
		}
		p += 8 + chunkSize + (chunkSize & 1);
	}
	if (pcmFormat == 1 && channels == 1 && bits == 8) format = AL_FORMAT_MONO8;
	if (pcmFormat == 1 && channels == 1 && bits == 16) format = AL_FORMAT_MONO16;
	if (pcmFormat == 1 && channels == 2 && bits == 8) format = AL_FORMAT_STEREO8;
	if (pcmFormat == 1 && channels == 2 && bits == 16) format = AL_FORMAT_STEREO16;
	if (!format || !pcm || rate == 0)
		goto bad;
	pcmSize -= pcmSize % (channels * bits / 8);   /* whole frames only */

	/* 16-bit WAV samples are little-endian, as OpenAL wants them on x86 and Arm. */
	alGetError();
	alGenBuffers(1, &buffer);
	alBufferData(buffer, format, pcm, (ALsizei) pcmSize, (ALsizei) rate);
	if (alGetError() != AL_NO_ERROR) {
		alDeleteBuffers(1, &buffer);
		goto bad;
	}
	if (numBuffers == maxBuffers) {
		maxBuffers = maxBuffers ? maxBuffers * 2 : 64;
		more = realloc(buffers, maxBuffers * sizeof *buffers);
		if (!more) {
			alDeleteBuffers(1, &buffer);
			free(wav);
			return 0;
		}
		buffers = more;
	}
	buffers[numBuffers++] = buffer;
	free(wav);
	return (jint) buffer;

bad:
	cname = (*env)->GetStringUTFChars(env, name, NULL);
	fprintf(stderr, "soundmanager: %s is not a PCM WAV (mono/stereo, 8/16 bit)\n", cname ? cname : "?");
	if (cname)
		(*env)->ReleaseStringUTFChars(env, name, cname);
	free(wav);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obrevex_spacecarom_SoundManager_getDedicatedSource(JNIEnv *env, jobject self)
{
	int i;
	for (i = 0; i < numSources; i++)
		if (!reserved[i]) {
			reserved[i] = 1;
			alSourceStop(sources[i]);
			setParams(sources[i], 0.0f, 1.0f, 0.0f);   /* silent until the owner sets a gain */
			return (jint) sources[i];
		}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obrevex_spacecarom_SoundManager_playSound(JNIEnv *env, jobject self,
	jint sound, jfloat gain, jfloat pitch, jfloat place)
{
	int i, k, steal = -1;
	ALint state;

	/* The first unreserved source that is not playing, searched round the pool;
	   if all are busy, the first unreserved one (the oldest start, roughly). */
	for (k = 0; k < numSources; k++) {
		i = (nextFree + k) % numSources;
		if (reserved[i])
			continue;
		if (steal < 0)
			steal = i;
		alGetSourcei(sources[i], AL_SOURCE_STATE, &state);
		if (state != AL_PLAYING) {
			steal = i;
			break;
		}
	}
	if (steal < 0)
		return 0;
	nextFree = (steal + 1) % numSources;
	setParams(sources[steal], gain, pitch, place);
	start(sources[steal], sound, AL_FALSE);
	return (jint) sources[steal];
}

JNIEXPORT jint JNICALL Java_com_obrevex_spacecarom_SoundManager_playSoundWithSourceId(JNIEnv *env, jobject self,
	jint sound, jfloat gain, jfloat pitch, jfloat place, jint source)
{
	if (sourceIndex(source) < 0)
		return 0;
	setParams((ALuint) source, gain, pitch, place);
	start((ALuint) source, sound, AL_FALSE);
	return source;
}

/* Loops with the source's present gain, pitch and pan (silent on a fresh dedicated source). */
JNIEXPORT jint JNICALL Java_com_obrevex_spacecarom_SoundManager_loopSoundAsSource(JNIEnv *env, jobject self,
	jint sound, jint source)
{
	if (sourceIndex(source) < 0)
		return 0;
	start((ALuint) source, sound, AL_TRUE);
	return source;
}

JNIEXPORT void JNICALL Java_com_obrevex_spacecarom_SoundManager_adjustSource(JNIEnv *env, jobject self,
	jint source, jfloat gain, jfloat pitch, jfloat place)
{
	if (sourceIndex(source) >= 0)
		setParams((ALuint) source, gain, pitch, place);
}

JNIEXPORT void JNICALL Java_com_obrevex_spacecarom_SoundManager_adjustSourceVolume(JNIEnv *env, jobject self,
	jint source, jfloat gain)
{
	if (sourceIndex(source) >= 0)
		alSourcef((ALuint) source, AL_GAIN, gain > 0.0f ? gain : 0.0f);
}

JNIEXPORT void JNICALL Java_com_obrevex_spacecarom_SoundManager_stopSource(JNIEnv *env, jobject self, jint source)
{
	if (sourceIndex(source) >= 0)
		alSourceStop((ALuint) source);
}
