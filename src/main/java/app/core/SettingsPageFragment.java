/*
 * Shows one sub-screen of the app's preferences XML, picked by the root key the framework reads
 * from the fragment's arguments. It paints its view with the theme's window background colour so
 * that the page covers the screen beneath it.
 */
package app.core;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.alvomex.R;

/**
 * A page of the settings: the sub-screen of R.xml.preferences whose key its arguments name
 * (PreferenceFragmentCompat.ARG_PREFERENCE_ROOT). It is opened over the screen that holds its
 * preference, so it has the window's background.
 */
public class SettingsPageFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    /** The screen whose preference opened this page. */
    @SuppressWarnings("deprecation")
    public void setCaller(Fragment caller) {
        setTargetFragment(caller, 0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the theme's colorBackground. When the theme has no such value, getColor falls back
        // to opaque white.
        TypedArray a = requireContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        try {
            view.setBackgroundColor(a.getColor(0, 0xFFFFFFFF));
        } finally {
            // Returns the pooled TypedArray even when getColor throws.
            a.recycle();
        }
    }
}
