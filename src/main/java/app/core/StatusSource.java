/*
 * Interface exposing an int code and an availability flag.
 */
package app.core;

public  interface StatusSource {

    int getCode();

    boolean isAvailable();
}
