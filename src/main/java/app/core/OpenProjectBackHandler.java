package app.core;

import com.alvomex.ui.helper.OpenProjectActivity;

public final class OpenProjectBackHandler extends BackPressedHandler {
  public final OpenProjectActivity owner;

  public OpenProjectBackHandler(OpenProjectActivity owner, OpenProjectActivity activity) {
    super(activity);
    this.owner = owner;
  }

  @Override
  public void onBackPressed() {
    // The base handling runs first, then the owner's open-project task gets the back press.
    super.onBackPressed();
    owner.openProjectTask.handleBackPressed();
  }
}
