/*
 * Records moves and cross-holder changes by offsetting views, but runPendingAnimations never plays
 * them. It resets each queued view and dispatches its finish at once. endAnimation pulls one
 * holder out of every queue. prepareForAnimation calls endAnimation, so queuing new work for a
 * holder first ends anything already queued for it. Queues count as pending until emptied, and
 * dispatchFinishedWhenDone acts only once hasPendingAnimations is false.
 */
package app.core;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * Item animator whose pending moves, additions, removals and changes are ended at once.
 */
public final class ItemChangeAnimator extends ItemAnimatorBase {

  /**
   * Set lazily on the first prepareForAnimation from a fresh ValueAnimator's interpolator and
   * shared by every instance.
   */
  public static TimeInterpolator DEFAULT_INTERPOLATOR;

  public ArrayList<ViewHolder> pendingRemoves = new ArrayList<>();

  public ArrayList<ViewHolder> pendingAdds = new ArrayList<>();

  public ArrayList<ChangeInfo> pendingChanges = new ArrayList<>();

  public ArrayList<ViewBounds> pendingMoves = new ArrayList<>();

  /**
   * The batch lists hold groups of entries. A group is removed from its batch list once it is
   * empty, so hasPendingAnimations can turn false.
   */
  public ArrayList<ArrayList<ViewBounds>> moveBatches = new ArrayList<>();

  public ArrayList<ArrayList<ChangeInfo>> changeBatches = new ArrayList<>();

  public ArrayList<ArrayList<ViewHolder>> additionBatches = new ArrayList<>();

  /**
   * These four lists are cancelled or pruned here but still count in hasPendingAnimations while
   * they hold entries.
   */
  public ArrayList<ViewHolder> pendingScaleAnimators = new ArrayList<>();

  public ArrayList<ViewHolder> pendingAlphaAnimators = new ArrayList<>();

  public ArrayList<ViewHolder> pendingRotationAnimators = new ArrayList<>();

  public ArrayList<ViewHolder> pendingTranslationAnimators = new ArrayList<>();

  public boolean dirty;

  /**
   * Cancels each holder's view animation without clearing the list.
   */
  public static void cancelAll(ArrayList<ViewHolder> viewHolders) {
    for (int i = viewHolders.size() - 1; i >= 0; i--) {
      viewHolders.get(i).itemView.animate().cancel();
    }
  }

  @Override
  public boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder, SpanRange preInfo, SpanRange postInfo) {

    // The start point comes from preInfo; for an ignored new holder the target also comes from
    // preInfo, so the view does not move.
    final var fromLeft = preInfo.left;
    final var fromTop = preInfo.top;
    int nextLeft, nextTop;
    if (newHolder.isIgnored()) {
      nextLeft = preInfo.left;
      nextTop = preInfo.top;
    } else {
      nextLeft = postInfo.left;
      nextTop = postInfo.top;
    }
    // For the same holder this delegates to animateMove, which returns false when nothing moves.
    if (oldHolder == newHolder) {
      // Moving from within the same ViewHolder
      return animateMove(oldHolder, fromLeft, fromTop, nextLeft, nextTop);
    }

    // Moving from a different ViewHolder
    final var prevView = oldHolder.itemView;
    // The old view's translation and alpha are read before prepareForAnimation, because its
    // endAnimation call may reset them to 0 and 1.
    final var prevTranslationX = prevView.getTranslationX();
    final var prevTranslationY = prevView.getTranslationY();
    final var prevAlpha = prevView.getAlpha();
    prepareForAnimation(oldHolder);

    // Restore old view states
    prevView.setTranslationX(prevTranslationX);
    prevView.setTranslationY(prevTranslationY);
    prevView.setAlpha(prevAlpha);

    final var newView = newHolder.itemView;
    prepareForAnimation(newHolder);

    // The offset places the new view where the old one appeared: from 10 to 50 with an old
    // translationX of 5 gives -(50-10-5) = -35.
    newView.setTranslationX(-(int) (nextLeft - fromLeft - prevTranslationX));
    newView.setTranslationY(-(int) (nextTop - fromTop - prevTranslationY));
    // The new view stays hidden until endChangeFor restores its alpha to 1.
    newView.setAlpha(0);

    ChangeInfo changeInfo = new ChangeInfo();
    changeInfo.oldHolder = oldHolder;
    changeInfo.newHolder = newHolder;
    changeInfo.fromX = fromLeft;
    changeInfo.fromY = fromTop;
    changeInfo.toX = nextLeft;
    changeInfo.toY = nextTop;
    pendingChanges.add(changeInfo);
    return true;
  }

  /**
   * Removes the holder from every queue, resets its view and dispatches a finish for each entry
   * found, then checks whether everything is done.
   */
  @Override
  public void endAnimation(ViewHolder item) {
    final var additionBatches = this.additionBatches;
    final var moveBatches = this.moveBatches;
    final var changeBatches = this.changeBatches;

    final var view = item.itemView;

    view.animate().cancel();

    // Immediately dispatch end callbacks for animations which haven't been processed yet!
    final var pendingMoves = this.pendingMoves;
    // Iterating backwards keeps remove(i) from skipping the next entry.
    for (int i = pendingMoves.size() - 1; i >= 0; i--) {
      if (pendingMoves.get(i).source == item) {
        view.setTranslationY(0);
        view.setTranslationX(0);
        dispatchAnimationFinished(item);
        pendingMoves.remove(i);
      }
    }
    // A ChangeInfo is dropped only after both of its holders have been cleared.
    removeFromBatch(pendingChanges, item);
    if (pendingAdds.remove(item)) {
      view.setAlpha(1);
      dispatchAnimationFinished(item);
    }
    if (pendingRemoves.remove(item)) {
      view.setAlpha(1);
      dispatchAnimationFinished(item);
    }

    for (int i = changeBatches.size() - 1; i >= 0; i--) {
      final var changes = changeBatches.get(i);
      removeFromBatch(changes, item);
      if (changes.isEmpty()) {
        changeBatches.remove(i);
      }
    }
    // Only the first matching move in each group is ended before moving to the next group.
    for (int i = moveBatches.size() - 1; i >= 0; i--) {
      final var moves = moveBatches.get(i);
      for (int j = moves.size() - 1; j >= 0; j--) {
        final var moveInfo = moves.get(j);
        if (moveInfo.source == item) {
          view.setTranslationY(0);
          view.setTranslationX(0);
          dispatchAnimationFinished(item);
          moves.remove(j);
          if (moves.isEmpty()) {
            moveBatches.remove(i);
          }
          break;
        }
      }
    }
    for (int i = additionBatches.size() - 1; i >= 0; i--) {
      final var additions = additionBatches.get(i);
      if (additions.remove(item)) {
        view.setAlpha(1);
        dispatchAnimationFinished(item);
        if (additions.isEmpty()) {
          additionBatches.remove(i);
        }
      }
    }

    // These are only removed, because the view's animation was already cancelled above.
    pendingScaleAnimators.remove(item);
    pendingAlphaAnimators.remove(item);
    pendingRotationAnimators.remove(item);
    pendingTranslationAnimators.remove(item);

    dispatchFinishedWhenDone();
  }

  /**
   * Call this method to notify that pending animations wants to become complete!
   */
  @Override
  public void runPendingAnimations() {
    // Ends everything at once: the pending lists first, then the batch groups, then the animator
    // lists.
    final var changeBatches = this.changeBatches;
    final var additionBatches = this.additionBatches;
    final var moveBatches = this.moveBatches;

    final var pendingChanges = this.pendingChanges;
    final var pendingRemoves = this.pendingRemoves;
    final var pendingAdds = this.pendingAdds;
    final var pendingMoves = this.pendingMoves;

    for (int count = pendingMoves.size() - 1; count >= 0; count--) {
      final var item = pendingMoves.get(count);
      final var view = item.source.itemView;
      view.setTranslationY(0);
      view.setTranslationX(0);
      dispatchAnimationFinished(item.source);
      pendingMoves.remove(count);
    }
    for (int count = pendingAdds.size() - 1; count >= 0; count--) {
      dispatchAnimationFinished(pendingAdds.get(count));
      pendingAdds.remove(count);
    }
    for (int count = pendingRemoves.size() - 1; count >= 0; count--) {
      final var item = pendingRemoves.get(count);
      item.itemView.setAlpha(1);
      dispatchAnimationFinished(item);
      pendingRemoves.remove(count);
    }
    // Both holders of each change are ended, which restores alpha and translation, and the list is
    // cleared afterwards because entries are not removed one by one.
    for (int count = pendingChanges.size() - 1; count >= 0; count--) {
      final var changeInfo = pendingChanges.get(count);
      if (changeInfo.oldHolder != null) {
        endChangeFor(changeInfo, changeInfo.oldHolder);
      }
      if (changeInfo.newHolder != null) {
        endChangeFor(changeInfo, changeInfo.newHolder);
      }
    }
    pendingChanges.clear();
    // If the pending lists were the only queues with entries, the method returns here and skips
    // the batches, the animators and the listener handling.
    if (!hasPendingAnimations()) return;

    for (int count = moveBatches.size() - 1; count >= 0; count--) {
      final var list = moveBatches.get(count);
      for (int listCount = list.size() - 1; listCount >= 0; listCount--) {
        final var item = list.get(listCount);
        final var view = item.source.itemView;
        view.setTranslationY(0);
        view.setTranslationX(0);
        dispatchAnimationFinished(item.source);
        list.remove(listCount);
        if (list.isEmpty()) {
          moveBatches.remove(list);
        }
      }
    }
    for (int count = additionBatches.size() - 1; count >= 0; count--) {
      final var list = additionBatches.get(count);
      for (int listCount = list.size() - 1; listCount >= 0; listCount--) {
        final var item = list.get(listCount);
        item.itemView.setAlpha(1);
        dispatchAnimationFinished(item);
        list.remove(listCount);
        if (list.isEmpty()) {
          additionBatches.remove(list);
        }
      }
    }
    for (int count = changeBatches.size() - 1; count >= 0; count--) {
      final var list = changeBatches.get(count);
      for (int listCount = list.size() - 1; listCount >= 0; listCount--) {
        final var item = list.get(listCount);
        if (item.oldHolder != null) {
          endChangeFor(item, item.oldHolder);
        }

        if (item.newHolder != null) {
          endChangeFor(item, item.newHolder);
        }

        if (list.isEmpty()) {
          changeBatches.remove(list);
        }
      }
    }
    // Cancelling does not empty these lists, so hasPendingAnimations stays true while they hold
    // holders.
    cancelAll(pendingScaleAnimators);
    cancelAll(pendingTranslationAnimators);
    cancelAll(pendingAlphaAnimators);
    cancelAll(pendingRotationAnimators);

    final var listeners = this.listeners;
    // Any registered listener ends in a ClassCastException
    if (listeners.size() > 0) {
      listeners.get(0).getClass();
      throw new ClassCastException();
    }

    listeners.clear();
  }

  @Override
  public boolean hasPendingAnimations() {
    // For every animation queue if any entry exists, return true
    return (!pendingRemoves.isEmpty() || !pendingChanges.isEmpty()
                    || !pendingMoves.isEmpty() || !pendingAdds.isEmpty()
                    || !pendingTranslationAnimators.isEmpty() || !pendingScaleAnimators.isEmpty()
                    || !pendingAlphaAnimators.isEmpty() || !pendingRotationAnimators.isEmpty()
                    || !moveBatches.isEmpty() || !additionBatches.isEmpty()
                    || !changeBatches.isEmpty());
  }

  /**
   * The current translation is added to the start point, so a view that is already offset moves
   * from where it appears. For fromX 100, translationX -20 and toX 100, fromX becomes 80, the
   * delta is 20 and the translation is set to -20. The start is stored in width and height and the
   * target in offsetX and offsetY. With no delta the finish is dispatched at once and false is
   * returned.
   */
  public boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
    final var view = holder.itemView;
    fromX += (int) holder.itemView.getTranslationX();
    fromY += (int) holder.itemView.getTranslationY();
    prepareForAnimation(holder);
    int deltaX = toX - fromX;
    int deltaY = toY - fromY;
    if (deltaX == 0 && deltaY == 0) {
      dispatchAnimationFinished(holder);
      return false;
    }
    if (deltaX != 0) {
      view.setTranslationX(-deltaX);
    }
    if (deltaY != 0) {
      view.setTranslationY(-deltaY);
    }

    ViewBounds moveInfo = new ViewBounds();
    moveInfo.source = holder;
    moveInfo.width = fromX;
    moveInfo.height = fromY;
    moveInfo.offsetX = toX;
    moveInfo.offsetY = toY;
    pendingMoves.add(moveInfo);
    return true;
  }

  /**
   * Does nothing while any queue still holds an entry.
   */
  public void dispatchFinishedWhenDone() {
    if (!hasPendingAnimations()) {
      final var listeners = this.listeners;

      // Any registered listener ends in a ClassCastException
      if (listeners.size() > 0) {
        listeners.get(0).getClass();
        throw new ClassCastException();
      }

      listeners.clear();
    }
  }

  /**
   * Walks backwards and drops an entry only when it held the holder and both of its slots are now
   * null.
   */
  public void removeFromBatch(ArrayList<ChangeInfo> changeInfos, ViewHolder holder) {
    for (int i = changeInfos.size() - 1; i >= 0; i--) {
      if (endChangeFor(changeInfos.get(i), holder) && changeInfos.get(i).oldHolder == null && changeInfos.get(i).newHolder == null) {
        changeInfos.remove(changeInfos.get(i));
      }
    }
  }

  /**
   * newHolder is checked first. A holder in neither slot returns false without touching the view;
   * otherwise its slot is cleared, its view reset and its finish dispatched.
   */
  public boolean endChangeFor(ChangeInfo changeInfo, ViewHolder item) {
    if (changeInfo.newHolder == item) {
      changeInfo.newHolder = null;
    } else if (changeInfo.oldHolder == item) {
      changeInfo.oldHolder = null;
    } else return false;

    final var view = item.itemView;
    view.setAlpha(1);
    view.setTranslationX(0);
    view.setTranslationY(0);
    dispatchAnimationFinished(item);
    return true;
  }

  /**
   * Calling endAnimation here ends any earlier queued work for the holder before the caller
   * records new work.
   */
  public void prepareForAnimation(ViewHolder holder) {
    if (DEFAULT_INTERPOLATOR == null) {
      DEFAULT_INTERPOLATOR = new ValueAnimator().getInterpolator();
    }
    holder.itemView.animate().setInterpolator(DEFAULT_INTERPOLATOR);
    endAnimation(holder);
  }
}
