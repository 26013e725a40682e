/*
 * Holds a kind tag and has an empty run, so posting it to a handler executes nothing.
 */
package app.core;

/**
 * Posted by AudioPlayerThread to its host's handler when playback ends (kind 1). It carries no
 * target: the controller reads the finished state from the player (isPlaying, position) on its
 * next refresh, and start() replaces a finished player, so nothing more is run here.
 */
public final class PlaybackAction implements Runnable {
    public final int kind;

    public PlaybackAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
