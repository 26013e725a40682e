package app.core;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.widget.MediaController;
import android.widget.Toast;

import com.alvomex.GarudaApplication;
import com.alvomex.R;

/**
 * Media player control for a soundtrack.
 */
public final class SoundtrackPlayer implements MediaController.MediaPlayerControl {

    /**
     * Path to the audio file.
     */
    public String path;
    /**
     * The audio player thread.
     */
    public AudioPlayerThread player;
    /**
     * These are passed to each new player created by prepare: pitch in semitones, then the tempo
     * (endMs) and rate (volume) changes in percent.
     */
    public int pitch = 0;
    public int volume = 0;
    public int endMs = 0;
    /**
     * The lower bound for seek positions.
     */
    public int bufferMs = 0;
    /**
     * The upper bound for seek positions.
     */
    public int maxMs = Integer.MAX_VALUE;

    /**
     * Handler() binds to the looper of the constructing thread, which must have one.
     */
    public final Handler handler = new Handler();

    /**
     * Check whether an audio player is active.
     *
     * @return true if an audio player is active.
     */
    public final boolean isPrepared() {
        return this.player != null;
    }

    /**
     * Prepare the audio player.
     */
    public final void prepare() {
        // Preparing over a live player is logged as an AssertionError, and the old player is
        // released first.
        if (this.player != null) {
            Logger.logException(new AssertionError());
            this.release();
        }

        // With no path the player stays null. start() then fails at resumePlayback, and the
        // failure is logged and shown as a toast.
        if (this.path == null) {
            return;
        }

        AudioPlayerThread newPlayer = new AudioPlayerThread(this.path, this.pitch, this.endMs,
                this.volume, this.bufferMs, this.maxMs);
        this.player = newPlayer;
        // host is set while holding the player's lock, the same lock used for state and SoundTouch
        // access here.
        synchronized (newPlayer) {
            newPlayer.host = this;
        }
        this.player.start();
        // A new player starts paused, and start() resumes it.
        this.player.pausePlayback();
    }

    /**
     * Set the playback rate change.
     *
     * @param volume the rate change in percent
     */
    public final void setVolume(int volume) {
        this.volume = volume;
        AudioPlayerThread player = this.player;
        if (player != null) {
            synchronized (player) {
                player.soundTouch.setRateChange2(volume);
            }
        }
    }

    @Override
    public final boolean canPause() {
        return true;
    }

    @Override
    public final boolean canSeekBackward() {
        return true;
    }

    @Override
    public final boolean canSeekForward() {
        return true;
    }

    /**
     * Set the tempo change.
     *
     * @param position the tempo change in percent
     */
    public final void setPosition(int position) {
        // The value is kept in endMs, so a player later recreated by prepare receives it.
        this.endMs = position;
        AudioPlayerThread player = this.player;
        if (player != null) {
            synchronized (player) {
                player.soundTouch.setTempoChange2(position);
            }
        }
    }

    /**
     * Release the audio player.
     */
    public final void release() {
        AudioPlayerThread player = this.player;
        if (player != null) {
            // The player's own release asks its thread to exit, then waits for it.
            this.player.release();
            this.player = null;
        }
    }

    @Override
    public final int getAudioSessionId() {
        AudioPlayerThread player = this.player;
        if (player != null) {
            AudioTrack audioTrack = player.audioTrack;
            if (audioTrack != null) {
                return audioTrack.getAudioSessionId();
            }
        }
        // Returns 0 when there is no player or its AudioTrack is not created yet.
        return 0;
    }

    @Override
    public final int getBufferPercentage() {
        return 0;
    }

    @Override
    public final int getCurrentPosition() {
        AudioPlayerThread player = this.player;
        if (player != null) {
            return player.getPlayedSamples();
        }
        return 0;
    }

    @Override
    public final int getDuration() {
        AudioPlayerThread player = this.player;
        if (player != null) {
            return player.durationSamples;
        }
        return 0;
    }

    @Override
    public final boolean isPlaying() {
        AudioPlayerThread player = this.player;
        if (player != null) {
            synchronized (player) {
                return player.state == 5;
            }
        }
        return false;
    }

    @Override
    public final void pause() {
        AudioPlayerThread player = this.player;
        if (player != null) {
            player.pausePlayback();
            player.getPlayedSamples();
        }
    }

    @Override
    public final void seekTo(int position) {
        AudioPlayerThread player = this.player;
        if (player != null) {
            int buffer = this.bufferMs;
            // Clamps to [bufferMs, maxMs]. With 500 and 9000, 100 becomes 500 and 12000 becomes
            // 9000. If bufferMs exceeds maxMs, maxMs wins. Without a player the seek is dropped.
            if (position < buffer) {
                position = buffer;
            }
            int max = this.maxMs;
            if (position > max) {
                position = max;
            }
            player.seekToSample(position);
        }
    }

    @Override
    public final void start() {
        try {
            AudioPlayerThread player = this.player;
            boolean release = false;
            if (player != null) {
                synchronized (player) {
                    int state = player.state;
                    // A player in a finished state is discarded and replaced by a fresh one below.
                    if (state == 6 || state == -1) {
                        release = true;
                    }
                }
                if (release) {
                    player.release();
                    this.player = null;
                }
            }
            if (this.player == null) {
                this.prepare();
            }
            this.player.resumePlayback();
        } catch (Exception err) {
            Logger.logException(err);
            Context context = GarudaApplication.getAppContext();
            int messageId = R.string.open_soundtrack_failed;
            Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
        }
    }

}
