/*
 * Function whose behavior is picked by kind: kind 0 takes the key of a map entry, kind 1 tests
 * whether a resolved activity is the video export activity, and any other kind uses the share
 * helper's target check.
 */
package app.core;

import android.content.pm.ResolveInfo;

import com.alvomex.ui.helper.VideoExportActivity;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class MultiFunction implements Function {
   public final int kind;

   public MultiFunction(int kind) {
      this.kind = kind;
   }

   /**
    * Composition uses Function's default implementations.
    */
   public Function andThen(Function function) {
      int kind = this.kind;
      return Function.super.andThen(function);
   }

   @Override
   public final Object apply(Object value) {
      switch (this.kind) {
         case 0:
            // The cast means the entry key must be a String, or the call throws
            // ClassCastException.
            return (String)((Map.Entry)value).getKey();
         case 1: {
            ResolveInfo info = (ResolveInfo)value;
            List blocked = ShareIntentHelper.blockedPackages;
            // The match is on the full class name, so only that exact activity returns true, and
            // the result is boxed as a Boolean.
            return VideoExportActivity.class.getName().equals(info.activityInfo.name);
         }
         default:
            return ShareIntentHelper.isAllowedTarget((ResolveInfo)value);
      }
   }

   public Function compose(Function function) {
      int kind = this.kind;
      return Function.super.compose(function);
   }
}
