/*
 * One Observer type for several LiveData sources: the kind given at construction picks the branch
 * in onChanged. The second constructor sets kind to -1, so its values fall to the default branch
 * and go to handleExitRequest. Every branch acts on the list fragment, using its adapter, sort
 * comparator, context or activity. target only records what was passed in.
 */
package app.core;

import android.app.Activity;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.alvomex.GarudaApplication;

import java.util.List;

/**
 * Observers of the project list fragment's view models. With the fragment as target, kind 0: an
 * export finished (the rows are drawn again), kind 1: the project list was loaded, kind 2: a
 * message for the user. With the update view model and the fragment: an exit request of the
 * update flow.
 */
public final class ViewModelObserver implements Observer<Object> {
    public final Object target;
    public final int kind;
    public final ProjectListFragment fragment;

    public ViewModelObserver(ProjectListFragment fragment, int kind) {
        this.target = fragment;
        this.kind = kind;
        this.fragment = fragment;
    }

    public ViewModelObserver(UpdateViewModel viewModel, ProjectListFragment fragment) {
        this.target = viewModel;
        // -1 matches no case label, so every value this observer receives goes to
        // handleExitRequest.
        this.kind = -1;
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                fragment.projectAdapter.notifyDataSetChanged();
                break;
            case 1: {
                ProjectAdapter adapter = fragment.projectAdapter;
                // Turned off so that clear, addAll and sort don't each redraw the list; the rows
                // are drawn once at the end.
                adapter.setNotifyOnChange(false);
                adapter.clear();
                adapter.addAll((List<CachedFile>) value);
                // Sorting after the bulk add keeps the fragment's chosen order, whatever order the
                // loaded list came in.
                adapter.sort(fragment.sortComparator);
                // Notifying turns notify-on-change back on.
                adapter.notifyDataSetChanged();
                break;
            }
            case 2: {
                // Takes either a plain message or an EventWrapper whose content is fetched through
                // getContentIfNotHandled. A null message shows no toast.
                Object message = value instanceof EventWrapper ? ((EventWrapper) value).getContentIfNotHandled() : value;
                if (message != null) {
                    Toast.makeText(fragment.requireContext(), message.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                handleExitRequest((EventWrapper) value);
                break;
        }
    }

    /** Each event is acted on once: the app ends, the task or the list closes, or nothing happens. */
    private void handleExitRequest(EventWrapper event) {
        if (event == null || event.handled) {
            return;
        }
        // Marked handled before acting, so a second delivery of the same wrapper does nothing.
        event.handled = true;
        ExitAction action = (ExitAction) event.content;
        // A wrapper without an action is still marked handled above, so it is skipped from then
        // on.
        if (action == null) {
            return;
        }
        Activity activity = fragment.requireActivity();
        switch (action) {
            case TERMINATE:
                activity.finishAndRemoveTask();
                // The task is finished first and then the whole process is ended; terminate kills
                // the process and does not return.
                GarudaApplication.terminate(0);
                break;
            case FINISH_TASK:
                activity.finishAndRemoveTask();
                break;
            case FINISH:
                activity.finish();
                break;
            case CONTINUE:
                break;
        }
    }
}
