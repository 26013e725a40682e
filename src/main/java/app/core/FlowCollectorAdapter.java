/*
 * Wraps a waiter queued on a mutex so that resuming it clears the mutex's owner slot and attaches
 * a cancel handler tied to that mutex. Cancellation registration, the context, resumeWith and
 * completeResume go straight to the delegate.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class FlowCollectorAdapter implements CancellableTask, Waiter {
   public final MutexLock owner;
   public final CancellableTaskImpl delegate;

   public FlowCollectorAdapter(MutexLock owner, CancellableTaskImpl delegate) {
      this.owner = owner;
      this.delegate = delegate;
   }

   @Override
   public final void invokeOnCancellation(Segment segment, int index) {
      this.delegate.invokeOnCancellation(segment, index);
   }

   @Override
   public final void resume(Object value, CancelHandler onCancellation) {
      AtomicReferenceFieldUpdater ownerUpdater = MutexLock.OWNER;
      MutexLock owner = this.owner;
      // Here the owner slot is cleared unconditionally, before the delegate is resumed.
      ownerUpdater.set(owner, null);
      UnlockOnCancel handler = new UnlockOnCancel(owner, this);
      CancellableTaskImpl delegate = this.delegate;
      // The delegate keeps its own resume mode; only the cancel callback changes.
      int mode = delegate.resumeMode;
      CancelCallback callback = new CancelCallback(0, handler);
      delegate.resumeImpl(Unit.INSTANCE, mode, callback);
   }

   @Override
   public final CoroutineDispatcher getContext() {
      return this.delegate.context;
   }

   @Override
   public final void resumeWith(Object result) {
      this.delegate.resumeWith(result);
   }

   @Override
   public final ResumeToken tryResume(Object value, CancelHandler onCancellation) {
      Unit unit = (Unit)value;
      MutexLock owner = this.owner;
      CancelCallback callback = new CancelCallback(owner, this);
      ResumeToken token = this.delegate.tryResume(unit, callback);
      // The owner slot is cleared only when the delegate accepted the resume, so a null token
      // leaves the mutex as it was.
      if (token != null) {
         MutexLock.OWNER.set(owner, null);
      }

      return token;
   }

   @Override
   public final void completeResume(Object token) {
      this.delegate.completeResume(token);
   }
}
