/*
 * Passes a compat insets object and platform WindowInsets to the base implementation unchanged.
 */
package app.core;

import android.view.WindowInsets;

public class WindowInsetsWrapper extends WindowInsetsImpl {

  public WindowInsetsWrapper(
      WindowInsetsCompat windowInsetsCompat,
      WindowInsets paramWindowInsets) {
    super(windowInsetsCompat, paramWindowInsets);
  }

}
