/*
 * Runs the soundtrack editor's long jobs off the main thread and reports them through LiveData.
 * process and save both queue work on processWorker. Each sets processing to true at once and back
 * to false when the job ends, and hands the returned path or the failure to processResult or
 * saveResult through LiveResultCallback. A processing job drives a fresh SoundTouchJNI over the
 * WAV, then fadeEnds rewrites the edges of the output in place. For cancellation, cancelProcessing
 * and the worker share the processor field under the ViewModel's lock, and the volatile
 * processingCancelled flag carries the request to the worker.
 */
package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvomex.av.ffmpeg.FFmpeg;
import com.alvomex.av.soundtouch.SoundTouchJNI;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.CancellationException;

/**
 * Keeps the soundtrack editor's player and background work across configuration changes: the
 * decode of the source to WAV, the processing of the marked range with pitch, tempo and rate
 * through SoundTouch into a new WAV file, and the save of a WAV as the MP3 the recorder plays.
 */
public final class SoundtrackEditorViewModel extends ViewModel {
    /** Length of the fade applied to a trimmed end. */
    public static final int FADE_MS = 500;

    public SoundtrackPlayer player;
    public ResultProcessor decodeTask;
    public final MutableLiveData<TaskResult> decodeResult = new MutableLiveData<>();
    public final MutableLiveData<TaskResult> processResult = new MutableLiveData<>();
    /** The saved MP3's path. */
    public final MutableLiveData<TaskResult> saveResult = new MutableLiveData<>();
    public final MutableLiveData<Boolean> processing = new MutableLiveData<>(false);
    public final TaskWorker processWorker = new TaskWorker();
    /** The SoundTouch instance processing now, for cancelProcessing. */
    public SoundTouchJNI processor;
    /**
     * Written on the main thread by cancelProcessing and read by the worker after SoundTouch
     * returns; volatile makes that write visible across threads.
     */
    public volatile boolean processingCancelled;

    /** Stops a running decode: its result then becomes a CancellationException. */
    public void cancelDecoding() {
        ResultProcessor task = decodeTask;
        // Only a decode whose worker state is 2 is stopped. State 3 is set before FFmpeg.cancel is
        // called.
        if (task != null && task.worker.state == 2) {
            task.worker.state = 3;
            FFmpeg.cancel();
        }
    }

    /** Stops a running processing or save: its result then becomes a CancellationException. */
    public synchronized void cancelProcessing() {
        // A running SoundTouch job is cancelled through its own instance. Without one, a worker
        // job in state 2, such as a save, is stopped through FFmpeg.cancel.
        if (processor != null) {
            processingCancelled = true;
            processor.cancelProcessing2();
        } else if (processWorker.state == 2) {
            FFmpeg.cancel();
        }
    }

    /**
     * Processes [startMs, endMs] of the WAV at source into dest on the worker; the outcome goes to
     * processResult. With fade, a trimmed start fades in and a trimmed end fades out.
     */
    public void process(String source, String dest, int pitch, int tempo, int rate, int startMs,
                        int endMs, boolean fadeIn, boolean fadeOut) {
        // setValue must run on the main thread, so process has to be called from it; the worker
        // later uses postValue instead.
        processing.setValue(true);
        processResult.setValue(TaskResult.loading(null));
        // Reset before the job is queued, so a cancel aimed at an earlier job does not stop this
        // one.
        processingCancelled = false;
        processWorker.state = 2;
        processWorker.executor.execute(new WorkerTask(processWorker, () -> {
            try {
                SoundTouchJNI soundTouch = new SoundTouchJNI();
                // Inside the lambda, this is the ViewModel, so this is the same lock
                // cancelProcessing holds. A cancel therefore sees either this instance or none.
                synchronized (this) {
                    processor = soundTouch;
                }
                try {
                    soundTouch.setPitchSemiTones2(pitch);
                    soundTouch.setTempoChange2(tempo);
                    soundTouch.setRateChange2(rate);
                    soundTouch.setInputFile2(source);
                    soundTouch.setOutputFile2(dest);
                    soundTouch.processFile2(startMs, endMs);
                } finally {
                    // processor is cleared before release, so cancelProcessing never calls into a
                    // released instance.
                    synchronized (this) {
                        processor = null;
                    }
                    soundTouch.release();
                }
                File out = new File(dest);
                // Cancellation is checked before the file test. A partial output is deleted and
                // reported as a CancellationException, not as missing output.
                if (processingCancelled) {
                    out.delete();
                    throw new CancellationException();
                }
                if (!out.isFile()) {
                    throw new IOException("No output " + dest);
                }
                fadeEnds(out, fadeIn, fadeOut);
                return dest;
            } finally {
                // Runs on success, failure and cancel, so the busy flag is always cleared.
                processing.postValue(false);
            }
        }, new LiveResultCallback(processResult)));
    }

    /**
     * Encodes the WAV at source to the MP3 at dest on the worker (deleting source afterwards when
     * it is an intermediate file); the outcome goes to saveResult.
     */
    public void save(String source, String dest, boolean deleteSource) {
        processing.setValue(true);
        saveResult.setValue(TaskResult.loading(null));
        processWorker.state = 2;
        processWorker.executor.execute(new WorkerTask(processWorker, () -> {
            try {
                int status = new Transcoder(source, dest, Utils.MP3_FORMAT, null, true).call();
                // An encoder status of 255 is treated as cancellation; any other non-zero status
                // counts as failure.
                if (status == 255) {
                    throw new CancellationException();
                }
                if (status != 0) {
                    throw new IOException("Encoding " + source + " failed [" + status + "]");
                }
                return dest;
            } finally {
                // With deleteSource set, the intermediate WAV is removed whether encoding
                // succeeded, failed or was cancelled.
                if (deleteSource) {
                    new File(source).delete();
                }
                processing.postValue(false);
            }
        }, new LiveResultCallback(saveResult)));
    }

    /** Fades the first and/or last FADE_MS of a 16-bit PCM WAV file linearly, in place. */
    public static void fadeEnds(File wav, boolean fadeIn, boolean fadeOut) throws IOException {
        if (!fadeIn && !fadeOut) {
            return;
        }
        try (RandomAccessFile file = new RandomAccessFile(wav, "rw")) {
            int channels = 0;
            int sampleRate = 0;
            int bits = 0;
            // RIFF chunks begin after the 12-byte header ("RIFF", size, "WAVE"). Each chunk starts
            // with a 4-byte id and a little-endian 32-bit size.
            long pos = 12;
            while (pos + 8 <= file.length()) {
                file.seek(pos);
                byte[] id = new byte[4];
                file.readFully(id);
                // RandomAccessFile reads big-endian, so the bytes are reversed, and the size is
                // widened as unsigned.
                long size = Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    // Skips the format tag; after channels and sample rate it skips byte rate and
                    // block align to reach bits per sample.
                    file.readShort();
                    channels = Short.reverseBytes(file.readShort());
                    sampleRate = Integer.reverseBytes(file.readInt());
                    file.readInt();
                    file.readShort();
                    bits = Short.reverseBytes(file.readShort());
                } else if (chunk.equals("data")) {
                    // Only 16-bit samples with a known channel count are faded; any other file is
                    // left untouched.
                    if (bits != 16 || channels <= 0) {
                        return;
                    }
                    // The declared size is capped at the bytes actually present in the file.
                    // Example: 44100 Hz stereo with 882000 data bytes gives 220500 frames of 4
                    // bytes each.
                    long frames = Math.min(size, file.length() - pos - 8) / (2L * channels);
                    // The fade is at most half the frames, so the fade-in and fade-out never
                    // overlap. For the example, the fade is min(110250, 44100*500/1000 = 22050),
                    // which is 22050 frames.
                    int fadeFrames = (int) Math.min(frames / 2, (long) sampleRate * FADE_MS / 1000);
                    if (fadeIn) {
                        fadeBlock(file, pos + 8, fadeFrames, channels, true);
                    }
                    if (fadeOut) {
                        // The fade-out covers the last fadeFrames whole frames. In the example it
                        // starts at frame 220500 - 22050 = 198450, which is 198450 * 4 bytes past
                        // the start of the data.
                        fadeBlock(file, pos + 8 + (frames - fadeFrames) * 2L * channels, fadeFrames, channels, false);
                    }
                    return;
                }
                // Chunks are padded to an even length, so an odd size skips one extra byte.
                pos += 8 + size + (size & 1);
            }
        }
    }

    /** Scales count frames at offset by a linear ramp up (rising) or down. */
    private static void fadeBlock(RandomAccessFile file, long offset, int count, int channels, boolean rising)
            throws IOException {
        byte[] block = new byte[count * 2 * channels];
        file.seek(offset);
        file.readFully(block);
        for (int i = 0; i < count; i++) {
            // Rising gains run 0, 1/count, up to (count-1)/count; falling gains run the same steps
            // in reverse and end at 0. For count 4, the rising gains are 0, 0.25, 0.5 and 0.75.
            float gain = (rising ? i : count - 1 - i) / (float) count;
            for (int c = 0; c < channels; c++) {
                int at = (i * channels + c) * 2;
                // Samples are little-endian. The high byte keeps its sign when shifted, so the
                // rebuilt short has the correct sign.
                short sample = (short) ((block[at] & 0xFF) | (block[at + 1] << 8));
                // The gain is always below 1, so the scaled value always fits in a short.
                short scaled = (short) (sample * gain);
                block[at] = (byte) scaled;
                block[at + 1] = (byte) (scaled >> 8);
            }
        }
        file.seek(offset);
        file.write(block);
    }

    @Override
    protected void onCleared() {
        processWorker.executor.shutdown();
        if (decodeTask != null) {
            decodeTask.worker.executor.shutdown();
        }
    }
}
