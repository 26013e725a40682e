/*
 * Turns a tap on a clickable text span into an accessibility action on the node that holds the
 * span.
 */
package app.core;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibleClickableSpan extends ClickableSpan {
   public final int spanId;
   public final NodeInfoWrapper nodeInfo;
   public final int actionId;

   public AccessibleClickableSpan(int spanId, NodeInfoWrapper nodeInfo, int actionId) {
      this.spanId = spanId;
      this.nodeInfo = nodeInfo;
      this.actionId = actionId;
   }

   @Override
   public final void onClick(View view) {
      Bundle arguments = new Bundle();
      // The span id goes into the argument bundle under a fixed key, since the action id alone
      // does not say which span was tapped.
      arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
      this.nodeInfo.info.performAction(this.actionId, arguments);
   }
}
