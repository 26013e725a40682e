/*
 * Handles messages in one of two modes fixed at construction. Mode 1 drives a MainActivity held
 * only through a weak reference, so a queued message does not keep a destroyed activity alive.
 * Mode 0 forwards dialog button clicks and dismissals carried in msg.obj.
 */
package app.core;

import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alvomex.ui.main.MainActivity;

import java.lang.ref.WeakReference;

public final class MessageHandler extends Handler {
    public MessageHandler() {
        this.mode = 0;
    }
    public WeakReference targetRef;
    /**
     * Final, so a handler cannot switch mode after it is built.
     */
    public final int mode;
    public MessageHandler(final MainActivity activity) {
        mode=1;
        this.targetRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (mode) {
            case 1:
                // If the activity has already been collected, the message goes to Handler's
                // default handling instead.
                final MainActivity activity = (MainActivity) targetRef.get();
                if (activity != null) {
                    final BaseBundle data = msg.getData();
                    switch (msg.what) {
                        case -2:
                        case -1:
                            // No break here: codes -2 and -1 show the bundle's "message" text and
                            // then run the same flip-and-open steps as code 2.
                            Toast.makeText(activity, data.getString("message"), Toast.LENGTH_LONG).show();
                            // falls through
                        case 2:
                            activity.applyCameraFlip();
                            MainActivity.openPlayerForCurrentProject(activity);
                            break;
                        case 3:
                            Toast.makeText(activity, data.getString("message"), Toast.LENGTH_LONG).show(); break;
                        case 4: activity.applyCameraFlip(); break;
                        case 5: activity.showCountdown(msg.arg1); break;
                        default:
                            super.handleMessage(msg);
                    }
                } else {
                    super.handleMessage(msg);
                }
                break;
            default:
                // Any other what value in this mode is ignored and not passed to super.
                switch (msg.what) {
                    // Needs targetRef to hold the dialog before such a message arrives; msg.what
                    // is passed on unchanged as onClick's which argument.
                    case -3:
                    case -2:
                    case -1:
                        ((DialogInterface.OnClickListener) msg.obj).onClick((DialogInterface) this.targetRef.get(), msg.what);
                        break;
                    case 1:
                        ((DialogInterface) msg.obj).dismiss();
                        break;
                }
        }
    }
}
