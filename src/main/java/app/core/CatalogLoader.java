/*
 * Holds the LiveData into which the product catalog is loaded off the main thread.
 */
package app.core;

import androidx.lifecycle.MutableLiveData;

/**
 * Loads the product catalog off the main thread (ViewAction kind 15) into result, a Resource.
 */
public final class CatalogLoader {
    public final MutableLiveData result = new MutableLiveData();
}
