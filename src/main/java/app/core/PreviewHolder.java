/*
 * A plain holder for view references and a PlayerController, filled in after construction; only
 * kind is fixed when it is built.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of the recording status panel on the main screen and the ticker that fills them. */
public final class PreviewHolder {
    public final int kind;
    public View panel;
    public TextView projectNameView;
    public View infoGroup;
    public ImageView indicator;
    public TextView timeView;
    public TextView freeSpaceView;
    public PlayerController playerController;

    public PreviewHolder(int kind) {
        this.kind = kind;
    }
}
