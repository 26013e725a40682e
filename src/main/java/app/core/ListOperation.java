/*
 * Three list operations: no change, add or remove.
 */
package app.core;

public enum ListOperation {
   NO_OP,
   ADD,
   REMOVE
}
