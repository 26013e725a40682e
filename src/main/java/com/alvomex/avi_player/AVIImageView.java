package com.alvomex.avi_player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

/**
 * Draws the latest video bitmap scaled to fit the view with black bars. The bitmap field is only
 * read or replaced while holding this instance's lock, so setNewBitmap and setNewFrame can be
 * called from another thread.
 */
public class AVIImageView extends ImageView {
	private Paint paint = null;
	private Rect srcRect;
	private Rect dstRect;
	private Bitmap bitmap;
	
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

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Wipe it clean.
		canvas.drawColor(Color.BLACK);
				
		synchronized (this) {
			if (null != bitmap) {
				// Both rects are rebuilt on every draw because the aspect-ratio branches below
				// change them in place.
				srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());				
				dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
				
				// Keep the aspect ratio of the video when drawing it
				// and leave the unused areas black.
				Rect source = srcRect;
				Rect dest = dstRect;
				// Example: a 1000x500 view gives ratioView 2.0, and 640x480 video gives ratioVid
				// 1.33. The second branch then makes newDestWidth 666, so dest runs from 167 to
				// 833 horizontally.
				float ratioView = (float)dest.right / (float)dest.bottom;
				float ratioVid = (float)source.right / (float)source.bottom;

				if (ratioVid > ratioView) {
				  // There are black bars on top of the video
				  int newDestHeight = (int)((float)source.right / ratioView);
				  source.top = (source.bottom - newDestHeight) / 2;
				  source.bottom = source.bottom - source.top;
				}

				if (ratioVid < ratioView) {
				  // There are black bars on the left of the video
				  int newDestWidth = (int)((float)dest.bottom * ratioVid);
				  dest.left = (dest.right - newDestWidth) / 2;
				  dest.right = dest.right - dest.left;
				}
				
				canvas.drawBitmap(bitmap, srcRect, dstRect, paint);	
			}
		}
	}
	
	/**
	 * A null bitmap is logged and reported, and nothing is redrawn.
	 */
	public void setNewBitmap(Bitmap bitmap) {
		// The previous bitmap stays in place until a new one replaces it.
		if (null == bitmap) {
			Log.e("AVIImageView", "NULL bitmap passed");
			Crashlytics.logException(new InvalidParameterException("NULL bitmap passed"));
			return;
		} else {			
			synchronized (this) {
				if (this.bitmap != bitmap) {
					this.bitmap = bitmap;
				}
			}
		}
		
		// postInvalidate works from any thread; the redraw picks up the new bitmap under the lock.
		postInvalidate();
	}
	
	/**
	 * Frames arriving before setNewBitmap are dropped.
	 */
	public void setNewFrame(ByteBuffer buf) {
		((Buffer) buf).rewind();
		
		// Guard against the bitmap being replaced while the frame is copied.
		synchronized (this) {					
			if (null != bitmap) {
				// copyPixelsFromBuffer reads from the buffer's position, hence the rewind; the
				// buffer must hold at least the bitmap's byte count.
				bitmap.copyPixelsFromBuffer(buf);
				postInvalidate();
			}
		}
	}
}
