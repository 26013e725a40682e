/*
 * Dialog that asks whether to edit a picked audio file or use it as it is, reading the file, codec
 * and URI from its arguments. Edit hides the dialog, opens the soundtrack editor through
 * editorLauncher, and hands the result to the parent ProjectLauncher before dismissing. Use as is
 * imports through the parent directly. The parent fragment must be a ProjectLauncher, or the casts
 * fail.
 */
package app.core;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alvomex.R;
import com.alvomex.ui.audio.editor.SoundtrackEditorActivity;

/**
 * Offers the soundtrack editor for a picked audio file (arguments key_filePath, key_codec,
 * key_uri), shown by MediaPickResultHandler in its host's child fragment manager. "Edit" opens
 * SoundtrackEditorActivity and hands its result to MediaPickResultHandler (type 1); "Use as is"
 * imports the file unchanged through the host.
 */
public final class ChangeSoundPitchDlg extends DialogFragment {
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    public final ActivityResultLauncher<Intent> editorLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                ProjectLauncher host = (ProjectLauncher) getParentFragment();
                if (host != null) {
                    new MediaPickResultHandler(host, 1).onActivityResult(result);
                }
                // Dismisses in a way that allows state loss, because the editor's result can
                // arrive after the host has saved its state.
                dismissAllowingStateLoss();
            });

    public void setRetained(boolean retained) {
        setRetainInstance(retained);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.change_sound_pitch_dlg_msg)
                .setPositiveButton(R.string.btn_edit, null)
                .setNegativeButton(R.string.btn_use_as_is, (dialog, which) -> importAsIs())
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here so the click does not dismiss: the fragment must stay added until the editor's
        // result arrives.
        ((AlertDialog) requireDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> openEditor());
    }

    public void openEditor() {
        Intent intent = new Intent(requireContext(), SoundtrackEditorActivity.class);
        intent.putExtra("src_file_path", requireArguments().getString("key_filePath"));
        // hide keeps the fragment added while the editor is open; dismissing would remove it
        // before its result could be delivered.
        requireDialog().hide();
        editorLauncher.launch(intent);
    }

    public void importAsIs() {
        // The negative button dismisses the dialog on its own after this runs. A missing key_uri
        // is passed on as a null Uri.
        Bundle args = requireArguments();
        String uri = args.getString("key_uri");
        ProjectLauncher host = (ProjectLauncher) getParentFragment();
        if (host != null) {
            host.importAudio(uri == null ? null : Uri.parse(uri), args.getString("key_filePath"),
                    args.getString("key_codec"));
        }
    }
}
