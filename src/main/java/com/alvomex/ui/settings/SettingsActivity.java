/*
 * Hosts the settings screens: it runs Startup initialization, applies the same inset handling as
 * the project list, and adds the main SettingsFragment on first creation. Preference clicks that
 * name a fragment class arrive in onPreferenceStartFragment, which builds that page and stacks it
 * over the current one with a back-stack entry. When the store package has a launch intent, a
 * DefaultUpdateReadyObserver is created for this activity.
 */
package com.alvomex.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.ui.appupdate.DefaultUpdateReadyObserver;

import app.core.Logger;
import app.core.SettingsFragment;
import app.core.PaddingInsetsListener;
import app.core.ProjectJsonParser;
import app.core.SettingsPageFragment;
import app.core.Startup;
import app.core.WindowInsetsListener;

public final class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
  public boolean onPreferenceStartFragment(final PreferenceFragmentCompat caller, final Preference pref) {
    try {
      final Bundle args = pref.getExtras();
      // The class named by the preference is created reflectively, so it needs a public
      // no-argument constructor and must be a SettingsPageFragment. Any failure, including a null
      // name or a failed cast, returns false, which reports the click as not handled.
      SettingsPageFragment fragment = (SettingsPageFragment)Class.forName(pref.getFragment()).newInstance();
      fragment.setCaller(caller);
      fragment.setArguments(args);

      final FragmentManager fragmentManager = this.getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      // Using add rather than replace keeps the calling page underneath, and the back-stack entry
      // lets Back remove the new page. Every page gets the same tag.
      transaction.add(R.id.fragment_container, fragment, "licenses");
      transaction.addToBackStack(null);
      transaction.commit();
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Runs before the layout is inflated or any fragment is created.
    Startup.INSTANCE.init();

    setContentView(R.layout.activity_settings);

    ViewGroup rootView = findViewById(android.R.id.content);
    ViewCompat.setOnApplyWindowInsetsListener(rootView, new WindowInsetsListener());
    ViewGroup toolbar = findViewById(R.id.toolbar);
    ProjectJsonParser.applyToolbarInsets(toolbar);
    ViewGroup fragmentContent = findViewById(R.id.fragment_container);
    int paddingLeft = fragmentContent.getPaddingLeft();
    int paddingTop = fragmentContent.getPaddingTop();
    int paddingRight = fragmentContent.getPaddingRight();
    int paddingBottom = fragmentContent.getPaddingBottom();
    ViewCompat.setOnApplyWindowInsetsListener(fragmentContent, new PaddingInsetsListener(paddingLeft, paddingTop, paddingRight, paddingBottom, 0));

    final Toolbar toolbarV7 = this.findViewById(R.id.toolbar);
    this.setSupportActionBar(toolbarV7);
    final ActionBar supportActionBar = this.getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.show();
      supportActionBar.setDisplayHomeAsUpEnabled(true);
    }
    FragmentManager fragmentManager = this.getSupportFragmentManager();
    if (savedInstanceState == null) {
      // First-time init; create fragment to embed in activity.
      final SettingsFragment mainFragment = new SettingsFragment();
      fragmentManager.beginTransaction()
              .add(R.id.fragment_container, mainFragment, "main")
              .commit();
    }
    // A failed lookup is logged and ends onCreate early. Because the update observer is the last
    // step, that is the only thing skipped.
    Context ctx = GarudaApplication.getAppContext();
    Intent launchIntent;
    try {
      launchIntent = ctx.getPackageManager().getLaunchIntentForPackage("com.android.vending");
    }
    catch (Exception e) {
      Logger.logError(e);
      return;
    }
    if (launchIntent != null) {
      new DefaultUpdateReadyObserver(this, -2);
    }
  }

  public boolean onSupportNavigateUp() {
    // Handle back button clicks
    this.onBackPressed();
    return false;
  }
}
