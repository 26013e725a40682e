/*
 * Handles two kinds of activity results for a host fragment and carries an audio import through to
 * a pitch editor dialog or a direct import. For type 0, a picked audio URI goes to a background
 * thread that resolves media info, while the view model's import state is set to loading. The
 * resulting LoadResult events come back through onMediaResult, which shows or hides a progress
 * dialog and checks the resolved file, container and codec. For any other type, a returned file
 * path is opened in the host.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentManager;

import com.alvomex.R;

public final class MediaPickResultHandler implements ActivityResultCallback, EventObserver {

    /** Selects which kind of activity result this handler processes. */
    public final int type;

    /** The fragment that hosts this handler and receives the results. */
    public final ProjectLauncher host;

    /**
     * @param host the fragment that hosts this handler and receives the result.
     * @param resultType 0 for a picked audio file, any other value for a returned file path.
     */
    public MediaPickResultHandler(ProjectLauncher host, int resultType) {
        type = resultType;
        this.host = host;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult r = (ActivityResult) result;
        switch (type) {
            case 0:
            {
            Intent data = r.getData();
            // Only RESULT_OK is handled, so a cancelled pick does nothing, while an OK result
            // without a URI reports an empty response.
            if (r.getResultCode() == Activity.RESULT_OK) {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    host.showError(R.string.err_empty_response);
                } else {
                    MediaInfoViewModel viewModel = host.audioImportViewModel;
                    Thread thread = new Thread(new ResolveMediaTask(2, viewModel, uri));
                    // The loading event is set before the thread starts, so it precedes any state
                    // the resolving task sets.
                    viewModel.importState.setValue(new EventWrapper(LoadResult.loading(null)));
                    thread.start();
                }
            }
            break;
            }

            default:
            {
            Intent data = r.getData();
            // Results that are not RESULT_OK, or that carry no intent, are ignored.
            if (r.getResultCode() != Activity.RESULT_OK || data == null) break;
            data.getData();
            String stabResultPath = data.getStringExtra("dest_file_path");
            // When the dest_file_path extra is absent nothing is opened. Otherwise the path is
            // passed with null as the first argument.
            if (stabResultPath != null) host.openMedia(null, stabResultPath);
            break;
            }
        }
    }

    @Override
    public void onMediaResult(Object liveEventData) {
        // A null event is ignored, and the progress dialog keeps its current state.
        if (liveEventData == null) return;
        LoadResult eventContent = (LoadResult) liveEventData;
        // A loading result shows the progress dialog and returns early. The dialog stays up until
        // a later event that is not loading.
        if (eventContent.isLoading()) {
            showProgress();
            return;
        }
        // Status 2 reports an invalid audio track and status 1 carries resolved media info. Any
        // other status only hides the progress dialog.
        if (eventContent.status == 2) {
            host.showError(R.string.err_invalid_audio_track);
        } else if (eventContent.status == 1) {
            MediaSourceInfo info = (MediaSourceInfo) eventContent.data;
            Context context = host.requireContext();
            // Opens the app's default shared preferences file with mode 0, which is
            // Context.MODE_PRIVATE.
            SharedPreferences preferences = context.getSharedPreferences(
                    AppPreferenceManager.getDefaultSharedPreferencesName(context), 0);
            if (info == null) {
                host.showError(R.string.err_uri_scheme_not_supported);
            } else {
                // The media's own uri is passed as the original URI, which later goes into the
                // dialog arguments or into importAudio.
                checkAudioMediaSourceToProceed(info.uri, info, preferences);
            }
        }
        hideProgress();
    }

    private void hideProgress() {
        // Finds the dialog by the shared tag progress_dlg. When none is present nothing happens.
        ProgressDialogFragment progressDialog = (ProgressDialogFragment) host.getChildFragmentManager().findFragmentByTag("progress_dlg");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        FragmentManager fragmentManager = host.getChildFragmentManager();
        ProgressDialogFragment progressDialog = (ProgressDialogFragment) fragmentManager.findFragmentByTag("progress_dlg");
        // Reuses a dialog already registered under the tag, otherwise creates one, then shows it
        // under that same tag so hideProgress can find it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        progressDialog.show(fragmentManager, "progress_dlg");
    }

    private void checkAudioMediaSourceToProceed(Uri originalUri, MediaSourceInfo media, SharedPreferences preferences) {
        if (media.file == null) {
            // File must be accessible to continue, thus URIs with unsupported scheme shouldn't work.
            host.showError(R.string.err_uri_scheme_not_supported);
        } else {
            // Direct import needs a supported container and codec, or plain MPEG audio.
            boolean isDirectImportSupported = false;
            // The container list is consulted only when the audio import preference is on, which
            // defaults to true, and a container MIME is known.
            if (preferences.getBoolean(host.getString(R.string.key_enable_audio_import), true)
                    && media.containerMime != null) {
                // Checks the first 17 entries of AUDIO_MIME_TYPES by prefix. At the first match
                // the answer depends only on whether the codec MIME is in the extensions set, and
                // the loop stops. For example, a matching container with a null codec gives false.
                for (int i = 0; i < 17; i++) {
                    if (media.containerMime.startsWith(MimeExtensions.AUDIO_MIME_TYPES[i])) {
                        isDirectImportSupported = media.codecMime != null
                                && MimeExtensions.extensions.contains(media.codecMime);
                        break;
                    }
                }
            }
            if (!isDirectImportSupported) {
                // Fallback: a container and a codec that are both exactly audio/mpeg are accepted
                // even when the preference is off or no prefix matched.
                isDirectImportSupported = "audio/mpeg".equals(media.containerMime) && "audio/mpeg".equals(media.codecMime);
            }
            if (!isDirectImportSupported) {
                host.showError(R.string.err_audio_codec_not_supported);
            } else {
                // With the editor preference on, which defaults to true, the file path, codec and
                // original URI go to a retained pitch dialog instead of being imported at once.
                // The URI is stored as a string, or as null when absent.
                boolean isPitchEditorEnabled = preferences.getBoolean(host.getString(R.string.key_enable_audio_editor), true);
                if (isPitchEditorEnabled) {
                    String absolutePath = media.file.getAbsolutePath();
                    String codec = media.codecMime;
                    ChangeSoundPitchDlg dialog = new ChangeSoundPitchDlg();
                    dialog.setRetained(true);
                    Bundle arguments = new Bundle();
                    arguments.putString("key_filePath", absolutePath);
                    arguments.putString("key_codec", codec);
                    arguments.putString("key_uri", originalUri == null ? null : originalUri.toString());
                    dialog.setArguments(arguments);
                    dialog.show(host.getChildFragmentManager(), "ChangeSoundPitchDlg");
                } else {
                    // With the editor off, the audio is imported directly from the original URI,
                    // the file's absolute path and the codec.
                    host.importAudio(originalUri, media.file.getAbsolutePath(), media.codecMime);
                }
            }
        }
    }
}
