/*
 * Adapts three kinds of lifecycle observers to one event callback, chosen by kind. Kind 0 calls
 * the default observer method that matches the event, then forwards to an optional next observer.
 * Kind 1 waits for a start event, unregisters itself and runs a deferred action. Any other kind
 * sends the event through handler lists cached for the observer's class.
 */
package app.core;

import java.util.HashMap;
import java.util.List;

public final class LifecycleObserverWrapper implements EventObserver {
   public final int kind;
   public final Object target;
   public final Object delegate;

   public LifecycleObserverWrapper(int kind, Object target, Object delegate) {
      this.kind = kind;
      this.target = target;
      this.delegate = delegate;
   }

   public LifecycleObserverWrapper(LifecycleListener observer) {
      this.kind = 2;
      this.target = observer;
      CallbackCache cache = CallbackCache.INSTANCE;
      Class type = observer.getClass();
      ObserverCallbacks callbacks = (ObserverCallbacks)cache.infoMap.get(type);
      // Callbacks are looked up by observer class, and createInfo builds them only when the cache
      // has no entry for that class.
      this.delegate = callbacks == null ? cache.createInfo(type, null) : callbacks;
   }

   @Override
   public final void onEvent(LifecycleSource source, LifecycleEvent event) {
      switch (this.kind) {
         case 0: {
            DefaultObserver observer = (DefaultObserver)this.target;
            switch (event) {
               case ON_CREATE:
                  observer.onCreate(source);
                  break;
               case ON_START:
                  observer.onStart(source);
                  break;
               case ON_RESUME:
                  observer.onResume(source);
                  break;
               case ON_PAUSE:
                  observer.onPause(source);
                  break;
               case ON_STOP:
                  observer.onStop(source);
                  break;
               case ON_DESTROY:
                  observer.onDestroy(source);
                  break;
               case ON_ANY:
                  throw new IllegalArgumentException("ON_ANY must not been send by anybody");
               default:
                  throw new GlException();
            }

            // The next observer runs after the default observer's method and is skipped when it is
            // null.
            EventObserver next = (EventObserver)this.delegate;
            if (next != null) {
               next.onEvent(source, event);
            }

            return;
         }
         case 1:
            // Every event other than ON_START is ignored; the wrapper removes itself before the
            // action runs, so the action sees it already unregistered.
            if (event == LifecycleEvent.ON_START) {
               ((LifecycleHandle)this.target).removeObserver(this);
               ((DeferredAction)this.delegate).execute();
            }

            return;
         default: {
            ObserverCallbacks callbacks = (ObserverCallbacks)this.delegate;
            LifecycleListener observer = (LifecycleListener)this.target;
            HashMap handlers = callbacks.handlers;
            // Handlers for the specific event run before those registered for ON_ANY, and a
            // missing list is passed on as null.
            ObserverCallbacks.invokeCallbacks((List)handlers.get(event), source, event, observer);
            ObserverCallbacks.invokeCallbacks((List)handlers.get(LifecycleEvent.ON_ANY), source, event, observer);
            return;
         }
      }
   }
}
