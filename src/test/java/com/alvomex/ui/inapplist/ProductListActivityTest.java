/*
 * Checks that the product list opens from the settings screen's "pref_products" row and that,
 * without billing, it lists nothing and shows the billing-unavailable text. The preference list
 * must be scrolled and laid out by hand before the row's view holder exists to be clicked. The
 * intent that the click starts is then built into ProductListActivity, and the shared ServiceHub
 * is checked for owned items.
 */
package com.alvomex.ui.inapplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.ui.settings.SettingsActivity;

import app.core.ServiceHub;

/** The product screen, opened from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest
{
	@Test
	public void opensFromSettingsAndOwnsNothingWithoutBilling()
	{
		Device.setUp();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		PreferenceFragmentCompat main = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("main");
		RecyclerView list = main.getListView();
		// The preference list's adapter implements PreferencePositionCallback, which maps the key
		// to the row to scroll to.
		int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("pref_products");
		list.scrollToPosition(position);
		// Robolectric does not lay out views on its own, so an explicit 480x800 layout creates the
		// view holder that the click needs.
		list.layout(0, 0, 480, 800);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());

		ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty list must come with the empty view visible and carrying the billing error
		// string.
		assertEquals(0, activity.listView.getCount());
		assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
		assertEquals(activity.getString(R.string.err_billing_unavailable), activity.emptyView.getText().toString());
		// ownedSkusFlow's value is read as a raw List; an empty list means nothing is owned.
		assertTrue(((List) ServiceHub.instance.ownedSkusFlow.getValue()).isEmpty());
	}
}
