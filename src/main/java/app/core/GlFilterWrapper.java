/*
 * Thin filter subclass that only passes its settings on to the base constructors.
 */
package app.core;

public class GlFilterWrapper extends BaseLayoutParams {
   public GlFilterWrapper(FilterSettings settings) {
      super(settings);
   }

   public GlFilterWrapper(FilterSettings settings, int variant) {
      super(settings);
   }

   public GlFilterWrapper(EffectSettings settings) {
      super(settings, 0);
   }
}
