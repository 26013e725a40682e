/*
 * Unchecked Error that carries a message and, optionally, a cause.
 */
package app.core;

public final class WrappedError extends Error {
   public WrappedError(String message) {
      super(message);
   }

   public WrappedError(String message, Throwable cause) {
      super(message, cause);
   }
}
