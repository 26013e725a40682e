/*
 * Hosts the timer settings tabs: a ViewPager filled by a TimerPagerAdapter built from the
 * launching intent's extras, linked both ways to a TabLayout. onCreate also takes the
 * StopMotionModel handed over through SharedState and reselects the tab saved by the previous
 * onStop. The chosen tab index persists in this activity's private preferences under "tab_pos", so
 * onStop's save and onCreate's restore work as a pair.
 */
package com.alvomex.ui.main.timer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alvomex.R;

import app.core.GuiUtils;
import app.core.SharedState;
import app.core.StopMotionModel;
import app.core.TimerPagerAdapter;

public class TimerSettingsActivity extends AppCompatActivity {

    public static final int DEFAULT_MODE = 0;

    public StopMotionModel stopMotionModel = null;

    public TabLayout tabLayout;

    public ViewPager viewPager;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timer_tab_layout);

        final Intent i = getIntent();
        // -1 is the fallback id when the caller passed no "StopMotionModelKey" extra.
        final long modelId = i.getLongExtra("StopMotionModelKey", -1);
        // remove() both fetches and drops the shared entry, so the model handed over by the caller
        // is claimed once by this activity.
        stopMotionModel = (StopMotionModel) SharedState.sharedInstance.remove(modelId);

        findViewById(R.id.btn_done).setOnClickListener(v ->{
            finish();
        });

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        viewPager.setOffscreenPageLimit(1);

        // These two listeners keep the pager and tabs in step: swiping selects the matching tab,
        // and tapping a tab scrolls the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        final TimerPagerAdapter adapter =new TimerPagerAdapter(getSupportFragmentManager(), getIntent().getExtras());
        viewPager.setAdapter(adapter);

        final SharedPreferences p  = getPreferences(Context.MODE_PRIVATE);
        // Falls back to DEFAULT_MODE (the first tab) on first launch; an index with no tab makes
        // getTabAt return null and nothing is selected.
        final int position = p.getInt("tab_pos", DEFAULT_MODE);
        if (position >=0){
            final TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                final TabLayout parent = tab.parent;
                if (parent == null) {
                    throw new IllegalArgumentException("Tab not attached to a TabLayout");
                }
                parent.selectTab(tab, true);
            }

        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        GuiUtils.hideLayoutBars(getWindow());
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Saved on every stop, so the next onCreate reopens on the tab the user last left
        // selected.
        final int tabIdx = tabLayout.getSelectedTabPosition();
        final SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
        p.edit().putInt("tab_pos", tabIdx).apply();
    }
}
