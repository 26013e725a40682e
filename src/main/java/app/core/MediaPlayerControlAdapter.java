/*
 * Adapts a StopTimerFragment's media player to MediaController's control interface. While the
 * player is null it reports zero position, zero duration and not playing, and ignores commands.
 * pause and start also manage the fragment's PlaybackTimer. pause cancels any pending stop task
 * under the timer's lock. start resets the timer and, when the controller has an end marker, sets
 * a stop at that marker and starts the timer before playback begins.
 */
package app.core;

import android.widget.MediaController;

import com.alvomex.ui.common.widget.MediaControllerView;

import java.util.TimerTask;

public final class MediaPlayerControlAdapter implements MediaController.MediaPlayerControl {
   public final StopTimerFragment owner;

   public MediaPlayerControlAdapter(StopTimerFragment host) {
      this.owner = host;
   }

   public final boolean canPause() {
      return true;
   }

   public final boolean canSeekBackward() {
      return true;
   }

   public final boolean canSeekForward() {
      return true;
   }

   public final int getAudioSessionId() {
      return 0;
   }

   public final int getBufferPercentage() {
      return 0;
   }

   public final int getCurrentPosition() {
      return this.owner.mediaPlayer == null ? 0 : this.owner.mediaPlayer.getCurrentPosition();
   }

   public final int getDuration() {
      return this.owner.mediaPlayer == null ? 0 : this.owner.mediaPlayer.getDuration();
   }

   public final boolean isPlaying() {
      return this.owner.mediaPlayer != null && this.owner.mediaPlayer.isPlaying();
   }

   public final void pause() {
      if (this.owner.mediaPlayer != null) {
         if (this.isPlaying()) {
            this.owner.mediaPlayer.pause();
         }

         // Cancel the pending stop timer
         PlaybackTimer helper = this.owner.playbackHelper;
         // Holding the helper's lock makes the check-then-clear of timerTask atomic with respect
         // to other code that locks on the same object.
         synchronized (helper.lock) {
            TimerTask task = helper.timerTask;
            if (task != null) {
               task.cancel();
               helper.timerTask = null;
            }
         }
         this.owner.mediaController.post(new ViewAction(18, this));
      }
   }

   public final void seekTo(int pos) {
      if (this.owner.mediaPlayer != null) {
         this.owner.mediaPlayer.seekTo(pos);
      }
   }

   public final void start() {
      if (this.owner.mediaPlayer != null) {
         PlaybackTimer helper = this.owner.playbackHelper;
         helper.resetTimer();
         MediaControllerView controller = this.owner.mediaController;
         // When endMarker is Integer.MAX_VALUE, no stop position is set and no timer is started;
         // playback simply begins after the reset.
         if (controller.endMarker != Integer.MAX_VALUE) {
            PlaybackTimer helper1 = this.owner.playbackHelper;
            int pos = controller.getEndMarkerPos();
            helper1.setStopPosition(pos);
            PlaybackTimer helper2 = this.owner.playbackHelper;
            helper2.startTimer();
         }

         this.owner.mediaPlayer.start();
      }
   }
}
