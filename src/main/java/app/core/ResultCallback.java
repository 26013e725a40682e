/*
 * Callback that receives an integer result code and an untyped data object.
 */
package app.core;

public interface ResultCallback {
    void onResult(int resultCode, Object data);
}
