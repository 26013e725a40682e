/*
 * Encoder that accepts nothing: each encode call throws the exception that Helpers.unsupportedType
 * builds for the given object.
 */
package app.core;

public final class NoOpEncoder implements ObjectWriter {
  public static final NoOpEncoder INSTANCE = new NoOpEncoder();

  static {
    EncodedField.of("clsId");
  }

  @Override
  public final void encode(Object obj, Object devNull) {
    throw Helpers.unsupportedType(obj);
  }
}
