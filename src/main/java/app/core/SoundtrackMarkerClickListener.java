/*
 * Click handler for the soundtrack editor's marker buttons: mode 0 toggles the start marker and
 * any other mode toggles the end marker. A set marker is cleared and the player's matching bound
 * is reset to its sentinel. An unset marker takes the player's current position, which is applied
 * only if the controller accepts it. Integer.MIN_VALUE means no start marker and Integer.MAX_VALUE
 * means no end marker.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

import com.alvomex.R;
import com.alvomex.ui.audio.editor.SoundtrackEditorActivity;

public final class SoundtrackMarkerClickListener implements View.OnClickListener {
	public final int mode;
	public final SoundtrackEditorActivity activity;
	
	@Override
	public final void onClick(View v) {
		switch(mode) {
			case 0:
				// With no player there is no position to take, so the marker is only cleared.
				if (activity.mediaPlayer == null)
					activity.mediaController.clearStartMarker();
				else if (activity.mediaController.startMarker != Integer.MIN_VALUE) {
					activity.mediaPlayer.bufferMs = Integer.MIN_VALUE;
					if (activity.mediaPlayer.player != null)
						activity.mediaPlayer.player.setStartPosition(Integer.MIN_VALUE);
					activity.mediaController.clearStartMarker();
				} else {
					int position = activity.mediaPlayer.getCurrentPosition();
					// The player's start moves only if the controller accepts the position. For
					// example, 12000 becomes both bufferMs and the player's start position.
					if (activity.mediaController.setStartMarker(position)) {
						activity.mediaPlayer.bufferMs = position;
						if (activity.mediaPlayer.player != null)
							activity.mediaPlayer.player.setStartPosition(position);
					}
				}
                break;
			default:
				if (activity.mediaPlayer == null)
					activity.mediaController.clearEndMarker();
				else if (activity.mediaController.endMarker != Integer.MAX_VALUE) {
					activity.mediaPlayer.maxMs = Integer.MAX_VALUE;
					if (activity.mediaPlayer.player != null)
						activity.mediaPlayer.player.setEndPosition(Integer.MAX_VALUE);
					activity.mediaController.clearEndMarker();
				} else {
					int position = activity.mediaPlayer.getCurrentPosition();
					if (activity.mediaController.setEndMarker(position)) {
						activity.mediaPlayer.maxMs = position;
						if (activity.mediaPlayer.player != null)
							activity.mediaPlayer.player.setEndPosition(position);
						// After a new end marker, the player is released and prepared again. A
						// failure is logged and shown as a toast rather than thrown.
						if (activity.mediaPlayer != null) {
							try {
								activity.mediaPlayer.release();
								activity.mediaPlayer.prepare();
							} catch (Exception e) {
								Logger.log(e);
								Toast.makeText(activity, R.string.open_soundtrack_failed, Toast.LENGTH_LONG).show();
							}
						}
						// The controls refresh whether or not re-preparing succeeded.
						activity.mediaController.updatePlayPauseButton();
						activity.mediaController.updateProgress();
					}
				}
                break;
		}
	}
	
	public SoundtrackMarkerClickListener(SoundtrackEditorActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}
}
