/*
 * A Runnable whose behavior is chosen by kind; it casts host to the type that kind expects. When
 * run, it acts on kinds 19 and 20, and any other kind returns at once.
 */
package app.core;

import com.alvomex.ui.common.widget.MediaControllerView;

/**
 * Small callbacks, by kind; host is what the kind works on:
 * 15 = the Mp3AudioSource an AudioSink plays for (AudioSink tells it when playback starts);
 * 16 = the ProductListActivity a product list adapter belongs to; 19 = pause the stop-timer
 * preview (a MediaPlayerControlAdapter) at its stop position; 20 = refresh the stop-timer
 * fragment's controller after that pause.
 */
public final class AudioCallback implements Runnable {
    public final int kind;
    public final Object host;

    public AudioCallback(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void run() {
        switch (kind) {
            case 19:
                ((MediaPlayerControlAdapter) host).pause();
                break;
            case 20: {
                final StopTimerFragment fragment = (StopTimerFragment) host;
                final MediaControllerView controller = fragment.mediaController;
                // Without a controller there is nothing to refresh, so the step is skipped.
                if (controller != null) {
                    // View.post queues the refresh, a ViewAction of kind 17 carrying the fragment,
                    // onto the UI thread.
                    controller.post(new ViewAction(17, fragment));
                }
                break;
            }
            default:
                break;
        }
    }
}
