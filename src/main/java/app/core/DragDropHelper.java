/*
 * Turns a drop event into a content payload and passes it to ViewCacheHolder.receiveContent for
 * the target view. On API 31 and later the payload is built with ContentInfoBuilderApi31, and
 * otherwise with ContentInfoCompatBuilder; both get the clip and the same source value 3. The text
 * view variant first moves the cursor to the drop point, inside a batch edit.
 */
package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

/* Passes the clip of a drop event to a view as received content. */
public abstract class DragDropHelper
{
    public static boolean handleDropInTextView(DragEvent event, TextView textView, Activity activity) {
        // Drag and drop permissions are requested before the clip is read; the returned
        // permissions object is not kept.
        activity.requestDragAndDropPermissions(event);
        int offset = textView.getOffsetForPosition(event.getX(), event.getY());
        textView.beginBatchEdit();

        try {
            // The cursor goes to the character nearest the drop coordinates; the cast requires the
            // view to hold Spannable text.
            Selection.setSelection((Spannable) textView.getText(), offset);
            ClipData clip = event.getClipData();
            ContentInfoBuilder builder;
            if (Build.VERSION.SDK_INT >= 31) {
                builder = new ContentInfoBuilderApi31(clip, 3);
            } else {
                ContentInfoCompatBuilder compatBuilder = new ContentInfoCompatBuilder();
                builder = compatBuilder;
                compatBuilder.clip = clip;
                compatBuilder.source = 3;
            }

            ViewCacheHolder.receiveContent(textView, builder.build());
        } finally {
            // The batch edit is closed even when receiving the content throws.
            textView.endBatchEdit();
        }

        // The drop is always reported as handled.
        return true;
    }

    public static boolean handleDropInView(DragEvent event, View view, Activity activity) {
        activity.requestDragAndDropPermissions(event);
        ClipData clip = event.getClipData();
        ContentInfoBuilder builder;
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new ContentInfoBuilderApi31(clip, 3);
        } else {
            ContentInfoCompatBuilder compatBuilder = new ContentInfoCompatBuilder();
            builder = compatBuilder;
            compatBuilder.clip = clip;
            compatBuilder.source = 3;
        }

        ViewCacheHolder.receiveContent(view, builder.build());
        return true;
    }
}
