/*
 * Before each draw, storeFrame copies this pass's current texture through inputFramebuffer into
 * the next ring slot; the base draw then runs, with texture2 returning the oldest slot. writeIndex
 * and storedCount are the ring's shared state: the first walks the slots modulo their count, the
 * second stops growing once every slot holds a frame. Subclasses choose which draws store a frame
 * by overriding captureDue.
 */
package app.core;

import android.opengl.GLES20;

/**
 * Keeps copies of the last frames in a ring and draws the current frame (tex0) together with the
 * oldest kept one (tex2): a delayed picture for ghost, drunk and twins looks.
 */
public class FrameEffect extends BaseLayoutParams {
    /**
     * Ring slots, each allocated on its first write at this pass's size and pixel type.
     */
    public final GlTexture[] frames;
    /** Framebuffer over this pass's texture, read to copy the current frame into the ring. */
    public final Framebuffer inputFramebuffer;
    /** Whether the shader reads the oldest kept frame as tex2. */
    public final boolean readsOldestFrame;
    public int writeIndex = 0;
    public int storedCount = 0;

    public FrameEffect(FrameEffectSettings settings) {
        this(settings, settings.frameCount, true);
    }

    public FrameEffect(EffectSettings settings, int frameCount, boolean readsOldestFrame) {
        super(settings);
        this.readsOldestFrame = readsOldestFrame;
        // samplesTexture2 tells the base pass whether to bind texture2 at all.
        samplesTexture2 = readsOldestFrame;
        frames = new GlTexture[frameCount];
        inputFramebuffer = new Framebuffer(this);
    }

    /** Whether this draw keeps a copy of the current frame; every draw by default. */
    public boolean captureDue() {
        return true;
    }

    /** Copies the current frame into the next ring slot. */
    public final void storeFrame() {
        Framebuffer framebuffer = inputFramebuffer;
        framebuffer.prepare();
        framebuffer.bind();
        GlTexture slot = frames[writeIndex];
        if (slot == null) {
            slot = new GlTexture(width, height, pixelType);
            frames[writeIndex] = slot;
        }
        slot.bind();
        // glCopyTexSubImage2D reads from the bound framebuffer, which prepare attached to this
        // pass's texture, so the slot receives that texture's pixels at full width and height.
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);
        // Restores the binding that bind() saved, so the caller's render target is left untouched.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.previousFramebuffer);
        writeIndex = (writeIndex + 1) % frames.length;
        if (storedCount < frames.length) {
            storedCount++;
        }
    }

    /** The oldest kept frame: slot 0 until the ring is full, then the slot written next. */
    public final GlTexture oldestFrame() {
        // Example with three slots: draws one to three fill slots 0, 1 and 2, so after the third
        // draw the oldest is slot 0, two draws back. The fourth draw overwrites slot 0 and moves
        // writeIndex to 1, so slot 1 (frame two) becomes the oldest. Before any capture, slot 0 is
        // still null.
        return storedCount < frames.length ? frames[0] : frames[writeIndex];
    }

    @Override
    public GlTexture texture2() {
        return oldestFrame();
    }

    @Override
    public void draw() {
        if (captureDue()) {
            // Storing before drawing means that while the ring fills, oldestFrame can be the very
            // frame just stored.
            storeFrame();
        }
        super.draw();
    }

    @Override
    public void release() {
        // Each slot is deleted and nulled, so a later storeFrame would allocate fresh textures.
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] != null) {
                frames[i].release();
                frames[i] = null;
            }
        }
        inputFramebuffer.release();
        super.release();
    }
}
