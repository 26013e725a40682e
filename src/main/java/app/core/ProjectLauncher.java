/*
 * Drives the main screen's choice of audio track from a view-less fragment that get() adds under
 * TAG. A picked file or one handed in through launch() reaches MediaPickResultHandler as a
 * successful result, and the import model's state feeds the same handler. Non-MP3 audio goes
 * through ImportAudioActivity first, whose result returns through importLauncher. openMedia ends
 * every path by writing the track path and the use-track flag to the default preferences.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.alvomex.ui.helper.ImportAudioActivity;
import com.alvomex.ui.main.MainActivity;

/**
 * Headless fragment of the main screen that sets the recording's audio track: it picks an audio
 * file, has it described (and copied) by the import view model, imports it as MP3 when it is in
 * another format, and finally stores it as the track (key_audio_track_path, key_use_audio_track).
 * The results of the picker, the import and the soundtrack editor go to MediaPickResultHandler.
 */
public class ProjectLauncher extends Fragment {
    /**
     * The tag under which get() finds the single instance in the activity's fragment manager.
     */
    public static final String TAG = "project_launcher";

    /**
     * Set in onCreate, so it is null until the fragment has been created.
     */
    public MediaInfoViewModel audioImportViewModel;

    /**
     * Registered in field initializers, which run before the fragment is created, as the result
     * API requires. Handler kind 0 handles the picker's result and kind 1 the import screen's
     * result.
     */
    public final ActivityResultLauncher<Intent> pickLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new MediaPickResultHandler(this, 0));
    public final ActivityResultLauncher<Intent> importLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new MediaPickResultHandler(this, 1));

    /** The activity's launcher fragment, added at once when it has none yet. */
    public static ProjectLauncher get(MainActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ProjectLauncher launcher = (ProjectLauncher) fm.findFragmentByTag(TAG);
        // commitNow adds the fragment synchronously, so a call right after this one finds it by
        // tag instead of adding a duplicate.
        if (launcher == null) {
            launcher = new ProjectLauncher();
            fm.beginTransaction().add(launcher, TAG).commitNow();
        }
        return launcher;
    }

    /** A file handed to the app is taken as a picked audio file. */
    public static void launch(MainActivity activity, Uri uri, String mimeType) {
        ProjectLauncher launcher = get(activity);
        Intent data = new Intent().setDataAndType(uri, mimeType);
        // The file goes through a kind-0 handler as if the picker had returned it with RESULT_OK,
        // so handed-in and picked files share one path.
        new MediaPickResultHandler(launcher, 0).onActivityResult(new ActivityResult(Activity.RESULT_OK, data));
    }

    /** Makes the file at path the audio track. */
    public static void openProject(MainActivity activity, Uri uri, String path) {
        get(activity).openMedia(uri, path);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is scoped to this fragment. Its importState changes go to a kind-0 handler
        // that is bound to this fragment's lifecycle.
        audioImportViewModel = new ViewModelProvider(this).get(MediaInfoViewModel.class);
        audioImportViewModel.importState.observe(this, new MediaPickResultHandler(this, 0));
    }

    /** Lets the user choose an audio file. */
    public void pickAudio() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any audio MIME type is accepted, and CATEGORY_OPENABLE limits the choice to content that
        // can be opened as a stream.
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        pickLauncher.launch(intent);
    }

    public void showError(int resId) {
        // requireContext throws when the fragment is not attached.
        Toast.makeText(requireContext(), resId, Toast.LENGTH_LONG).show();
    }

    /** An MP3 is used as it is; any other format is first converted to MP3 by the import screen. */
    public void importAudio(Uri uri, String filePath, String codecMime) {
        // The comparison is exact: null, or any other type such as audio/mp4, goes to the import
        // screen.
        if ("audio/mpeg".equals(codecMime)) {
            openMedia(uri, filePath);
            return;
        }
        Intent intent = new Intent(requireContext(), ImportAudioActivity.class);
        intent.putExtra("src_file_path", filePath);
        intent.putExtra("convert_to_wav", false);
        intent.putExtra("key_msg_id", 1);
        // The import screen's answer comes back to the kind-1 MediaPickResultHandler.
        importLauncher.launch(intent);
    }

    /** Stores the file as the audio track and switches the recorder to it; no file means the mic. */
    public void openMedia(Uri uri, String path) {
        Context context = requireContext();
        // apply writes asynchronously. key_use_audio_track is false exactly when path is null, and
        // putString with null removes the key, so openMedia(uri, null) clears the track and
        // returns to the mic.
        context.getSharedPreferences(AppPreferenceManager.getDefaultSharedPreferencesName(context), 0)
                .edit()
                .putString("key_audio_track_path", path)
                .putBoolean("key_use_audio_track", path != null)
                .apply();
    }
}
