/*
 * Supplies the two timer tabs. Each page gets its own copy of the extras, and the first page gets
 * a preference-root key choosing the start-timer sub-screen. Only the visible page is resumed.
 */
package app.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Pages of the timer settings screen, in the order of its tabs: the start timer (the recording's
 * start delay, a page of the settings) and the stop timer.
 */
public final class TimerPagerAdapter extends FragmentPagerAdapter {
    public final Bundle extras;

    public TimerPagerAdapter(FragmentManager fm, Bundle extras) {
        // Only the current page reaches RESUMED; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.extras = extras;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh copy per page, so putting the root key into one page's arguments never changes
        // the shared extras.
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        Fragment page;
        if (position == 0) {
            page = new SettingsPageFragment();
            args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, "screen_start_timer");
        } else {
            // Any position other than 0 yields the stop timer.
            page = new StopTimerFragment();
        }
        page.setArguments(args);
        return page;
    }
}
