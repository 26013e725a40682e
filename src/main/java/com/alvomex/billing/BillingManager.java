/*
 * Singleton that connects to a billing service, gates the connection on device checks, and
 * publishes query results through LiveData-style fields. connect() creates a client, resolves and
 * binds the service, and reports the outcome to onSetupFinished. On success, onSetupFinished
 * starts the purchase and product queries. Their results pass through handlePurchasesResult and
 * processPurchases, which filter them with validatePurchases and publish only changed values. The
 * state field and the client's connectionState together decide whether a call queries, waits or
 * reconnects. Disconnects schedule a retry on the main-thread handler, and ON_STOP tears the
 * connection down.
 */
package com.alvomex.billing;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.alvomex.GarudaApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.Analytics;
import unnamed.AppContext;
import unnamed.BaseActivity;
import unnamed.BillingConnectionListener;
import unnamed.BillingException;
import unnamed.BillingGuard;
import unnamed.BillingSecurity;
import unnamed.BillingServiceClient;
import unnamed.BillingStatus;
import unnamed.DeviceIntegrity;
import unnamed.ErrorReporter;
import unnamed.Inventory;
import unnamed.PiracyCheck;
import unnamed.ProductInfo;
import unnamed.PurchaseInfo;
import unnamed.PurchaseVerifier;
import unnamed.PurchasesChangedListener;
import unnamed.PurchasesUpdatedReceiver;
import unnamed.ServiceIntentFactory;
import unnamed.SingleLiveEvent;
import unnamed.SkuCatalog;
import unnamed.nd;
import unnamed.ng;
import unnamed.nn;
import unnamed.np;
import unnamed.nq;

public class BillingManager implements BillingConnectionListener, PurchasesChangedListener, ng {
    private static final String TAG = "BillingManager";
    /**
     * Product details keyed by SKU. Only handlePurchasesResult writes it, and handlePurchaseUpdate
     * reads it to find details for purchase analytics.
     */
    public final nn<Map<String, ProductInfo>> purchasesLiveData = new nn<>();
    public final nn<List<String>> purchaseSkusLiveData = new nn<>();
    public final nn<BillingStatus> billingResultLiveData = new nn<>();
    /**
     * Receives each purchase-flow outcome from handlePurchaseUpdate, after the signature and
     * account checks may have replaced it.
     */
    public final SingleLiveEvent<BillingStatus> purchaseEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<BillingStatus> billingEvent = new SingleLiveEvent<>();
    public BillingServiceClient client;
    /**
     * The SKU list is read once at construction and sent with every product details query.
     */
    private final List<String> skuList = SkuCatalog.getSkus();
    /**
     * A single Runnable instance, so the delayed retry posted by onServiceDisconnected can be
     * found and removed by cancelPendingConnect.
     */
    private final Runnable connectRunnable = this::connect;
    /**
     * Manager state: 3 before the first connect and after onBackgrounded, 1 while connecting, 2
     * after a successful setup, 0 after a failed setup or a disconnect.
     */
    private int state = 3;
    private final nn<List<PurchaseInfo>> purchaseListLiveData = new nn<>();
    private final Handler handler;
    private final PurchasesUpdatedReceiver purchaseReceiver;

    private BillingManager() {
        // Set empty state first.
        purchaseSkusLiveData.b(Collections.emptyList());
        purchaseListLiveData.b(Collections.emptyList());
        purchasesLiveData.b(Collections.emptyMap());

        // Bound to the main looper, so delayed reconnects run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        purchaseReceiver = new PurchasesUpdatedReceiver(GarudaApplication.getAppContext(), this);

        nq.b().a().a(this);
    }

    /**
     * The holder class is initialised on first access, and JVM class initialisation creates
     * exactly one instance even under concurrent calls.
     */
    public static BillingManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @np(a = nd.a.ON_START)
    void onForegrounded() { connect(); }

    public void connect() {
        // Dropping any queued retry first keeps a manual connect and a delayed one from both
        // running.
        cancelPendingConnect();
        // A new client is built and the receiver registered only from state 3. After a failure
        // (state 0), the existing client is reused.
        if (state == 3) {
            client = new BillingServiceClient();
            client.debugLogging = false;
            PurchasesUpdatedReceiver p = purchaseReceiver;
            p.context.registerReceiver(p.receiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
        }
        // A connect already in progress is left alone.
        if (state == 1) { return; }
        BillingServiceClient c = client;
        // If the client is already bound there is nothing to do, and state is left unchanged.
        if (c.connectionState == 2 && c.service != null && c.serviceConnection != null) { return; }
        // The checks run in order. The first that fails reports its status through
        // onSetupFinished, which sets state 0, and canConnect stays false so no bind is attempted.
        boolean piracyDetected = PiracyCheck.detect(AppContext.get());
        boolean canConnect;
        if (DeviceIntegrity.isUnsafeDevice()) {
            onSetupFinished(BillingStatus.of(-2047));
            canConnect = false;
        } else {
            String tags = Build.TAGS;
            if ((tags != null && tags.contains("test-keys"))
                    || DeviceIntegrity.hasSuBinary()
                    || DeviceIntegrity.hasRootPackages()) {
                onSetupFinished(BillingStatus.of(-2046));
                canConnect = false;
            } else if (piracyDetected) {
                onSetupFinished(BillingStatus.of(-2042));
                canConnect = false;
            } else if (!BillingGuard.isTampered()) {
                // An untampered but suspicious result is only reported, and connecting continues.
                if (BillingGuard.isSuspicious()) {
                    ErrorReporter.report(new RuntimeException());
                }
                canConnect = true;
            } else {
                onSetupFinished(BillingStatus.of(-2043));
                canConnect = false;
            }
        }
        if (!canConnect) { return; }
        // Setting state 1 before binding makes reentrant calls return at the state check above.
        state = 1;

        c = client;
        // The client may already be bound at this point, in which case setup is reported as
        // successful at once.
        if (c.connectionState == 2 && c.service != null && c.serviceConnection != null) {
            onSetupFinished(BillingStatus.OK);
            return;
        }
        // Client connection states 1 and 3 both block a new bind.
        if (c.connectionState == 1) {
            onSetupFinished(BillingStatus.CONNECTION_BLOCKED);
            return;
        }
        if (c.connectionState == 3) {
            onSetupFinished(BillingStatus.CONNECTION_BLOCKED);
            return;
        }
        // The client is marked as connecting and any stale connection is dropped. Unbind errors
        // are ignored because that connection is discarded either way.
        c.connectionState = 1;
        if (c.serviceConnection != null) {
            try {
                c.context.unbindService(c.serviceConnection);
            } catch (Exception e) {
            }
            c.serviceConnection = null;
        }
        Intent intent = c.intentFactory.createIntent();
        ServiceIntentFactory factory = c.intentFactory;
        // Only the first resolved service is checked. Its package and the intent action must both
        // match the factory's expected values, otherwise the -2043 status carries the mismatching
        // value.
        List<ResolveInfo> services = factory.context.getPackageManager().queryIntentServices(intent, 0);
        BillingStatus status;
        if (services != null && !services.isEmpty()) {
            ServiceInfo serviceInfo = services.get(0).serviceInfo;
            // Only bind to the expected billing service package and action.
            if (!BillingSecurity.matches(serviceInfo.packageName, factory.expectedPackage)) {
                status = new BillingStatus(-2043, serviceInfo.packageName);
            } else if (!BillingSecurity.matches(intent.getAction(), factory.expectedAction)) {
                status = new BillingStatus(-2043, intent.getAction());
            } else {
                status = BillingStatus.OK;
            }
        } else {
            status = BillingStatus.SERVICE_UNAVAILABLE;
        }
        if (status.code == 0) {
            c.serviceConnection = c.new BillingServiceConnection(this);
            try {
                // bindService is called by reflection. A true result means the bind is pending,
                // and setup then completes through the BillingServiceConnection callback, so no
                // status is reported here.
                Object bound = Context.class.getMethod("bindService", Intent.class, ServiceConnection.class, int.class)
                        .invoke(c.context, intent, c.serviceConnection, 1);
                if (bound instanceof Boolean && (Boolean) bound) {
                    return;
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            // A false result or a reflection failure becomes status 3.
            status = new BillingStatus(3);
        }
        // Any non-OK outcome resets the client to disconnected before reporting, so a later
        // connect can bind again.
        c.connectionState = 0;
        c.service = null;
        c.serviceConnection = null;
        onSetupFinished(status);
    }

    @Override
    public final void onSetupFinished(BillingStatus billingResult) {
        // Code 0 sets state 2. Any other code sets 0, which makes a later connect reuse the
        // client.
        state = billingResult.code == 0 ? 2 : 0;
        cancelPendingConnect();
        billingResultLiveData.a(billingResult);
        if (billingResult.code == 0) {
            try {
                // Refresh purchases once setup has finished.
                if (client.connectionState == 2 && client.service != null) {
                    ServiceConnection c = client.serviceConnection;
                }
                // On success, two queries run: plain purchases go to processPurchases, and
                // purchases with details for skuList go through handlePurchasesResult.
                client.queryInventoryAsync(false, null, this::processPurchases);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            queryProductDetails();
        } else if (billingResult.isSecurityError()) {
            ErrorReporter.report(new BillingException(billingResult));
            Analytics analytics = Analytics.getInstance();
            if (analytics.tracker != null) {
                analytics.tracker.logEvent("security_violation", null);
            }
        }
        // Code 3 or a security error sets the billing_unavailable property to "true" and logs the
        // event. Every other code, success included, clears the property and returns.
        if (billingResult.code != 3 && !billingResult.isSecurityError()) {
            Analytics analytics = Analytics.getInstance();
            if (analytics.tracker != null) {
                analytics.tracker.setUserProperty("billing_unavailable", null);
            }
            return;
        }
        Analytics analytics = Analytics.getInstance();
        if (analytics.tracker != null) {
            analytics.tracker.setUserProperty("billing_unavailable", "true");
        }
        Analytics analytics2 = Analytics.getInstance();
        if (analytics2.tracker != null) {
            analytics2.tracker.logEvent("billing_unavailable", null);
        }
    }

    @Override
    public final void onServiceDisconnected() {
        // A disconnect publishes state 0 and a -1 status, then schedules one reconnect 3000 ms
        // later. Cancelling first keeps at most one retry queued.
        state = 0;
        billingResultLiveData.a(new BillingStatus(-1));
        cancelPendingConnect();
        handler.postDelayed(connectRunnable, 3000);
    }

    /**
     * Refetches product details when connected, otherwise connects.
     */
    public final void refreshPurchasesOrConnect() {
        BillingServiceClient c = client;
        // client is null before the first connect, so this path falls through to connect().
        if (c != null && c.connectionState == 2 && c.service != null && c.serviceConnection != null) {
            queryProductDetails();
            return;
        }
        connect();
    }

    /**
     * Requeries purchases when connected, otherwise connects.
     */
    public final void restorePurchasesOrConnect() {
        BillingServiceClient current = client;
        if (current != null && current.connectionState == 2 && current.service != null
                && current.serviceConnection != null) {
            try {
                if (client.connectionState == 2 && client.service != null) {
                    ServiceConnection c = client.serviceConnection;
                }
                client.queryInventoryAsync(false, null, this::processPurchases);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            return;
        }
        connect();
    }

    private void cancelPendingConnect() {
        // Handler.hasCallbacks exists only from API 29. On older versions removeCallbacks runs
        // unconditionally, which is harmless when nothing is queued.
        if (Build.VERSION.SDK_INT >= 29) {
            if (!handler.hasCallbacks(connectRunnable)) { return; }
        }
        handler.removeCallbacks(connectRunnable);
    }

    /** Queries current purchases. */
    private void queryPurchases() {
        try {
            if (client.connectionState == 2 && client.service != null) {
                ServiceConnection c = client.serviceConnection;
            }
            // false and a null SKU list ask only for purchases, and the result goes straight to
            // processPurchases.
            client.queryInventoryAsync(false, null, this::processPurchases);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /** Queries purchases together with details for the known SKUs. */
    private void queryProductDetails() {
        try {
            if (client.connectionState == 2 && client.service != null) {
                ServiceConnection c = client.serviceConnection;
            }
            // true with skuList also asks for product details, and the result goes to
            // handlePurchasesResult.
            client.queryInventoryAsync(true, skuList, this::handlePurchasesResult);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public final void launchPurchaseFlow(BaseActivity activity, String skuId) {
        if (client == null) { return; }
        String accountId = BillingSecurity.getAccountId();

        Random random = new Random();
        // The request code lies between 100 and 31097: nextInt(30000) gives 0–29999 and
        // nextInt(999) gives 0–998, then 100 is added. For example, 1500 + 20 + 100 = 1620.
        int requestCode = random.nextInt(30000) + random.nextInt(999) + 100;

        BillingServiceClient c = client;
        BillingServiceClient.PurchaseListener listener = this::handlePurchaseUpdate;
        if (!(c.connectionState == 2 && c.service != null && c.serviceConnection != null)) {
            listener.onPurchaseFinished(BillingStatus.NOT_CONNECTED, null);
        }
        // The client keeps the request code, listener, item type and SKU so the result of the
        // started intent can be matched and delivered to handlePurchaseUpdate.
        c.requestCode = requestCode;
        c.purchaseListener = listener;
        c.itemType = "inapp";
        c.purchaseSku = skuId;

        BillingStatus failure;
        try {
            // getBuyIntent can throw BillingException, whose carried status becomes the failure.
            activity.startIntentSenderForResult(
                    c.getBuyIntent(skuId, "inapp", accountId).getIntentSender(),
                    requestCode,
                    new Intent(),
                    0,
                    0,
                    0
            );
            return;
        } catch (BillingException billingException) {
            failure = billingException.result;
        } catch (IntentSender.SendIntentException e) {
            failure = new BillingStatus(5, e.getMessage());
        } catch (Throwable throwable) {
            failure = new BillingStatus(5, throwable.getMessage());
        }

        // On any failure, the pending item type and SKU are cleared, and the listener gets the
        // failure with no purchase.
        c.itemType = null;
        c.purchaseSku = null;

        if (c.purchaseListener != null) {
            c.purchaseListener.onPurchaseFinished(failure, null);
        }
    }

    private void handlePurchasesResult(BillingStatus billingResult, Inventory queryPurchases) {
        // Failed queries skip publishing but still reach billingEvent below.
        if (billingResult.code == 0) {
            Map<String, ProductInfo> purchases =
                    queryPurchases == null ? Collections.emptyMap() : queryPurchases.skuDetailsMap;
            Object current = purchasesLiveData.d;
            Map<?, ?> currentMap = (Map<?, ?>) (current == LiveData.b_3 ? null : current);
            // The map is published only when it differs both by reference and by equals, so
            // observers aren't re-notified for equal data. A null Inventory yields an empty map.
            if (currentMap != purchases
                    && (currentMap == null || purchases == null || !currentMap.equals(purchases))) {
                purchasesLiveData.a(purchases);
            }
            processPurchases(billingResult, queryPurchases);
        }
        billingEvent.a(billingResult);
    }

    public void processPurchases(BillingStatus billingResult, Inventory purchases) {
        // A failed result flagged as a security error empties both maps, so that inventory
        // publishes no SKUs.
        if (billingResult.code != 0 && billingResult.isSecurityError()) {
            if (purchases != null) {
                purchases.purchaseMap.clear();
                purchases.skuDetailsMap.clear();
            }
        }
        billingEvent.a(billingResult);

        purchases = validatePurchases(purchases);

        List<String> purchaseSkus =
                purchases == null ? Collections.emptyList() : new ArrayList<>(purchases.purchaseMap.keySet());
        List<PurchaseInfo> purchaseList =
                purchases == null ? Collections.emptyList() : new ArrayList<>(purchases.purchaseMap.values());

        // Purchased SKUs go to analytics only when at least one purchase survived validation.
        if (purchaseSkus != null && purchaseSkus.size() > 0) {
            Analytics analytics = Analytics.getInstance(GarudaApplication.getAppContext());
            if (analytics.tracker != null) {
                analytics.tracker.setPurchasedSkus(purchaseSkus);
            }
        }

        // Compare with the current list, both sorted by SKU.
        Object current = purchaseListLiveData.d;
        // A value equal to LiveData.b_3 counts as no current list, and then the new list is always
        // published.
        List<PurchaseInfo> currentList = (List<PurchaseInfo>) (current == LiveData.b_3 ? null : current);
        boolean unchanged = false;
        if (currentList == purchaseList) {
            unchanged = true;
        } else if (currentList != null && purchaseList != null) {
            Collections.sort(currentList, (first, second) -> first.sku.compareTo(second.sku));
            Collections.sort(purchaseList, (first, second) -> first.sku.compareTo(second.sku));
            unchanged = currentList.equals(purchaseList);
        }
        // The SKU list and the purchase list are published together, so observers of either see
        // the same set.
        if (!unchanged) {
            purchaseListLiveData.a(purchaseList);
            purchaseSkusLiveData.a(purchaseSkus);
        }
    }

    /**
     * Mutates and returns the given Inventory. A purchase stays in purchaseMap only if it has a
     * verified signature or a test SKU, the current account id, and a purchase state other than 1
     * or 2. Null input returns null.
     */
    private Inventory validatePurchases(Inventory purchases) {
        if (purchases == null) { return null; }
        // Iterating over a copy of the keys allows entries to be removed from purchaseMap inside
        // the loop.
        List<String> skus = new ArrayList<>(purchases.purchaseMap.keySet());
        for (String key : skus) {
            PurchaseInfo purchase = purchases.purchaseMap.get(key);
            if (purchase == null) {
                purchases.purchaseMap.remove(key);
                continue;
            }
            if (!PurchaseVerifier.verify(purchase) && !SkuCatalog.isTestSku(purchase.sku)) {
                // Don't allow purchases with invalid signatures.
                purchases.purchaseMap.remove(key);
                ErrorReporter.report(new BillingException(-2045));
                continue;
            }
            // Drop purchases whose account id is missing or not the user's.
            String accountId = purchase.accountId;
            if (accountId == null || !accountId.equals(BillingSecurity.getAccountId())) {
                purchases.purchaseMap.remove(key);
                ErrorReporter.report(new BillingException(-2044));
                continue;
            }
            // Purchases in state 1 or 2 are dropped from the result.
            if (purchase.purchaseState == 1) {
                purchases.purchaseMap.remove(key);
                continue;
            }
            if (purchase.purchaseState == 2) {
                purchases.purchaseMap.remove(key);
            }
        }
        return purchases;
    }

    public void handlePurchaseUpdate(BillingStatus billingResult, PurchaseInfo purchaseHandle) {
        if (billingResult.code == 0 && purchaseHandle != null) {
            // Only successful results that carry a purchase are checked. A bad signature on a
            // non-test SKU, or a missing or different account id, turns the status into -2044, so
            // the purchase is handled as failed.
            if (!PurchaseVerifier.verify(purchaseHandle) &&
                    !SkuCatalog.isTestSku(purchaseHandle.sku)) {
                // Don't allow purchases with invalid signatures.
                billingResult = new BillingStatus(-2044);
            } else {
                String accountId = purchaseHandle.accountId;
                if (accountId == null || !accountId.equals(BillingSecurity.getAccountId())) {
                    billingResult = new BillingStatus(-2044);
                }
            }
        }
        purchaseEvent.a(billingResult);
        // Code 1 is published but neither reported nor followed by a purchase query.
        if (billingResult.code == 1) { return; }
        if (billingResult.code != 0) {
            ErrorReporter.report(new BillingException(billingResult));
        } else if (purchaseHandle != null) {
            ProductInfo pd = null;
            String sku = purchaseHandle.sku;
            Object current = purchasesLiveData.d;
            // Details come from purchasesLiveData, so a purchase is logged to analytics only once
            // product details have been loaded.
            if ((current == LiveData.b_3 ? null : current) != null) {
                pd = (ProductInfo) ((Map<?, ?>) current).get(sku);
            }
            if (pd != null) {
                Analytics analytics = Analytics.getInstance(GarudaApplication.getAppContext());
                int code = billingResult.code;
                if (analytics.tracker != null) {
                    analytics.tracker.logPurchase(pd, code);
                }
            }
        }
        // After a successful purchase, query purchases so that the UI is updated.
        if (purchaseHandle != null && billingResult.code == 0) {
            queryPurchases();
        }
    }

    /**
     * Disconnects from the billing service and stops listening for purchase updates
     * when the app goes to the background.
     */
    @np(a = nd.a.ON_STOP)
    void onBackgrounded() {
        // Queued reconnects are dropped before teardown, so the service isn't rebound while in the
        // background.
        cancelPendingConnect();
        BillingServiceClient current = this.client;
        if (current != null && current.connectionState == 2 && current.service != null
                && current.serviceConnection != null) {
            BillingServiceClient client = this.client;
            // The client is marked 3 and its service and listener are cleared. The next connect
            // sees manager state 3 and builds a new client anyway.
            client.connectionState = 3;
            if (client.serviceConnection != null) {
                try {
                    client.context.unbindService(client.serviceConnection);
                    client.serviceConnection = null;
                } catch (Exception e) {
                }
            }
            client.service = null;
            client.purchaseListener = null;
        }
        PurchasesUpdatedReceiver p = purchaseReceiver;
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver isn't
            // registered, such as on a second ON_STOP. That case is ignored.
            p.context.unregisterReceiver(p.receiver);
        } catch (IllegalArgumentException e) {
        }
        // State 3 makes the next connect create a client and register the receiver again.
        state = 3;
    }

    /**
     * Requeries purchases when connected, otherwise connects.
     */
    @Override
    public final void onPurchasesChanged() {
        BillingServiceClient current = client;
        if (current != null && current.connectionState == 2 && current.service != null
                && current.serviceConnection != null) {
            // When connected, only purchases are requeried; product details are left as they are.
            queryPurchases();
        } else {
            connect();
        }
    }

    static final class InstanceHolder {
        static final BillingManager INSTANCE = new BillingManager();
    }
}
