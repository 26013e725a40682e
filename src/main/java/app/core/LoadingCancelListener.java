/*
 * One cancel listener shared by several dialogs; kind picks what cancelling does, and kinds other
 * than 2 do nothing.
 */
package app.core;

import android.content.DialogInterface;

import com.alvomex.ui.player.PlayerActivity;

/**
 * Cancel listener of a loading dialog. Kind 2: the player's; cancelling the loading closes the
 * player.
 */
public final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public LoadingCancelListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 2:
                ((PlayerActivity) target).finish();
                break;
        }
    }
}
