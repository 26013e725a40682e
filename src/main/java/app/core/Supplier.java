/*
 * Single-method interface returning an untyped Object from get.
 */
package app.core;

public  interface Supplier {
    Object  get();
}
