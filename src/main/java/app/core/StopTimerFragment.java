/*
 * Fragment that plays the audio track named in the launching activity's intent and lets the user
 * place a stop point in it. onCreate reads the start position, the track path and the shared
 * TimeMapper from RecordingManager. It builds a PlaybackTimer whose two AudioCallbacks wrap the
 * player adapter and this fragment, then prepares a MediaPlayer synchronously. onViewCreated wires
 * the buttons, resolves a display name for the track and configures the controller's markers and
 * tooltips. It schedules the timer at the stop position when the end marker is accepted. onPause
 * pauses playback, onDestroyView detaches the controller, and onDestroy cancels the timer and
 * releases the player.
 */
package app.core;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.Fragment;

import com.alvomex.R;
import com.alvomex.ui.common.widget.MediaControllerView;

import java.io.File;

public final class StopTimerFragment extends Fragment {
   public MediaPlayer mediaPlayer;
   public PlaybackTimer playbackHelper;
   public MediaControllerView mediaController;
   public Button stopButton;
   public String audioTrackPath;
   public TimeMapper audioTrack;
   /**
    * Read in onCreate from the long "StartPlaybackFrom" extra and narrowed to int; it is 0 when
    * the extra is missing.
    */
   public int startPosition = 0;
   /**
    * Stop point handed to the controller's end marker and to the timer. It stays -1 when no
    * TimeMapper was available in onCreate.
    */
   public int stopPosition = -1;
   /**
    * True only when both a TimeMapper and a non-empty track path are present; onViewCreated uses
    * it to enable the root view.
    */
   public boolean hasAudioTrack = false;
   /**
    * Adapter built with this fragment; the controller and the timer's first callback both drive
    * playback through it.
    */
   public final MediaPlayerControlAdapter playerControl = new MediaPlayerControlAdapter(this);
   public final PlaybackPreparedListener preparedListener = new PlaybackPreparedListener();
   public final PlaybackCompletionListener completionListener = new PlaybackCompletionListener(this);
   public final PlaybackErrorListener errorListener = new PlaybackErrorListener(this);
   public final PlaybackSeekListener seekListener = new PlaybackSeekListener(this);

   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      Intent intent = requireActivity().getIntent();

      startPosition = (int) intent.getLongExtra("StartPlaybackFrom", 0L);
      audioTrackPath = intent.getStringExtra("key_audio_track_path");
      // The mapper is read once, at creation. A null mapper leaves stopPosition at -1 and
      // hasAudioTrack false.
      audioTrack = RecordingManager.timeMapper;
      stopPosition = audioTrack == null ?
            -1 :
            (int) audioTrack.getStartOffset(0);
      hasAudioTrack = audioTrack != null && !TextUtils.isEmpty(audioTrackPath);

      // The first callback wraps the player adapter and the second wraps this fragment. The timer
      // is reset and possibly scheduled in onViewCreated, and cancelled in onDestroy.
      playbackHelper = new PlaybackTimer(new AudioCallback(19, playerControl),
            new AudioCallback(20, this));

      // create a media player
      try {
         mediaPlayer = new MediaPlayer();

         mediaPlayer.setOnPreparedListener(preparedListener);
         mediaPlayer.setOnCompletionListener(completionListener);
         mediaPlayer.setOnSeekCompleteListener(seekListener);
         mediaPlayer.setOnErrorListener(errorListener);

         AudioAttributes audioAttributes = new AudioAttributes.Builder()
               .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
               .setLegacyStreamType(AudioManager.STREAM_MUSIC)
               .build();
         mediaPlayer.setAudioAttributes(audioAttributes);
         mediaPlayer.setDataSource(audioTrackPath);

         // prepare blocks the calling thread until the source is ready. seekTo is only valid on a
         // prepared player, so it must follow prepare.
         mediaPlayer.prepare();
         mediaPlayer.seekTo(startPosition);
      } catch (Exception e) {
         // The failure is logged, and a long toast is shown through the application context only
         // while the fragment still has a context.
         Logger.logException(e);
         Context context = getContext();
         if (context != null) {
            Toast.makeText(context.getApplicationContext(),
                  R.string.err_mediaplayer_init_text,
                  Toast.LENGTH_LONG).show();
         }

         // On any setup failure the player is released and left null. onDestroy checks for null
         // before using it.
         try {
            if (mediaPlayer != null) {
               mediaPlayer.reset();
               mediaPlayer.release();
               mediaPlayer = null;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater,
         ViewGroup container, Bundle savedInstanceState) {

      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      return inflater.inflate(R.layout.stop_timer_fragment,
            container,
            false);
   }

   @Override
   public void onDestroy() {
      // The player is created only in onCreate, so it is released only when the fragment is
      // destroyed.
      if (playbackHelper != null) {
         playbackHelper.cancel();
         playbackHelper = null;
      }

      if (mediaPlayer != null) {
         mediaPlayer.reset();
         mediaPlayer.release();
         mediaPlayer = null;
      }
      super.onDestroy();
   }

   @Override
   public void onDestroyView() {
      // mediaController is assigned in onViewCreated, so this assumes that method ran. The field
      // is nulled because its view hierarchy is being destroyed.
      mediaController.hide();
      mediaController.setAnchorView(null);
      mediaController.setMediaPlayer(null);
      mediaController = null;
      super.onDestroyView();
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Pauses through the adapter each time the fragment leaves the foreground; onResume does not
      // restart playback.
      playerControl.pause();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onDetach() {
      super.onDetach();
   }

   @Override
   public void onViewCreated(View v, Bundle savedInstanceState) {
      // Enables or disables only the root view itself; child views keep their own enabled state.
      v.setEnabled(hasAudioTrack);

      stopButton = v.findViewById(R.id.setStopButton);
      // Mode 0 is shared with the controller's end-marker listener below; mode 1 goes to the
      // optional done button.
      stopButton.setOnClickListener(new StopTimerClickListener(this, 0));
      stopButton.setVisibility(View.VISIBLE);

      View doneBtn = v.findViewById(R.id.btn_done);
      // A layout without btn_done gets no done listener.
      if (doneBtn != null)
         doneBtn.setOnClickListener(new StopTimerClickListener(this, 1));

      mediaController = v.findViewById(R.id.mediaController);
      TextView audioTrackTv = v.findViewById(R.id.audioTrack);

      // resolve a readable name for the audio track
      Context context = getContext();
      String audioName;
      if (audioTrackPath == null) {
         audioName = null;
      } else {
         // From API 29 the audio collection comes from the "external" volume; older versions use
         // the fixed external URI.
         int sdk = Build.VERSION.SDK_INT;
         // Looks up the MediaStore row for the path. The name lookups below sit in a labeled block
         // so that each source that finds a name can break out early.
         Uri uri = BitmapAllocator.findContentUri(context,
               sdk >= 29 ? MediaStore.Audio.Media.getContentUri("external")
                     : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
               audioTrackPath);
         resolve: {
            if (uri != null) {
               try {
                  // Media documents have ids of the form type:number, such as "audio:42", which
                  // selects the audio collection and row 42 for a title query. A non-numeric
                  // number throws, and the catch falls back to the last path segment.
                  if (DocumentsContract.isDocumentUri(context, uri)) {
                     if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                        String type = parts[0];
                        if (parts.length > 1) {
                           Uri contentUri = "audio".equals(type)
                                 ? sdk >= 29 ? MediaStore.Audio.Media.getContentUri("external")
                                       : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                 : "video".equals(type)
                                 ? sdk >= 29 ? MediaStore.Video.Media.getContentUri("external")
                                       : MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                 : "image".equals(type)
                                 ? sdk >= 29 ? MediaStore.Images.Media.getContentUri("external")
                                       : MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                 : MediaStore.Files.getContentUri("external");
                           audioName = BitmapAllocator.queryString(context,
                                 ContentUris.withAppendedId(contentUri, Long.parseLong(parts[1])),
                                 "title");
                           if (audioName != null) {
                              break resolve;
                           }
                        }
                     }
                     // Other document URIs, and media documents without a title, use the
                     // provider's display name.
                     audioName = BitmapAllocator.getDisplayName(context, uri);
                     break resolve;
                  }
                  // A URI with the "media" authority is queried directly for its title.
                  if ("media".equalsIgnoreCase(uri.getAuthority())) {
                     audioName = BitmapAllocator.queryString(context, uri, "title");
                     break resolve;
                  }
                  // For other content URIs the display name is used only when the title query
                  // returns null. A content URI that has a title, a non-content URI, or a query
                  // that threw all fall back to the last path segment.
                  if ("content".equals(uri.getScheme())
                        && BitmapAllocator.queryString(context, uri, "title") == null) {
                     audioName = BitmapAllocator.queryString(context, uri, "_display_name");
                     break resolve;
                  }
               } catch (Exception e) {
                  Logger.logException(e);
               }
               audioName = uri.getLastPathSegment();
            } else {
               audioName = null;
            }
         }
         // Each null result above falls back to the file name of the path, so "/music/a.mp3" gives
         // "a.mp3".
         if (audioName == null) {
            audioName = new File(audioTrackPath).getName();
         }
      }
      // Also covers sources that returned an empty string instead of null.
      if (TextUtils.isEmpty(audioName) && !TextUtils.isEmpty(audioTrackPath)) {
         audioName = new File(audioTrackPath).getName();
      }
      audioTrackTv.setText(audioName);

      mediaController.setMediaPlayer(playerControl);
      mediaController.setMediaTitle(audioName);
      mediaController.show();
      mediaController.setStartPosition(startPosition);

      // show the end marker button with its click listener
      MediaControllerView controller = mediaController;
      StopTimerClickListener endMarkerListener = new StopTimerClickListener(this, 0);
      // The end marker button and its listener are set up only when the controller's mediaPlayer
      // field is non-null at this point.
      if (controller.mediaPlayer != null) {
         controller.endMarkerButton.setVisibility(View.VISIBLE);
         controller.endMarkerClickListener = endMarkerListener;
         controller.updateMarkerListeners();
      }

      // tooltips of the marker buttons
      Context controllerContext = mediaController.getContext();
      // Both start marker tips are cleared. The end marker gets the set-pause text as its default
      // tip and the clear-pause text once a marker is placed.
      mediaController.defaultStartTip = null;
      mediaController.startTip = null;
      mediaController.defaultEndTip = controllerContext.getString(R.string.tooltip_btn_set_pause);
      mediaController.endTip = controllerContext.getString(R.string.tooltip_btn_clear_pause);
      ImageButton startMarkerButton = mediaController.startMarkerButton;
      if (startMarkerButton != null) {
         // Integer.MIN_VALUE in startMarker, and Integer.MAX_VALUE in endMarker, select the
         // default tip; any other value selects the marker-set tip.
         TooltipCompat.setTooltipText(startMarkerButton,
               mediaController.startMarker != Integer.MIN_VALUE
                     ? mediaController.startTip
                     : mediaController.defaultStartTip);
      }
      ImageButton endMarkerButton = mediaController.endMarkerButton;
      if (endMarkerButton != null) {
         TooltipCompat.setTooltipText(endMarkerButton,
               mediaController.endMarker != Integer.MAX_VALUE
                     ? mediaController.endTip
                     : mediaController.defaultEndTip);
      }

      // setEndMarker reports whether the stop position was accepted. The timer is reset either way
      // and scheduled only on acceptance, and the stop button's label switches between clear and
      // set to match.
      boolean hasStopTime = mediaController.setEndMarker(stopPosition);
      playbackHelper.reset();

      if (hasStopTime) {
         playbackHelper.schedule(stopPosition);
         stopButton.setText(R.string.stop_timer_clear);

      } else {
         stopButton.setText(R.string.stop_timer_set);
      }
   }
}
