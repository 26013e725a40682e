/*
 * Player operations that the stop-timer controller view drives and queries.
 */
package com.alvomex.timer;

public interface StopTimerControllerView$MediaPlayerControl
{
	void start();

	void pause();

	int getDuration();

	int getCurrentPosition();

	void seekTo(int pos);

	boolean isPlaying();

}
