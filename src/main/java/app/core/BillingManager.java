/*
 * Manages in-app purchases through the Play Billing client and follows the process lifecycle, so
 * that onResume calls connect. connect builds the client when needed and checks that the resolved
 * billing service belongs to the expected store package. It then runs device integrity checks
 * before it starts the connection. handleSetupResult receives each setup outcome: on success it
 * queries purchases and product details and runs queued actions, and on failure it records
 * analytics. The query callbacks filter purchases through isPurchaseVerified, acknowledge
 * completed ones and publish maps and lists through the LiveData fields. acknowledgingTokens,
 * guarded by this, stops the same token from being acknowledged twice.
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.alvomex.GarudaApplication;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class BillingManager implements DefaultLifecycleObserver, PurchasesUpdatedListener, PurchasesResponseListener,
      SkuDetailsResponseListener {
   public BillingClient billingClient;
   /**
    * Mirrors BillingClient's connection state. It starts at 3 (CLOSED), which makes connect build
    * a fresh client, and it is set to 1 (CONNECTING) while a start is pending, so a second
    * startConnection is not issued.
    */
   public volatile int connectionState = 3;
   /**
    * Runnables that run after a successful setup; reset and several setup failure codes clear
    * them.
    */
   public final ConcurrentLinkedQueue pendingActions = new ConcurrentLinkedQueue<>();
   /**
    * Runnable that cancelRetry removes from mainHandler; connect, onBillingReset and
    * handleSetupResult all cancel it first.
    */
   public final ViewAction retryTask = new ViewAction(1, this);
   /**
    * Purchase tokens whose acknowledgement has been sent, read and written only under the lock on
    * this; onBillingReset empties it.
    */
   public final ArrayList acknowledgingTokens = new ArrayList<>();
   /**
    * Maps each SKU to its SkuDetails in comparator order, and is replaced only when the contents
    * differ.
    */
   public final MutableLiveData skuDetailsFlow;
   /**
    * Maps each SKU to a purchase in state 1 or 2; for the flows below, 1 is PURCHASED and 2 is
    * PENDING.
    */
   public final MutableLiveData purchasesByProduct;
   /**
    * ownedSkusFlow and purchasesFlow hold only state 1 purchases and are always updated together.
    */
   public final MutableLiveData ownedSkusFlow;
   public final MutableLiveData purchasesFlow;
   /**
    * Receives each setup outcome, including the app-defined negative codes produced by connect.
    */
   public final MutableLiveData purchaseStateFlow;
   /**
    * Receives failed purchase updates, except code 1 (USER_CANCELED), which is dropped.
    */
   public final MutableLiveData purchaseUpdateListener;
   /**
    * Receives the result of every purchase query and of product detail queries that do not throw.
    */
   public final MutableLiveData queryResultListener;
   public final Handler mainHandler;
   public final AppContextHolder appContextHolder;

   /**
    * Seeds the map and list LiveData with empty values so observers never see null there, leaves
    * the three result streams unset, and registers this observer with ProcessLifecycleTracker's
    * registry.
    */
   public BillingManager() {
      Map emptyMap = Collections.EMPTY_MAP;
      this.skuDetailsFlow = new MutableLiveData(emptyMap);
      this.purchasesByProduct = new MutableLiveData(emptyMap);
      List emptyList = Collections.EMPTY_LIST;
      this.ownedSkusFlow = new MutableLiveData(emptyList);
      this.purchasesFlow = new MutableLiveData(emptyList);
      this.purchaseStateFlow = new MutableLiveData();
      this.purchaseUpdateListener = new MutableLiveData();
      this.queryResultListener = new MutableLiveData();
      this.mainHandler = new Handler(Looper.getMainLooper());
      AppContextHolder holder = new AppContextHolder();
      "Y29tLmFuZHJvaWQudmVuZGluZw==".getBytes();
      holder.context = GarudaApplication.getAppContext();
      this.appContextHolder = holder;
      ProcessLifecycleTracker.instance.registry.addObserver(this);
   }

   /**
    * Returns true without any check when the first SKU is in ProductIds.exemptIds; a purchase with
    * no SKUs is looked up as android.unknown. Otherwise the purchase passes only if the probe
    * check does not flag its signature and the signature then verifies over the original JSON with
    * SignatureVerifier.getPublicKey.
    */
   public static boolean isPurchaseVerified(Purchase purchase) {
      boolean noSkus = purchase.getSkus().isEmpty();
      String sku = noSkus ? "android.unknown" : purchase.getSkus().get(0);
      if (!ProductIds.exemptIds.contains(sku)) {
         String originalJson = purchase.getOriginalJson();
         String signature = purchase.getSignature();
         PublicKey probeKey;
         // The probe key is built once under the class lock and shared by all callers; if
         // createProbeKey returns null, the next call tries again.
         synchronized (SignatureVerifier.class) {
            if (SignatureVerifier.cachedKey == null) {
               SignatureVerifier.cachedKey = SecurityUtils.createProbeKey();
            }
            probeKey = SignatureVerifier.cachedKey;
         }
         // A signature that also verifies against a fixed reference payload is treated as forged
         boolean forged;
         // A missing probe key, empty JSON or empty signature counts as forged, so such a purchase
         // always fails.
         if (probeKey != null && !TextUtils.isEmpty(originalJson) && !TextUtils.isEmpty(signature)) {
            try {
               byte[] bytes;
               // The reference payload is used as written: its hidden value is not decoded here.
               forged = SignatureVerifier.verify(probeKey,
                     new String(bytes = "eyJvcmRlcklkIjoiR1BBLjEzODUtNDk5NC04MTkxLTM3MDA0IiwicGFja2FnZU5hbWUiOiJjb20udmlkZW9meCIsInByb2R1Y3RJZCI6ImNvbS52aWRlb2Z4LnJlbW92ZS53YXRlcm1hcmsiLCJwdXJjaGFzZVRpbWUiOjE0NTY0OTEzMzI0NzcsInB1cmNoYXNlU3RhdGUiOjAsInB1cmNoYXNlVG9rZW4iOiJwamViZmJwZm1jb2diam1laW5mY2VubGsuQU8tSjFPeEdveno3djFSVzRuUC13c0lLWHZxd0NaMi1hVnhxOHVndkJCTXNheWQ5bVJuakhVRkJadmRPRmNMVXJ2SWJNUGtGd1NTWUx4WlVHQ3pkZHNvdnNrWW1icGR3cTFNYlFDN2hJUWdpSXVFdklEd1RVTHpFeThsTnMyU252SVpielYxN0tUazYifQ=="
                     .getBytes()).concat("{}"), signature);
            } catch (VerificationException e) {
               // A failure inside the probe verification also rejects the purchase.
               forged = true;
            }
         } else {
            forged = true;
         }

         // Thanks to short-circuiting, the real key check runs only when the probe did not flag
         // the signature.
         if (forged || !SignatureVerifier.verify(SignatureVerifier.getPublicKey(), originalJson, signature)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Ends the connection unless the client already reports 3, then copies the state that results.
    * Once the state reads 3, the next connect builds a new client. Queued actions and in-flight
    * tokens are dropped, so nothing is replayed or blocked after the reset.
    */
   public final void onBillingReset(LifecycleOwner owner) {
      this.cancelRetry();
      BillingClient client = this.billingClient;
      if (client != null && client.getConnectionState() != 3) {
         this.billingClient.endConnection();
      }

      BillingClient current = this.billingClient;
      this.connectionState = current != null ? current.getConnectionState() : 3;
      this.pendingActions.clear();
      synchronized (this) {
         this.acknowledgingTokens.clear();
      }
   }

   /**
    * Only a purchase in state 1 that is not yet acknowledged goes on. Its token is recorded under
    * the lock before the request, so a second call with the same token returns early. For example,
    * onPurchasesUpdated acknowledges token T, and the refresh that follows sees T still
    * unacknowledged but skips it here.
    */
   public final void acknowledgePurchase(Purchase purchase) {
      if (purchase.getPurchaseState() != 1 || purchase.isAcknowledged()) {
         return;
      }

      synchronized (this) {
         ArrayList tokens = this.acknowledgingTokens;
         int size = tokens.size();
         for (int i = 0; i < size; i++) {
            String token = (String) tokens.get(i);
            if (purchase.getPurchaseToken().equals(token)) {
               return;
            }
         }

         this.acknowledgingTokens.add(purchase.getPurchaseToken());
      }

      String purchaseToken = purchase.getPurchaseToken();
      if (purchaseToken == null) {
         throw new IllegalArgumentException("Purchase token must be set");
      }

      AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
      // AcknowledgeCallback with tag 0 receives the outcome together with the purchase.
      this.billingClient.acknowledgePurchase(params, new AcknowledgeCallback(0, this, purchase));
   }

   /**
    * Handler.hasCallbacks exists only from API 29, so older versions call removeCallbacks without
    * asking; on newer ones the removal is skipped when nothing is queued.
    */
   public final void cancelRetry() {
      int sdk = Build.VERSION.SDK_INT;
      ViewAction task = this.retryTask;
      Handler handler = this.mainHandler;
      if (sdk >= 29 && !handler.hasCallbacks(task)) {
         return;
      }

      handler.removeCallbacks(task);
   }

   @Override
   public final void onStart(LifecycleOwner owner) {
   }

   public final boolean isReady() {
      BillingClient client = this.billingClient;
      return client != null && client.isReady();
   }

   /**
    * When the client is not ready, this starts connecting and returns code -1
    * (SERVICE_DISCONNECTED) without launching, so the caller must try again after setup.
    */
   public final BillingResult launchPurchaseFlow(Activity activity, SkuDetails details) {
      if (!this.isReady()) {
         this.connect();
         BillingResult.Builder builder = BillingResult.newBuilder();
         builder.setResponseCode(-1);
         return builder.build();
      }

      BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
      return this.billingClient.launchBillingFlow(activity, params);
   }

   /**
    * Refreshes connectionState from the client, so billingClient must already exist; connect
    * builds it before any call it makes here. Within connect, -2047 comes from the emulator check,
    * -2046 from the root check, -2042 from the native flags, and -2043 from the store service
    * checks and the CRC call.
    */
   public final void handleSetupResult(BillingResult result) {
      int code = result.getResponseCode();
      this.connectionState = this.billingClient.getConnectionState();
      this.cancelRetry();
      this.purchaseStateFlow.setValue(result);
      AnalyticsHolder spec = AnalyticsHolder.get(GarudaApplication.getAppContext());
      // Every nonzero code logs billing_unavailable and sets that user property to true. Only 3
      // (BILLING_UNAVAILABLE) and the listed negative codes clear pending actions; other failures
      // keep them for a later successful setup.
      if (code != 0) {
         if (code != 3) {
            switch (code) {
               case -2047:
               case -2046:
               case -2041:
                  this.pendingActions.clear();
                  break;
               case -2045:
               case -2044:
               case -2043:
               // These codes also log a GlException and a security_violation event before the
               // queue is cleared.
               case -2042: {
                  Logger.log(new GlException(result));
                  Analytics tracker = (Analytics) spec.analytics;
                  if (tracker != null) {
                     tracker.logEvent("security_violation", null);
                  }

                  this.pendingActions.clear();
                  break;
               }
               default:
                  break;
            }
         } else {
            this.pendingActions.clear();
         }

         Analytics tracker = (Analytics) spec.analytics;
         if (tracker != null) {
            tracker.logEvent("billing_unavailable", null);
         }

         String unavailable = Boolean.toString(true);
         Analytics propertyTracker = (Analytics) spec.analytics;
         if (propertyTracker != null) {
            propertyTracker.setUserProperty("billing_unavailable", unavailable);
         }
      } else {
         // Both queries are asynchronous, so the queued actions below run before their results
         // reach the callbacks.
         this.refreshPurchases();
         this.queryInAppPurchases();
         for (Runnable runnable : (ConcurrentLinkedQueue<Runnable>) this.pendingActions) {
            runnable.run();
         }

         String unavailable = Boolean.toString(false);
         Analytics tracker = (Analytics) spec.analytics;
         if (tracker != null) {
            tracker.setUserProperty("billing_unavailable", unavailable);
         }
      }
   }

   @Override
   public final void onStop(LifecycleOwner owner) {
   }

   /**
    * On success, each purchase that fails verification (-2045) or carries a non-empty developer
    * payload (-2044) is skipped, and completed unacknowledged purchases are acknowledged. The
    * published lists are then rebuilt by refreshPurchases rather than from this list.
    */
   public final void onPurchasesUpdated(BillingResult result, List purchases) {
      int code = result.getResponseCode();
      if (code == 0) {
         if (purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
               boolean verified = isPurchaseVerified(purchase);
               if (!verified) {
                  BillingResponseCodes.createResult(-2045);
                  continue;
               }

               String payload = purchase.getDeveloperPayload();
               String firstSku = purchase.getSkus().get(0);
               // Only purchases with an empty developer payload are accepted.
               if (!payload.equals("")) {
                  BillingResponseCodes.createResult(-2044);
                  continue;
               }

               if (purchase.getPurchaseState() != 1 || purchase.isAcknowledged()) {
                  continue;
               }

               this.acknowledgePurchase(purchase);
            }
         }

         this.refreshPurchases();
         return;
      }

      if (code == 1) {
         return;
      }

      this.purchaseUpdateListener.setValue(result);
   }

   /**
    * On success, the caller's list is filtered in place to verified purchases with an empty
    * payload and state 1 or 2. Completed purchases are acknowledged, and the LiveData fields are
    * updated only when their contents change. queryResultListener is always set last, even when
    * the query failed.
    */
   public final void onQueryPurchasesResponse(BillingResult result, List purchases) {
      if (result.getResponseCode() == 0) {
         // Walking backwards keeps removals from shifting entries not yet visited: with three
         // items, removing index 2 and then index 1 leaves index 0 in place.
         for (int i = purchases.size() - 1; i >= 0; i--) {
            Purchase purchase = (Purchase) purchases.get(i);
            if (!isPurchaseVerified(purchase)) {
               purchases.remove(i);
               Logger.log(new GlException(-2045));
            } else {
               String payload = purchase.getDeveloperPayload();
               String firstSku = purchase.getSkus().get(0);
               if (!payload.equals("")) {
                  purchases.remove(i);
                  Logger.log(new GlException(-2044));
               } else {
                  int state = purchase.getPurchaseState();
                  if (state != 1 && state != 2) {
                     purchases.remove(i);
                  }
               }
            }
         }

         // ownedSkus gets every SKU of each completed purchase, so a purchase covering two SKUs
         // adds two entries.
         ArrayList ownedPurchases = new ArrayList<>();
         ArrayList ownedSkus = new ArrayList<>();
         for (Purchase purchase : (List<Purchase>) purchases) {
            if (purchase.getPurchaseState() == 1) {
               if (!purchase.isAcknowledged()) {
                  this.acknowledgePurchase(purchase);
               }

               ownedPurchases.add(purchase);
               ownedSkus.addAll(purchase.getSkus());
            }
         }

         // Pending purchases are included here but not in purchasesFlow. Example: A (state 1, SKU
         // x) and B (state 2, SKU y) give {x: A, y: B}. If two purchases share a SKU, the later
         // one wins.
         HashMap byProduct = new HashMap<>();
         for (Purchase purchase : (List<Purchase>) purchases) {
            int state = purchase.getPurchaseState();
            if (state != 1 && state != 2) {
               continue;
            }

            ArrayList skus = purchase.getSkus();
            int size = skus.size();
            for (int i = 0; i < size; i++) {
               byProduct.put((String) skus.get(i), purchase);
            }
         }

         Map current = (Map) this.purchasesByProduct.getValue();
         if (current != byProduct) {
            boolean unchanged = false;
            // The maps count as unchanged only when their sizes match and every current key maps
            // to an equal purchase in the new map.
            if (current != null && current.size() == byProduct.size()) {
               unchanged = true;
               Iterator iterator = current.keySet().iterator();
               while (iterator.hasNext()) {
                  String key = (String) iterator.next();
                  if (!Objects.equals(current.get(key), byProduct.get(key))) {
                     unchanged = false;
                     break;
                  }
               }
            }

            if (!unchanged) {
               this.purchasesByProduct.setValue(byProduct);
            }
         }

         // Compared by list equality; ownedSkusFlow changes only together with purchasesFlow.
         if (!Objects.equals(this.purchasesFlow.getValue(), ownedPurchases)) {
            this.purchasesFlow.setValue(ownedPurchases);
            this.ownedSkusFlow.setValue(ownedSkus);
            if (ownedSkus.size() > 0) {
               Analytics tracker = (Analytics) AnalyticsHolder.get(GarudaApplication.getAppContext()).analytics;
               if (tracker != null) {
                  String userType = ownedSkus.isEmpty() ? null : "premium";
                  tracker.setUserProperty("user_type", userType);

                  int size = ownedSkus.size();
                  // Owned products are reported again only when their count changed
                  if (size != 0 && (!tracker.productsReported || tracker.reportedProductCount != size)) {
                     // Sorting works in place, so the list already published to ownedSkusFlow is
                     // reordered too. Example: owned [b, a] becomes [a, b], giving two sku_owned
                     // events and then one product_owned with product_cnt 2.
                     Collections.sort(ownedSkus);
                     Bundle bundle = new Bundle();
                     bundle.putLong("product_cnt", size);
                     Bundle[] items = new Bundle[size];
                     for (int i = 0; i < size; i++) {
                        Bundle item = new Bundle(1);
                        item.putString("item_id", (String) ownedSkus.get(i));
                        items[i] = item;
                        tracker.logEvent("sku_owned", item);
                     }

                     bundle.putParcelableArray("items", items);
                     tracker.logEvent("product_owned", bundle);
                     // These markers live on the tracker, so the next report of the same count is
                     // skipped.
                     tracker.productsReported = true;
                     tracker.reportedProductCount = size;
                  }
               }
            }
         }
      }

      this.queryResultListener.setValue(result);
   }

   /**
    * A failing code is published without touching skuDetailsFlow. On success the details are
    * sorted with SkuDetailsComparator(0) and keyed by SKU in that order. Exceptions, including one
    * from getResponseCode, are logged and swallowed, and then queryResultListener is not set.
    */
   public final void onSkuDetailsResponse(BillingResult result, List detailsList) {
      MutableLiveData skuDetails = this.skuDetailsFlow;
      int code;
      try {
         code = result.getResponseCode();
      } catch (Exception e) {
         Logger.log(e);
         return;
      }

      MutableLiveData queryResult = this.queryResultListener;
      try {
         if (code != 0) {
            queryResult.setValue(result);
            return;
         }

         if (detailsList == null) {
            detailsList = Collections.EMPTY_LIST;
         }

         Collections.sort(detailsList, new SkuDetailsComparator(0));
         Map detailsBySku;
         // An empty response uses the shared empty map, which counts as unchanged when the current
         // map is also empty.
         if (detailsList.isEmpty()) {
            detailsBySku = Collections.EMPTY_MAP;
         } else {
            detailsBySku = new LinkedHashMap<>();
         }

         for (SkuDetails details : (List<SkuDetails>) detailsList) {
            List productIds = ProductIds.productIds;
            // If any SKU is "com.alvomex.surprise", both the caller's list and the map are
            // emptied, and the result is still published.
            if ("com.alvomex.surprise".equals(details.getSku())) {
               detailsList.clear();
               detailsBySku.clear();
               Logger.log(new GlException(-2043));
               break;
            }

            // If a SKU appears twice, the later details replace the value but the entry keeps its
            // first position in the LinkedHashMap.
            detailsBySku.put(details.getSku(), details);
         }

         Map current = (Map) skuDetails.getValue();
         if (current != detailsBySku) {
            boolean unchanged = false;
            if (current != null && detailsBySku != null && current.size() == detailsBySku.size()) {
               unchanged = true;
               Iterator iterator = current.keySet().iterator();
               while (iterator.hasNext()) {
                  String key = (String) iterator.next();
                  if (!Objects.equals(current.get(key), detailsBySku.get(key))) {
                     unchanged = false;
                     break;
                  }
               }
            }

            if (!unchanged) {
               skuDetails.setValue(detailsBySku);
            }
         }

         queryResult.setValue(result);
      } catch (Exception e) {
         Logger.log(e);
      }
   }

   /**
    * Results arrive in onQueryPurchasesResponse. Any exception, including a null client before the
    * first connect, is logged instead of thrown.
    */
   public final void refreshPurchases() {
      try {
         this.billingClient.queryPurchasesAsync("inapp", this);
      } catch (Exception e) {
         Logger.log(e);
      }
   }

   /**
    * Copies the configured product ids into the request; the response goes to
    * onSkuDetailsResponse.
    */
   public final void queryInAppPurchases() {
      try {
         List productIds = ProductIds.productIds;
         ArrayList skuList = new ArrayList<>(productIds);
         SkuDetailsParams params = SkuDetailsParams.newBuilder().setType("inapp").setSkusList(skuList).build();
         this.billingClient.querySkuDetailsAsync(params, this);
      } catch (Exception e) {
         Logger.log(e);
      }
   }

   @Override
   public final void onResume(LifecycleOwner owner) {
      // Each resume calls connect again; a client that is ready or already connecting is not
      // restarted.
      this.connect();
   }

   /**
    * Builds the client when none exists or it is closed, with pending purchases enabled so state 2
    * purchases are delivered. The checks then run in order, and the first failure goes to
    * handleSetupResult: store service resolution, emulator, root, native flags, CRC. The
    * connection starts only when all of them pass.
    */
   public final void connect() {
      this.cancelRetry();
      BillingClient client = this.billingClient;
      if (client == null || client.getConnectionState() == 3) {
         Context appContext = GarudaApplication.getAppContext();
         if (appContext == null) {
            // A missing application context throws instead of reporting a setup result.
            throw new IllegalArgumentException("Please provide a valid Context.");
         }

         this.billingClient = BillingClient.newBuilder(appContext).setListener(this).enablePendingPurchases().build();
      }

      AppContextHolder holder = this.appContextHolder;
      Intent intent = new Intent().setAction("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");
      String vendingPackage = AppContextHolder.vendingPackage;
      Context context = holder.context;
      List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
      BillingResult check;
      if (services != null && !services.isEmpty()) {
         // Only the first resolved service is checked.
         ServiceInfo serviceInfo = services.get(0).serviceInfo;
         ComponentName name = new ComponentName(serviceInfo.packageName, serviceInfo.name);
         // The resolved billing service must belong to the expected store package
         verify: {
            try {
               ServiceInfo resolved = context.getPackageManager().getServiceInfo(name, 0);
               PackageInfo packageInfo = context.getPackageManager().getPackageInfo(name.getPackageName(), 0);
               // The component's package must equal the package reported by both getServiceInfo
               // and getPackageInfo.
               if (!name.getPackageName().equals(resolved.packageName)
                     || !name.getPackageName().equals(packageInfo.packageName)) {
                  BillingResult.Builder builder = BillingResult.newBuilder();
                  builder.setResponseCode(-2043);
                  builder.setDebugMessage(resolved.packageName + " | " + packageInfo.packageName);
                  check = builder.build();
                  break verify;
               }

               if (!SecurityUtils.matches(name.getPackageName(), vendingPackage)) {
                  BillingResult.Builder builder = BillingResult.newBuilder();
                  builder.setResponseCode(-2043);
                  builder.setDebugMessage(name.getPackageName());
                  check = builder.build();
                  break verify;
               }
            } catch (PackageManager.NameNotFoundException e) {
               BillingResult.Builder builder = BillingResult.newBuilder();
               builder.setResponseCode(-2043);
               builder.setDebugMessage("Name not found");
               check = builder.build();
               break verify;
            }

            BillingResult.Builder builder = BillingResult.newBuilder();
            builder.setResponseCode(0);
            check = builder.build();
         }

         // This second pass compares the service package and the intent action with the values
         // held by AppContextHolder.
         if (check.getResponseCode() == 0) {
            if (!SecurityUtils.matches(serviceInfo.packageName, vendingPackage)) {
               BillingResult.Builder builder = BillingResult.newBuilder();
               builder.setResponseCode(-2043);
               builder.setDebugMessage(serviceInfo.packageName);
               check = builder.build();
            } else if (!SecurityUtils.matches(intent.getAction(), AppContextHolder.billingBindAction)) {
               BillingResult.Builder builder = BillingResult.newBuilder();
               builder.setResponseCode(-2043);
               builder.setDebugMessage(intent.getAction());
               check = builder.build();
            } else {
               BillingResult.Builder builder = BillingResult.newBuilder();
               builder.setResponseCode(0);
               check = builder.build();
            }
         }
      } else {
         // No store service resolves, so setup fails with 3, just as an unavailable billing
         // service would.
         BillingResult.Builder builder = BillingResult.newBuilder();
         builder.setResponseCode(3);
         check = builder.build();
      }

      // Only the first failing check is reported: a device that is both an emulator and rooted
      // gets -2047, because the root check is never reached.
      if (check.getResponseCode() != 0) {
         this.handleSetupResult(check);
      } else if (GarudaApplication.isEmulator()) {
         this.handleSetupResult(BillingResponseCodes.createResult(-2047));
      } else if (RootCheck.isRooted) {
         this.handleSetupResult(BillingResponseCodes.createResult(-2046));
      } else {
         List entries = NativeLibLoader.libraries;
         boolean flagged;
         synchronized (NativeLibLoader.class) {
            int flags = NativeLibLoader.integrityFlags();
            // Passes only when bit 0x8000 is set and, within mask 0x3d, bits 0x10 and 0x20 are set
            // while bits 0x01, 0x04 and 0x08 are clear. Example: 0x8030 passes; 0x8031 is flagged.
            flagged = (flags & 0x8000) == 0 || ((flags ^ 0x30) & 0x3d) != 0;
         }

         if (flagged) {
            this.handleSetupResult(BillingResponseCodes.createResult(-2042));
         } else {
            try {
               // Any exception thrown by this call fails setup with -2043 and ends connect.
               CRC.dummyMethod();
            } catch (Exception e) {
               this.handleSetupResult(BillingResponseCodes.createResult(-2043));
               return;
            }

            // Setting state 1 before startConnection blocks a second start while this one is
            // pending. ProjectStore with tag 7 is the setup listener, and the state is then read
            // back from the client.
            if (!this.billingClient.isReady() && this.connectionState != 1) {
               this.connectionState = 1;
               this.billingClient.startConnection(new ProjectStore(7, this));
               this.connectionState = this.billingClient.getConnectionState();
            }
         }
      }
   }

   @Override
   public final void onDestroy(LifecycleOwner owner) {
   }

   @Override
   public final void onPause(LifecycleOwner owner) {
   }
}
