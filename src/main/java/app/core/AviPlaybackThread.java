/*
 * Plays AVI audio on top of the Playback base. createPlayer gives the base an AviReaderThread, and
 * onPrepare builds an AudioOutput and an AudioDecodeThread, feeds the decoder's output to the
 * renderer and hands the decoder to the reader thread. The other lifecycle hooks then signal both
 * audio objects by setting flags under each one's lock and waking its waiters. onPrepare must run
 * before onStart, onPause, onResume and onRelease, because those use frameRenderer and
 * packetBuffer without null checks; only onStop tolerates them being null.
 */
package app.core;

import com.alvomex.av.player.AviReader;

public final class AviPlaybackThread extends Playback {
    /**
     * Assigned in onPrepare and null until then; onStop is the only hook that checks for that.
     */
    public AudioOutput frameRenderer;
    public AudioDecodeThread packetBuffer;

    public AviPlaybackThread(AviReader aviReader) {
        super(aviReader);
    }

    @Override
    public final ReaderThread createPlayer(AviReader aviReader) {
        AviReaderThread readerThread = new AviReaderThread(aviReader);
        // Gives the reader thread the name "AviReaderThread" so it can be picked out in thread
        // dumps.
        readerThread.setName(AviReaderThread.class.getSimpleName());
        return readerThread;
    }

    @Override
    public final void onPrepare() {
        // The base class prepares first; the cast below expects this.player to be an
        // AviReaderThread, which createPlayer supplies.
        super.onPrepare();
        this.frameRenderer = new AudioOutput(this);
        AudioDecodeThread audioDecodeThread = new AudioDecodeThread();
        this.packetBuffer = audioDecodeThread;
        // Decoded audio goes straight to the renderer, and the reader thread gets the same decode
        // thread instance kept in packetBuffer.
        audioDecodeThread.output = this.frameRenderer;
        ((AviReaderThread) this.player).audioDecodeThread = audioDecodeThread;
    }

    @Override
    public final void onRelease() {
        AudioOutput audioOutput = this.frameRenderer;
        // The stop flag is set under the renderer's lock and notify is sent, so a thread waiting
        // on that lock wakes and sees the stop.
        synchronized (audioOutput.lock) {
            audioOutput.stopRequested = true;
            audioOutput.lock.notify();
        }
        AudioDecodeThread audioDecodeThread = this.packetBuffer;
        // pauseRequested is cleared together with running, so a decode thread parked for a pause
        // also wakes and finds it should exit.
        synchronized (audioDecodeThread.lock) {
            audioDecodeThread.running = false;
            audioDecodeThread.pauseRequested = false;
            audioDecodeThread.lock.notifyAll();
        }
        // The base class is released only after both audio threads have been told to stop.
        super.onRelease();
    }

    @Override
    public final void onPause() {
        super.onPause();
        AudioDecodeThread audioDecodeThread = this.packetBuffer;
        audioDecodeThread.requestPause();
        synchronized (audioDecodeThread.lock) {
            audioDecodeThread.hasAudioInfo = false;
            audioDecodeThread.lock.notifyAll();
        }
        try {
            Object lock = audioDecodeThread.lock;
            synchronized (lock) {
                // Waits for at most 1 ms so the decode thread can react to the pause before its
                // decoder is flushed; an interrupt just ends the wait early.
                audioDecodeThread.lock.wait(1L);
            }
        } catch (InterruptedException unused) {
        }
        audioDecodeThread.decoder.flush();
        this.frameRenderer.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AudioDecodeThread audioDecodeThread = this.packetBuffer;
        synchronized (audioDecodeThread.lock) {
            audioDecodeThread.pauseRequested = false;
            audioDecodeThread.lock.notifyAll();
        }
        this.frameRenderer.resume();
    }

    @Override
    public final void onStop() {
        super.onStop();
        AudioDecodeThread audioDecodeThread = this.packetBuffer;
        if (audioDecodeThread != null) {
            synchronized (audioDecodeThread.lock) {
                // Queued input buffers go back to the free pool, which discards pending data but
                // keeps the buffers for reuse.
                audioDecodeThread.inputBuffers.drainTo(audioDecodeThread.freeBuffers);
            }
        }
        AudioOutput audioOutput = this.frameRenderer;
        if (audioOutput != null) {
            audioOutput.clear();
        }
    }

    @Override
    public final void onStart() {
        // Both audio threads are started before the base class starts the reader.
        this.packetBuffer.start();
        this.frameRenderer.start();
        super.onStart();
    }
}
