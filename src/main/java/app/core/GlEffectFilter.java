/*
 * Blends the output of an inner shader pass into the main filter. The constructor builds the inner
 * filter from the overlay settings, together with an offscreen framebuffer for it. Each draw
 * renders the inner filter into that framebuffer, then draws the main pass with the inner texture
 * bound as a second texture and mixed by mix_value. setUniforms uses the locations that
 * queryLocations looked up, and release frees the inner filter before the base.
 */
package app.core;

import android.opengl.GLES20;

public class GlEffectFilter extends BaseLayoutParams {
   public GlTexture texture2Holder;
   public int mixValueLocation;
   public float mixValue;
   public BaseLayoutParams innerFilter;
   public final Framebuffer framebufferPass;

   public GlEffectFilter(OverlaySettings settings) {
      super(settings);
      this.texture2Holder = null;
      this.mixValueLocation = -1;
      this.mixValue = 0.5F;
      // The default of 0.5 is at once replaced by the overlay alpha from the settings.
      this.mixValue = settings.overlayAlpha;
      int height = settings.overlayParam;
      // The inner pass keeps the main aspect ratio at the configured height: a 1280 by 720 main
      // size with overlayParam 360 gives 1280*360/720 = 640 wide; integer division truncates, and
      // a zero height throws.
      int width = getWidth() * height / getHeight();
      EffectSettings effect = new EffectSettings();
      effect.effectClass = BaseLayoutParams.class;
      effect.width = width;
      effect.height = height;
      effect.vertexShaderRes = settings.overlayVertexRes;
      effect.fragmentShaderRes = settings.overlayFragmentRes;
      effect.programOptions = settings.programOptions;
      BaseLayoutParams filter = new BaseLayoutParams(effect);
      this.innerFilter = filter;
      filter.vertexBuffer = new CameraUiBridge(19);
      this.framebufferPass = new Framebuffer(this.innerFilter);
      // This texture is the inner filter's output, which bindTexture later activates as the second
      // texture.
      this.texture2Holder = this.innerFilter.getTexture();
   }

   @Override
   public final void bindTexture() {
      super.bindTexture();
      // Unit 2 must match the sampler value set in setUniforms.
      this.texture2Holder.activate(2);
   }

   @Override
   public final void queryLocations() {
      super.queryLocations();
      this.texture2Location = GLES20.glGetUniformLocation(this.program.handle, "tex2");
      this.mixValueLocation = GLES20.glGetUniformLocation(this.program.handle, "mix_value");
   }

   @Override
   public final void release() {
      BaseLayoutParams filter = this.innerFilter;
      if (filter != null) {
         filter.release();
         // Setting the field to null makes a second release skip the inner filter.
         this.innerFilter = null;
      }

      super.release();
   }

   // Renders the inner filter offscreen first, then restores the previous framebuffer and viewport.
   @Override
   public final void draw() {
      // The current viewport is saved before the offscreen target is bound, because the
      // framebuffer's own size replaces it during the inner pass.
      int[] viewport = ArgChecks.currentViewport();
      Framebuffer framebuffer = this.framebufferPass;
      framebuffer.prepare();
      framebuffer.bind();
      GLES20.glViewport(0, 0, framebuffer.getWidth(), framebuffer.getHeight());
      this.innerFilter.draw();
      GLES20.glBindFramebuffer(36160, framebuffer.previousFramebuffer);
      GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
      super.draw();
   }

   @Override
   public final void setUniforms() {
      super.setUniforms();
      GLES20.glUniform1i(this.texture2Location, 2);
      int location = this.mixValueLocation;
      // glGetUniformLocation gives -1 when the shader has no mix_value, and then that uniform is
      // skipped.
      if (location != -1) {
         GLES20.glUniform1f(location, this.mixValue);
      }

   }
}
