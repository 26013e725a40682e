/*
 * Abstract base that holds the migration screen's view model and view references in public fields,
 * so code outside the subclass can update them. Subclasses supply updateButtons and
 * finishMigration. The fields are not set here, so they must be assigned before use.
 */
package app.core;

import android.widget.Button;
import android.widget.TextView;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Screen of the project migration work: a progress group with its indicator, an error group with
 * its text, and the primary, retry and secondary buttons. ResultDispatcher kind 1 drives it from
 * the work's states.
 */
public abstract class MigrationFragment extends Fragment {
    public MigrationViewModel viewModel;
    public LinearProgressIndicator progressBar;
    public View progressGroup;
    public View errorGroup;
    public TextView errorText;
    public Button primaryButton;
    public Button retryButton;
    public Button secondaryButton;

    /** Brings the buttons in line with the current state. */
    public abstract void updateButtons();

    /** Ends the screen once the migration has succeeded. */
    public abstract void finishMigration();
}
