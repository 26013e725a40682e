/*
 * Consumes install-state events for the project list. An EventWrapper not yet handled is marked
 * handled, so any later observer, or a redelivery of the same event, finds it already done. Null
 * values are ignored, and nothing else is done with the event.
 */
package app.core;

import androidx.lifecycle.Observer;

/**
 * Observes the update view model's install state for the project list (kind 0): each event is
 * taken once, so other screens don't act on it again.
 */
public final class ShareObserver implements Observer<Object> {
    public final UpdateViewModel viewModel;
    public final ProjectListFragment fragment;
    public final int kind;

    public ShareObserver(UpdateViewModel viewModel, ProjectListFragment fragment, int kind) {
        this.viewModel = viewModel;
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        EventWrapper event = (EventWrapper) value;
        if (event != null && !event.handled) {
            event.handled = true;
        }
    }
}
