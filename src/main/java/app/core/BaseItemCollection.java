/*
 * Abstract type combining java.util.Collection with ItemCollectionBase, adding no members.
 */
package app.core;

import java.util.Collection;

public abstract class BaseItemCollection implements Collection, ItemCollectionBase {
}
