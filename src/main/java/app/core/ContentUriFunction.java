/*
 * A Function that ignores its argument and builds a new ContentUriLoader from the resolver, URI
 * and completion callback captured at construction, so each apply call yields a separate loader.
 */
package app.core;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.function.Function;

public final class ContentUriFunction implements Function {
   public final ContentResolver resolver;
   public final Uri uri;
   public final Runnable onComplete;

   public ContentUriFunction(ContentResolver resolver, Uri uri, Runnable onComplete) {
      this.resolver = resolver;
      this.uri = uri;
      this.onComplete = onComplete;
   }

   @Override
   public final Object apply(Object item) {
      return new ContentUriLoader(this.resolver, this.uri, this.onComplete);
   }
}
