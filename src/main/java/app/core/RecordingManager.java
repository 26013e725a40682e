/*
 * Manages a recording or encoding session held in static fields: a primary audio source, a
 * VideoWriterThread as secondary worker, and the native muxer. Each of encodeProject,
 * encodeFragment and startNativeEncoding sets project and tmpFilePath, calls initRecorder,
 * positions the audio source, opens the muxer and stores its result in state. Only when that
 * result is 0 do they apply the speed, update project info and start both workers. Pause, speed
 * and volume changes reach the workers under stateLock, while projectLock guards project fields.
 * stopRecording releases the workers, closes the muxer and lets finalizeOutput move the muxer's
 * file over the project's cache file.
 */
package app.core;

import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alvomex.GarudaApplication;
import com.alvomex.av.recorder.writer.NativeAvMuxer;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public abstract class RecordingManager {
    /**
     * Read once into a local by notifyError, so the check and the send use the same handler.
     */
    public static volatile MessageHandler messageHandler;
    public static MediaClip project;
    public static AudioFormatInfo recordingSettings;
    public static int outputFormat;
    public static int audioEncoding;
    public static int recordingMode;
    public static MainActivityResultHandler sourceConfig;

    public static final Object stateLock = new Object(), projectLock = new Object();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // recording state, 0 while the muxer is open, 10 when idle
    public static volatile int state = 10;
    /**
     * Released and set to null by stopRecording; pause, resume and speed calls skip each worker
     * while it is null.
     */
    public static volatile VideoWriterThread secondaryRecorder = null;
    public static volatile AudioSource primaryRecorder = null;
    public static String tmpFilePath = null;
    public static float speedFactor = 1.0f;
    public static boolean muted = false;
    public static int volume = 100;
    public static int pollIntervalMs = 1000;

    /**
     * Removed from mainHandler whenever setPaused pauses.
     */
    public static final RecorderTask pauseCallback = new RecorderTask(2);
    public static final TimeMapper timeMapper = new TimeMapper(new IndexedCallback(19));

    public static void addFragment(final int start, final int end, final MediaClip project) {
        // The range is inclusive: start 10 with end 10 adds a one-unit fragment, while end 9 gives
        // 0 and adds nothing. The fragment goes into the given project under projectLock and is
        // persisted afterwards, outside the lock, using the id read inside it.
        if (end - start + 1 > 0) {
            final Fragment fragment = new Fragment(start, end, 0);
            final int projectId;
            synchronized (projectLock) {
                project.fragments.add(fragment);
                projectId = project.id;
            }
            ProjectStore.getInstance(GarudaApplication.getAppContext()).insertFragment(projectId, fragment);
        }
    }

    /**
     * Sends message code -2 with the error code as arg1, the text as obj and both in the bundle;
     * with no handler set, the error is only logged.
     */
    public static void notifyError(final int errorCode, final String msg) {
        final Bundle bundle = new Bundle();
        bundle.putInt("error_code", errorCode);
        bundle.putString("message", msg);

        final MessageHandler handler = messageHandler;
        if (handler == null) {
            Logger.logError(new RuntimeException("message handler not set"));
        } else {
            final Message message1 = handler.obtainMessage(-2, errorCode, 0, msg);
            message1.setData(bundle);
            handler.sendMessage(message1);
        }
    }

    public static void setSpeed(final float f) {
        // Java monitors are reentrant, so the nested stateLock in applySpeedFactor does not block
        // this thread.
        synchronized (stateLock) {
            speedFactor = f;
            applySpeedFactor();
        }
    }

    /**
     * Pushes speedFactor to each existing worker under that worker's own lock and then to the
     * native muxer, all while holding stateLock.
     */
    public static void applySpeedFactor() {
        synchronized (stateLock) {
            if (primaryRecorder != null) {
                final MediaWorker worker = primaryRecorder;
                final float factor = speedFactor;
                final ReentrantLock lock = worker.lock;
                lock.lock();
                worker.speedFactor = factor;
                lock.lock();
                lock.unlock();
                lock.unlock();
            }
            if (secondaryRecorder != null) {
                final MediaWorker worker = secondaryRecorder;
                final float factor = speedFactor;
                final ReentrantLock lock = worker.lock;
                lock.lock();
                worker.speedFactor = factor;
                lock.lock();
                lock.unlock();
                lock.unlock();
            }
            NativeAvMuxer.setSpeedFactor(speedFactor);
        }
    }

    public static void stopRecording() {
        // An idle session returns without locking; any other state, including a failed open's
        // nonzero code, runs the teardown.
        if (state == 10) {
            return;
        }

        synchronized (stateLock) {
            if (primaryRecorder != null) {
                primaryRecorder.release();
                primaryRecorder = null;
            }
            if (secondaryRecorder != null) {
                secondaryRecorder.release();
                secondaryRecorder = null;
            }

            // The muxer's file name is read before close. finalizeOutput runs while state still
            // holds the session code, because it keeps the file only when state is 0, so state
            // returns to 10 last.
            final String path = NativeAvMuxer.getTmpFileName();
            NativeAvMuxer.close();

            finalizeOutput(path);

            tmpFilePath = null;
            state = 10;
        }
    }

    public static void startRecorders() {
        // The secondary worker starts before the primary audio source.
        if (secondaryRecorder != null)
            secondaryRecorder.start();
        if (primaryRecorder != null)
            primaryRecorder.start();
    }

    public static void updateProjectInfo() {
        synchronized (projectLock) {
            // Copies the format's sample rate into timescale and its samples per frame into fps;
            // the timestamp is the primary source's length, or -1 without one.
            project.timescale = recordingSettings.sampleRate;
            project.fps = recordingSettings.samplesPerFrame;
            project.timestamp = primaryRecorder == null ? -1L : primaryRecorder.getLength();
            ProjectStore.getInstance(GarudaApplication.getAppContext()).updateAudioInfo(project);
        }
    }

    public static void togglePause() {
        synchronized (stateLock) {
            // When every worker is paused, or none exists, this resumes; otherwise it pauses.
            setPaused(!areRecordersReady());
        }
    }

    /**
     * true pauses and false resumes. Resuming reapplies mute and volume, then sets the frame at
     * which the audio source pauses by itself to the next stop time after the elapsed time. The
     * return value comes from applyPauseState.
     */
    public static boolean setPaused(final boolean bool) {
        if (bool) {
            synchronized (stateLock) {
                if (primaryRecorder != null) {
                    // Pausing clears the primary source's muted flag, and resuming restores it
                    // from the static muted through applyRecorderSettings.
                    primaryRecorder.muted = false;
                }
            }
            RecordingManager.mainHandler.removeCallbacks(RecordingManager.pauseCallback);
        } else {
            RecordingManager.applyRecorderSettings();
            synchronized (RecordingManager.stateLock) {
            if (RecordingManager.primaryRecorder != null) {
                final int elapsed = (int) RecordingManager.getRecordedTimeMillis();
                final int mapped = (int) RecordingManager.timeMapper.map(elapsed);
                // A mapped time of zero or less leaves endFrame unchanged.
                if (mapped > 0) {
                    final AudioSource recorder = RecordingManager.primaryRecorder;
                    final long targetMs = mapped;
                    final int sampleRate = recorder.sampleRate;
                    final int samplesPerFrame = recorder.samplesPerFrame;
                    // Whole frames below the target: at 44100 Hz and 1024 samples per frame, a
                    // mapped 1000 ms gives 44100000 / 1024000 = 43 frames. Those cover 998 ms, so
                    // the 2 ms left over makes endFrame 44.
                    final int frames = (int) (sampleRate * targetMs / (samplesPerFrame * 1000L));
                    // round up to the next whole frame
                    recorder.endFrame = targetMs - (long) frames * samplesPerFrame * 1000L / sampleRate > 0L ? frames + 1 : frames;
                }
            }
            }
        }
        return applyPauseState(bool);
    }

    public static boolean applyPauseState(final boolean bool) {
        synchronized (stateLock) {
            // With no open muxer this returns true whatever was asked and touches no worker.
            if (!isRecording()) {
                return true;
            }
            // Pausing stops the primary before the secondary; resuming starts the secondary first,
            // in reverse order.
            if (bool) {
                if (primaryRecorder != null) {
                    primaryRecorder.setPaused(true);
                }
                if (secondaryRecorder != null) {
                    secondaryRecorder.setPaused(true);
                }
            } else {
                if (secondaryRecorder != null) {
                    secondaryRecorder.setPaused(false);
                }
                if (primaryRecorder != null) {
                    primaryRecorder.setPaused(false);
                }
            }
        }
        return bool;
    }

    public static boolean isRecording() {
        return state == 0;
    }

    /**
     * @return TRUE if every existing recorder reports the paused flag, otherwise FALSE
     */
    public static boolean areRecordersReady() {
        // The volatile fields are read once, so each check and its lock use the same objects even
        // if the fields are cleared meanwhile; with no workers the result is true.
        final MediaWorker secondary = secondaryRecorder;
        final MediaWorker primary = primaryRecorder;

        if (secondary != null) {
            final ReentrantLock lock = secondary.lock;
            lock.lock();
            boolean paused;
            try {
                paused = secondary.paused;
            } finally {
                lock.unlock();
            }
            if (!paused) {
                return false;
            }
        }
        if (primary != null) {
            final ReentrantLock lock = primary.lock;
            lock.lock();
            boolean paused;
            try {
                paused = primary.paused;
            } finally {
                lock.unlock();
            }
            if (!paused) {
                return false;
            }
        }
        return true;
    }

    public static boolean isBusy() {
        return !areRecordersReady();
    }

    public static void applyRecorderSettings() {
        synchronized (stateLock) {
            if (primaryRecorder != null) {
                // Only the primary audio source takes mute and volume.
                primaryRecorder.muted = muted;
                primaryRecorder.volume = volume;
            }
        }
    }

    /**
     * Returns the recorded time in milliseconds, derived from the primary recorder's frame position.
     */
    public static long getRecordedTimeMillis() {
        synchronized (stateLock) {
            if (primaryRecorder == null) {
                return 0;
            }
            final AudioSource primaryRecorder = RecordingManager.primaryRecorder;
            final long frames = primaryRecorder.frameIndex;
            // Computes in nanoseconds before converting, so truncation happens once: 100 frames of
            // 1024 samples at 48000 Hz give 2133333333 ns, which becomes 2133 ms.
            return TimeUnit.MILLISECONDS.convert(
                    frames * primaryRecorder.samplesPerFrame * 1000000000L
                            / primaryRecorder.sampleRate, TimeUnit.NANOSECONDS);
        }
    }

    public static int encodeProject(final MediaClip aiProject, final long startPosition, final float speed) throws FileNotFoundException, JSONException {
        final File file = aiProject.getCacheFile();
        // The cache file must already exist; finalizeOutput later replaces it with the muxer's
        // output.
        if (!file.exists()) {
            throw new FileNotFoundException("File not found");
        }
        final CameraSize size = aiProject.getVideoSize();
        synchronized (stateLock) {
            final int openMuxer;
            project = aiProject;
            RecordingManager.tmpFilePath = file.getPath();
            initRecorder(aiProject.getFilePath());
            final AudioSource recorder = RecordingManager.primaryRecorder;
            // The start position is truncated to int and becomes the source's current, start and
            // mark frame before the muxer opens.
            final int start = (int) startPosition;
            recorder.frameIndex = start;
            recorder.startFrame = start;
            recorder.markFrame = start;
            openMuxer = NativeAvMuxer.openMuxer(recordingSettings, size.width, size.height, outputFormat, audioEncoding, recordingMode, RecordingManager.tmpFilePath, startPosition, speed);
            state = openMuxer;
            // A nonzero code is returned and left in state, and the workers created by
            // initRecorder are not started.
            if (openMuxer == 0) {
                setSpeed(speed);
                updateProjectInfo();
                startRecorders();
                return openMuxer;
            }
            return openMuxer;
        }
    }

    public static void initRecorder(final String sourceFilePath) {
        // An empty source path records from the microphone; any other path is read through
        // Mp3AudioSource.
        recordingMode = 1;
        final boolean sourceFileEmpty = TextUtils.isEmpty(sourceFilePath);
        if (sourceFileEmpty) {
            final MicAudioSource micSource = new MicAudioSource();
            micSource.bufferFrames = -1;
            micSource.timestampUs = 0L;
            micSource.bufferDurationUs = 0L;
            micSource.samplesPerFrame = 1;
            micSource.channelCount = 1;
            micSource.audioSource = AudioConfig.useDefaultSource ? 0 : 5;
            // 0 is PackageManager.PERMISSION_GRANTED; without the permission, the error is
            // reported to the handler and then thrown.
            if (ContextCompat.checkSelfPermission(GarudaApplication.getAppContext(), "android.permission.RECORD_AUDIO") != 0) {
                notifyError(-2, "Missing audio recording (mic) permission!");
                throw new RuntimeException("Missing audio recording (mic) permission!");
            }
            final int[] sampleRates = MicAudioSource.SAMPLE_RATES;
            RuntimeException failure = null;
            // try the candidate sample rates until one initializes
            for (int attempt = 0; attempt < 3; attempt++) {
                micSource.sampleRate = sampleRates[attempt];
                try {
                    micSource.prepareBufferSize();
                    micSource.audioRecord = new AudioRecord(micSource.audioSource, micSource.sampleRate, 16, 2, micSource.bufferSize);
                    micSource.checkState();
                    failure = null;
                    break;
                } catch (RuntimeException ex) {
                    failure = ex;
                    final AudioRecord record = micSource.audioRecord;
                    if (record != null) {
                        record.release();
                    }
                }
            }
            if (failure != null) {
                notifyError(-2, "FAILED to initialize audio recorder!");
                throw failure;
            }
            // Channel count and sample rate are read back from the AudioRecord that was created.
            micSource.channelCount = micSource.audioRecord.getChannelCount();
            micSource.sampleRate = micSource.audioRecord.getSampleRate();
            micSource.buffer = ByteBuffer.allocateDirect(micSource.bufferSize).order(ByteOrder.nativeOrder());
            ByteBuffer.allocateDirect(micSource.bufferSize).order(ByteOrder.nativeOrder());
            // readFrames takes bufferFrames, and the duration is frames times a million over the
            // sample rate: 1024 frames at 44100 Hz give 23219 µs.
            micSource.bufferDurationUs = (micSource.readFrames = micSource.bufferFrames) * 2 / 2 * 1000000L / micSource.sampleRate;
            primaryRecorder = micSource;
        } else {
            primaryRecorder = new Mp3AudioSource(sourceFilePath);
        }

        // Both kinds of source get the same callbacks and the current volume and mute.
        RecordingManager.primaryRecorder.dataCallback = new IndexedCallback(20);
        RecordingManager.primaryRecorder.errorCallback = new IndexedCallback(21);
        RecordingManager.primaryRecorder.volume = RecordingManager.volume;
        RecordingManager.primaryRecorder.muted = RecordingManager.muted;
        RecordingManager.primaryRecorder.statusCallback = new IndexedCallback(22);

        recordingSettings = primaryRecorder.getFormat();

        // A nonzero format preference selects output format 4, otherwise 3.
        outputFormat = RendererSettings.fromPreferences(AppPreferenceManager.getSharedPreferences(GarudaApplication.getAppContext())).format != 0 ? 4 : 3;
        audioEncoding = 2;
        secondaryRecorder = new VideoWriterThread();
    }

    public static void encodeFragment(MediaClip project, int fragId, float speedFactor) throws FileNotFoundException, JSONException {
        final File encPath = project.getCacheFile();
        if (encPath.exists()) {
            ArrayList<Fragment> fragments = project.fragments;
            // The checks run in order, each throwing: missing cache file, no fragments, then a
            // fragId out of range.
            if (fragments.size() == 0)
                throw new RuntimeException("Project has no fragments (empty)");

            // The total duration passed to the muxer is the end of the last fragment.
            final long duration = fragments.get(fragments.size() - 1).end;
            fragments = project.fragments;
            Fragment fragment = fragId >= 0 && fragId < fragments.size() ? fragments.get(fragId) : null;

            if (fragment != null) {
                synchronized (RecordingManager.stateLock) {
                    RecordingManager.project = project;
                    RecordingManager.tmpFilePath = encPath.getPath();

                    initRecorder(project.getFilePath());
                    final AudioSource recorder = RecordingManager.primaryRecorder;
                    int start = (int) fragment.start;
                    recorder.frameIndex = start;
                    recorder.startFrame = start;
                    recorder.markFrame = start;
                    CameraSize size = project.getVideoSize();
                    final int result = NativeAvMuxer.openFragmentMuxer(recordingSettings, size.width, size.height, outputFormat, audioEncoding, recordingMode, tmpFilePath, fragment, duration, speedFactor);
                    // Unlike encodeProject, a nonzero result is only left in state and not
                    // returned.
                    RecordingManager.state = result;
                    if (result == 0) {
                        RecordingManager.setSpeed(speedFactor);
                        RecordingManager.updateProjectInfo();
                        RecordingManager.startRecorders();
                    }
                }
                return;
            }

            throw new RuntimeException(MessageBuilder.withPrefix(fragId, "No fragment with id = "));
        }

        throw new FileNotFoundException("File not found");
    }

    public static void startNativeEncoding(final MediaClip project, final float speedFactor) throws JSONException {
        synchronized (RecordingManager.stateLock) {
            RecordingManager.project = project;
            final CameraSize size = project.getVideoSize();
            final String tmpFilePath = RecordingManager.tmpFilePath = project.getCacheFile().getPath();
            initRecorder(project.getFilePath());
            // A nonzero open result is stored in state before it is thrown with its code.
            final int openWithoutLimit = NativeAvMuxer.openWithoutLimit(recordingSettings, size.width, size.height, outputFormat, audioEncoding, recordingMode, tmpFilePath, speedFactor);
            state = openWithoutLimit;
            if (openWithoutLimit != 0) {
                throw new RuntimeException("Failed to initialize native recorder, error code: " + openWithoutLimit);
            }
            setSpeed(speedFactor);
            updateProjectInfo();
            startRecorders();
        }
    }

    /**
     * Deletes the muxer's output of a cancelled session; the project's own file stays.
     */
    public static void deleteTmpFile() {
        synchronized (stateLock) {
            final String path = NativeAvMuxer.getTmpFileName();
            if (!TextUtils.isEmpty(path)) {
                new File(path).delete();
            }
        }
    }

    public static void finalizeOutput(final String path) {

        // tmpFilePath is the project's cache file, and path is the muxer's output.
        final File tmpFile = TextUtils.isEmpty(RecordingManager.tmpFilePath) ? null : new File(RecordingManager.tmpFilePath);
        final File recordedFile = TextUtils.isEmpty(path) ? null : new File(path);
        // Without muxer output nothing is moved, and an empty project is logged.
        if (recordedFile == null || !recordedFile.exists()) {
            synchronized (RecordingManager.projectLock) {
                if (RecordingManager.project != null && RecordingManager.project.getLength() == 0) {
                    Logger.logError(new RuntimeException("empty project"));
                }
            }
            return;
        }

        // Output of a failed session, or an empty file, is deleted; otherwise it replaces the
        // cache file by rename. With no tmpFilePath, the output stays where the muxer wrote it.
        if (RecordingManager.state != 0 || recordedFile.length() <= 0) {
            recordedFile.delete();
        } else if (tmpFile != null) {
            if (tmpFile.exists())
                tmpFile.delete();
            recordedFile.renameTo(tmpFile);
        }
    }

}
