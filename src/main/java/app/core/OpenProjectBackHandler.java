/*
 * Progress dialog that, after the normal back handling, cancels the owner activity's project load
 * task.
 */
package app.core;

import android.app.ProgressDialog;

import com.alvomex.ui.helper.OpenProjectActivity;

public final class OpenProjectBackHandler extends ProgressDialog {
  public final OpenProjectActivity owner;

  /**
   * activity supplies the dialog's context and owner receives the cancel.
   */
  public OpenProjectBackHandler(OpenProjectActivity owner, OpenProjectActivity activity) {
    super(activity);
    this.owner = owner;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    owner.openProjectTask.cancelLoadTask();
  }
}
