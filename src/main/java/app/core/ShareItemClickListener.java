/*
 * Handles a tap in the share list. It takes the ResolveInfo of the tapped row, asks the activity's
 * view model for an intent aimed at that app carrying the view model's current exportFile, and
 * starts it.
 */
package app.core;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

import com.alvomex.ui.share.ShareListActivity;

/**
 * A tap on a share target (kind 1): sends the listed file to that app.
 */
public final class ShareItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final ShareListActivity activity;

    public ShareItemClickListener(int kind, ShareListActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo info = (ResolveInfo) parent.getItemAtPosition(position);
        ShareIntentHelper model = activity.viewModel;
        try {
            // ShareListObserver may have replaced exportFile with the exported MP4, so the tap
            // shares whichever file is current at that moment.
            activity.startActivity(model.createShareIntent(info, model.exportFile));
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
