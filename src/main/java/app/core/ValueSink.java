/*
 * Two-method interface: convert a result, or invoke with a value and a Builder completion.
 */
package app.core;

public interface ValueSink {
  Object convert(Object result);

  Object invoke(Object value, Builder completion);
}
