/*
 * Mapper that returns its input value unchanged, null included.
 */
package app.core;

public final class IdentityTransform implements Mapper {
   @Override
   public final MapperValue map(MapperValue value) {
      return value;
   }
}
