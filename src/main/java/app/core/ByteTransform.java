/*
 * Maps the part of data that starts at offset and runs for length bytes to a returned byte array.
 */
package app.core;

public interface ByteTransform {
   byte[] transform(byte[] data, int offset, int length);
}
