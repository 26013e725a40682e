/*
 * Robolectric tests against the shared BillingManager from ServiceHub.instance. Because that
 * object outlives each test, the @After method resets both the purchase answer and the published
 * owned list. One test feeds purchase answers straight into onQueryPurchasesResponse. The other
 * sets ownedSkusFlow as the manager would, then watches the effects catalog and the main screen's
 * renderer react.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import com.alvomex.Device;
import com.alvomex.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app's billing manager makes of purchase answers, and what owning unlocks. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * One instance for the whole test run, so state left by one test is seen by the next unless it
     * is reset.
     */
    private final BillingManager billing = ServiceHub.instance;
    private final BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();

    /** A purchase answer as Play sends it: the purchase's JSON and its signature. */
    private static Purchase purchase(String sku, String extra, String signature) throws Exception {
        // The JSON is built by hand, and extra is appended inside the object, so a non-empty extra
        // must start with a comma.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku + "\",\"acknowledged\":true" + extra + "}", signature);
    }

    @After
    public void ownNothing() {
        billing.onQueryPurchasesResponse(ok, new ArrayList<>());
        // Cleared directly as well, since the second test sets it without going through a purchase
        // answer.
        billing.ownedSkusFlow.setValue(Collections.emptyList());
    }

    @Test
    public void purchasesFailingTheChecksAreNotOwned() throws Exception {
        List<Purchase> answer = new ArrayList<>(Arrays.asList(
                purchase("com.alvomex.effects.pack1", "", "c2lnbmF0dXJl"),
                purchase("com.alvomex.effects.pack1", "", "")));
        // Response code 0 is Play's OK, so only the purchase checks can reject these two answers,
        // both for the pack and both with failing signatures.
        billing.onQueryPurchasesResponse(ok, answer);
        assertEquals(Collections.emptyList(), billing.ownedSkusFlow.getValue());
    }

    @Test
    public void ownedPurchasesUnlockThePackAndDropTheWatermark() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // commit writes synchronously, so the setting is stored before MainActivity is set up
        // below.
        AppPreferenceManager.getSharedPreferences(app).edit().putBoolean("key_run_autoconfig", false).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Device.createSurfaces(main.getWindow().getDecorView());
        PackEffectSpec pack = (PackEffectSpec) EffectsCatalog.EFFECTS.stream().filter(e -> e instanceof PackEffectSpec).findFirst().get();
        assertTrue(pack.isLocked());
        // The renderer has a resize pending while the pack is locked; the test expects it cleared
        // once the pack is owned.
        assertTrue(main.effectSurfaceView.renderer.hasPendingResize);

        // what BillingManager publishes once Play answers a verified purchase of the pack
        billing.ownedSkusFlow.setValue(Collections.singletonList("com.alvomex.effects.pack1"));
        // Polls up to 100 times at 20 ms, about 2 s, for the renderer to clear the flag after the
        // owned list changes.
        for (int i = 0; i < 100 && main.effectSurfaceView.renderer.hasPendingResize; i++) {
            Thread.sleep(20);
        }
        assertFalse(main.effectSurfaceView.renderer.hasPendingResize);
        assertFalse(pack.isLocked());
    }
}
