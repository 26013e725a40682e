/*
 * Deferred action on a DropdownPresenter: kind 0 hides the list selection and relayouts the list,
 * and any other kind reshows the popup when the list holds more items than it draws.
 */
package app.core;

import android.view.View;

public final class DropdownTask implements Runnable {
    public final DropdownPresenter presenter;
    public final int kind;

    public DropdownTask(DropdownPresenter presenter, int kind) {
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DropdownListView internalList = presenter.list;
                if (internalList != null) {
                    internalList.setListSelectionHidden(true);
                    internalList.requestLayout();
                }
                break;
            }
            default: {
                DropdownPresenter dropdown = presenter;
                View list = dropdown.list;
                // Reshows only when the list is attached, has more items than children (for
                // example 20 items and 8 children), and its child count does not exceed
                // maxVisibleItems; input method mode 2 is set before show.
                if (list != null && list.isAttachedToWindow() && dropdown.list.getCount() > dropdown.list.getChildCount()
                        && dropdown.list.getChildCount() <= dropdown.maxVisibleItems) {
                    dropdown.popup.setInputMethodMode(2);
                    dropdown.show();
                }
                break;
            }
        }
    }
}
