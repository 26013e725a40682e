/*
 * Abstract holder that adds one constant, DEFAULT, set to zero.
 */
package app.core;

public abstract class ConstantsBase extends SharedConstants {
   public static final int DEFAULT;

   static {
      DEFAULT = 0;
   }
}
