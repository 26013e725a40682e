/*
 * Draws the bitmap held in a public field, centred and scaled to fit the view on a black
 * background while keeping its aspect ratio. Drawing reads the field under the view's own lock and
 * reuses two rectangles and one filtered paint made in init.
 */
package com.alvomex.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AVIImageView extends ImageView {
    private Rect srcRect;
    private Rect dstRect;
    private Paint paint = null;

    public AVIImageView(Context context) {
        super(context);
        init();
    }

    public AVIImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVIImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        srcRect = new Rect(0, 0, 0, 0);
        dstRect = new Rect(0, 0, 0, 0);
    }

    /**
     * Frame to display; code that swaps it while holding this view's lock cannot change it in the
     * middle of onDraw.
     */
    public Bitmap bitmap;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.BLACK);

        synchronized (this) {
            if (bitmap != null) {
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());

                Rect d = dstRect;
                Rect s = srcRect;

                // Both rectangles start at 0, so right and bottom are the widths and heights.
                float dar = (float) d.right / (float) d.bottom;
                float sar = (float) s.right / (float) s.bottom;

                // A source wider than the view has its source rectangle grown vertically around
                // the centre: 1500x500 into 2000x1000 gives barHeight 750, top -125, bottom 625.
                if (sar > dar) {
                    int barHeight = (int) ((float) s.right / dar);
                    s.top = (s.bottom - barHeight) / 2;
                    s.bottom -= s.top;
                }

                // A narrower source narrows the destination instead: 800x800 into 1920x1080 gives
                // barWidth 1080, left 420, right 1500.
                if (sar < dar) {
                    int barWidth = (int) ((float) d.bottom * sar);
                    d.left = (d.right - barWidth) / 2;
                    d.right -= d.left;
                }

                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        }
    }
}
