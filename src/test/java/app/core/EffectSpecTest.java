/*
 * Robolectric tests of the GL effects through the main screen, using GPU shadows from
 * VideoRendererTest that record program text and faults. VideoRendererTest.open starts the
 * activity and frame renders one frame. Both tests restore shared state in finally blocks: the
 * selected effect and the owned pack list.
 */
package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alvomex.ui.main.MainActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Both GPU shadow classes replace the platform's GL calls for this test class, so programs and
 * faults can be inspected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VideoRendererTest.Gpu.class, VideoRendererTest.Gpu30.class})
public class EffectSpecTest {

    /**
     * Each effect tapped on the strip is built on the GL thread (no fall-back to "No Effect") from
     * its two raw shader sources, and draws without setting a uniform that its shaders lack.
     */
    @Test
    public void eachEffectOfTheStripRunsItsPasses() throws Exception {
        MainActivity activity = VideoRendererTest.open(0);
        VideoRenderer renderer = activity.effectSurfaceView.renderer;
        RecyclerView strip = activity.effectsRecyclerView;
        try {
            // Starts at 1; entry 0 is the effect selected again in finally.
            for (int id = 1; id < EffectsCatalog.EFFECTS.size(); id++) {
                EffectSpec spec = (EffectSpec) EffectsCatalog.EFFECTS.get(id);
                strip.scrollToPosition(id);
                // Scrolling and then idling the main looper lets the strip bind the item, so
                // findViewHolderForAdapterPosition returns a holder to click.
                shadowOf(Looper.getMainLooper()).idle();
                strip.findViewHolderForAdapterPosition(id).itemView.performClick();
                VideoRendererTest.frame(activity.effectSurfaceView);
                // assertSame checks that this very spec instance became the active factory; the
                // effect id serves as the failure message.
                assertSame(spec.effectId, spec, renderer.activeFactory);
                String text = VideoRendererTest.Gpu.programs.get(renderer.activeProcessor.program.handle);
                // Counts "void main(" in the program text. Two occurrences split it into three
                // pieces, so length - 1 gives 2: one main for the vertex shader and one for the
                // fragment shader.
                assertEquals(spec.effectId, 2, text.split("void main\\(").length - 1);
                // The recorded fault list must stay empty after each effect's frame.
                assertEquals(spec.effectId, "[]", VideoRendererTest.Gpu.faults.toString());
            }
        } finally {
            activity.selectEffect(0);
        }
    }

    /** The watermark is drawn over the preview unless the purchases report an owned pack. */
    @Test
    public void watermarkOnlyWithoutOwnedPacks() throws Exception {
        MainActivity activity = VideoRendererTest.open(0);
        VideoRenderer renderer = activity.effectSurfaceView.renderer;
        // Starts from no owned packs, so at least one watermark draw must be counted after a
        // frame.
        ServiceHub.instance.ownedSkusFlow.setValue(Collections.emptyList());
        VideoRendererTest.frame(activity.effectSurfaceView);
        assertTrue(renderer.watermarkStage.frameCount > 0);
        try {
            ServiceHub.instance.ownedSkusFlow.setValue(Arrays.asList("com.alvomex.effects.pack1"));
            VideoRendererTest.frame(activity.effectSurfaceView);
            // The count is taken after a frame with the pack owned, and one more frame must leave
            // it unchanged.
            int drawn = renderer.watermarkStage.frameCount;
            VideoRendererTest.frame(activity.effectSurfaceView);
            assertEquals(drawn, renderer.watermarkStage.frameCount);
        } finally {
            // Reset because ServiceHub.instance is shared with the other tests.
            ServiceHub.instance.ownedSkusFlow.setValue(Collections.emptyList());
        }
    }
}
