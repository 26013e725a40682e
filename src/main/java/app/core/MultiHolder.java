/*
 * A holder whose `type` decides what `payload` and `position` mean, so each method is only valid
 * for matching constructor arguments. With type 3 it double-buffers two `StreamPage` objects:
 * `position` is the current page index, the `ByteBufferProcessor` calls go to that page, and
 * `stop` flips to the other page and starts it. With type 1 it collects `AlertDialogParams` and a
 * theme id, then `createDialog` turns them into a `DialogBuilder`. It can also act as a growable
 * char buffer (`append`, `toString`, `clear` returning it to `CharPool`), a size-capped list, a
 * bottom-sheet state command or a billing request sender.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.android.billingclient.api.BillingResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.collections.ArrayDeque;
import kotlin.jvm.internal.Intrinsics;

public final class MultiHolder implements ByteBufferProcessor, AccessibilityViewCommand {
    /**
     * Selects the role of the instance; `clear` and `toString` branch on it, while the other
     * methods simply cast `payload` and rely on the caller matching the type.
     */
    public int type;
    /**
     * Reused per role: current page index, dialog theme id, used char count, list size cap,
     * bottom-sheet state or billing request kind.
     */
    public int position;
    public Object payload;

    /**
     * Leaves `payload` null and `position` 0, so any method that casts `payload` fails until it is
     * assigned.
     */
    public MultiHolder(char marker, int type) {
        this.type = type;
    }

    public MultiHolder(BillingResult callback, int position) {
        this.type = 10;
        ArgChecks.checkNotNull(callback);
        this.payload = callback;
        this.position = position;
    }

    /**
     * Resolves the default theme once; the delegated constructor stores that resolved id in
     * `position` and resolves it again when wrapping the context.
     */
    public MultiHolder(Context context) {
        this(context, DialogBuilder.resolveTheme(context, 0));
        this.type = 1;
    }

    @Override
    public void write(ByteBuffer byteBuffer) {
        ((StreamPage[]) this.payload)[this.position].write(byteBuffer);
    }

    /**
     * Type 7 starts an empty list capped at 128 entries for `replaceAll`; any other type gets a
     * fixed one-element list holding null, with `position` 1.
     */
    public MultiHolder(int type, byte marker) {
        this.type = type;
        switch (type) {
            case 7: {
                this.payload = new ArrayList<>();
                this.position = 128;
                break;
            }
            default: {
                this.position = 1;
                this.payload = Collections.singletonList(null);
                break;
            }
        }
    }

    @Override
    public final void clear() {
        // Type 3 clears both pages; every other type takes the char-array branch.
        switch (this.type) {
            default: {
                CharPool charPool = CharPool.pool;
                char[] chars = (char[]) this.payload;
                charPool.getClass();
                Intrinsics.checkNotNullParameter(chars, "array");
                synchronized (charPool) {
                    // Pooled capacity is tracked as total chars, not array count; for example a
                    // pool at 900 chars taking back a 200-char array reaches 1100 and keeps it
                    // only if that stays below `maxSize`, otherwise the array is dropped.
                    int newSize = charPool.size + chars.length;
                    // The buffer goes back to the pool only while the pool stays under its limit
                    if (newSize < CharPool.maxSize) {
                        charPool.size = newSize;
                        ((ArrayDeque) charPool.arrays).addLast(chars);
                    }
                    return;
                }
            }
            case 3: {
                for (int i = 0; i < 2; ++i) {
                    ((StreamPage[]) this.payload)[i].clear();
                }
            }
        }
    }

    /**
     * Both pages are built with identical arguments, so a flip in `stop` never changes capacity or
     * format.
     */
    public MultiHolder(int primary, int secondary, boolean flag) {
        this.type = 3;
        this.position = 0;
        this.payload = new StreamPage[2];
        for (int i = 0; i < 2; ++i) {
            ((StreamPage[]) this.payload)[i] = new StreamPage(primary, secondary, 1, flag);
        }
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        ((BottomSheetBehavior) this.payload).setState(this.position);
        return true;
    }

    @Override
    public int capacity() {
        return ((StreamPage[]) this.payload)[this.position].capacity();
    }

    public MultiHolder(RequestQueue requestQueue, int position) {
        this.type = 8;
        this.payload = requestQueue;
        this.type = 8;
        this.position = position;
    }

    @Override
    public void start() {
        ((StreamPage[]) this.payload)[this.position].start();
    }

    public MultiHolder(int position, int type, Object payload) {
        this.type = type;
        this.payload = payload;
        this.position = position;
    }

    /**
     * `position` keeps the theme id that `createDialog` later passes to `DialogBuilder`.
     */
    public MultiHolder(Context context, int themeResId) {
        this.type = 1;
        this.payload = new AlertDialogParams(new ContextThemeWrapper(context, DialogBuilder.resolveTheme(context, themeResId)));
        this.position = themeResId;
    }

    public synchronized List getItems() {
        // Copies under the same lock as `replaceAll`, so callers never see a half-replaced list,
        // and later replacements do not change the returned snapshot.
        return Collections.unmodifiableList(new ArrayList<>((ArrayList<?>) this.payload));
    }

    @Override
    public void stop() {
        // Flips between page 0 and page 1, then starts the page that just became current. A page
        // is started only when it is switched to, not when it is switched away from.
        this.position = (this.position + 1) % 2;
        start();
    }

    @Override
    public int remaining() {
        return ((StreamPage[]) this.payload)[this.position].remaining();
    }

    @Override
    public GlTexture getTexture() {
        return ((StreamPage[]) this.payload)[this.position].getTexture();
    }

    /**
     * Copies the collected parameters onto the builder's controller in a fixed order, so later
     * settings override earlier ones where they overlap.
     */
    public DialogBuilder createDialog() {
        AlertDialogParams alertDialogParams = (AlertDialogParams) this.payload;
        ContextThemeWrapper contextThemeWrapper = alertDialogParams.context;
        ContextThemeWrapper themedContext = alertDialogParams.context;
        int themeId = this.position;
        DialogBuilder alertDialog = new DialogBuilder(contextThemeWrapper, themeId);
        View view = alertDialogParams.customView;
        DialogController controller = alertDialog.controller;
        // A custom title view takes the place of the title text and icon, which are then not
        // applied at all.
        if (view != null) {
            controller.customTitleView = view;
        } else {
            CharSequence title = alertDialogParams.title;
            if (title != null) {
                controller.title = title;
                TextView textView = controller.titleView;
                if (textView != null) {
                    textView.setText(title);
                }
            }
            Drawable drawable = alertDialogParams.icon;
            if (drawable != null) {
                controller.icon = drawable;
                controller.iconId = 0;
                ImageView imageView = controller.iconView;
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    controller.iconView.setImageDrawable(drawable);
                }
            }
            // A non-zero icon resource id set after the drawable clears it, so the resource wins
            // when both are given.
            int iconId = alertDialogParams.theme;
            if (iconId != 0) {
                controller.icon = null;
                controller.iconId = iconId;
                ImageView imageView = controller.iconView;
                if (imageView != null) {
                    if (iconId != 0) {
                        imageView.setVisibility(View.VISIBLE);
                        controller.iconView.setImageResource(controller.iconId);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            }
        }
        CharSequence message = alertDialogParams.message;
        if (message != null) {
            controller.message = message;
            TextView textView = controller.messageView;
            if (textView != null) {
                textView.setText(message);
            }
        }
        CharSequence positiveText = alertDialogParams.positiveText;
        if (positiveText != null) {
            // Button slots use the `DialogInterface` constants: -1 positive, -2 negative, -3
            // neutral.
            controller.setButton(-1, positiveText, alertDialogParams.positiveListener);
        }
        CharSequence negativeText = alertDialogParams.negativeText;
        if (negativeText != null) {
            controller.setButton(-2, negativeText, alertDialogParams.negativeListener);
        }
        String neutralText = alertDialogParams.resourceKey;
        if (neutralText != null) {
            controller.setButton(-3, neutralText, alertDialogParams.adapterBase);
        }
        // A list is built only when items or an adapter were supplied; multi-choice uses its own
        // adapter, otherwise a supplied adapter beats the default `ArrayAdapter` over `items`.
        if (alertDialogParams.items != null || alertDialogParams.adapterObject != null) {
            ListView listView = (ListView) alertDialogParams.inflater.inflate(controller.listLayout, null);
            ListAdapter adapter;
            if (alertDialogParams.isMultiChoice) {
                adapter = new MultiChoiceListAdapter(alertDialogParams, themedContext, controller.multiChoiceItemLayout, alertDialogParams.items, listView);
            } else {
                // Checkable single-choice lists need the radio-style row layout; plain lists use
                // the simple item layout.
                int itemLayout = alertDialogParams.isCheckable ? controller.singleChoiceItemLayout : controller.listItemLayout;
                ListAdapter customAdapter = alertDialogParams.adapterObject;
                adapter = customAdapter != null
                        ? customAdapter
                        : new ArrayAdapter<>(themedContext, itemLayout, android.R.id.text1, alertDialogParams.items);
            }
            controller.adapter = adapter;
            controller.checkedItem = alertDialogParams.selectedIndex;
            // An item-click listener takes precedence; the other listener is attached only when no
            // click listener exists.
            if (alertDialogParams.neutralListener != null) {
                listView.setOnItemClickListener(new ItemClickListener(alertDialogParams, controller));
            } else if (alertDialogParams.adapterHolder != null) {
                listView.setOnItemClickListener(new ItemLongClickListener(alertDialogParams, listView, controller));
            }
            if (alertDialogParams.isCheckable) {
                // Matches `ListView` choice modes: 1 is single choice, 2 is multiple choice.
                listView.setChoiceMode(1);
            } else if (alertDialogParams.isMultiChoice) {
                listView.setChoiceMode(2);
            }
            controller.listView = listView;
        }
        View contentView = alertDialogParams.footerView;
        // A view object wins over a layout resource id; with neither, the controller's content
        // view is left unchanged.
        if (contentView != null) {
            controller.view = contentView;
            controller.viewLayoutResId = 0;
            controller.viewSpacingSpecified = false;
        } else {
            int layoutResId = alertDialogParams.checkedItem;
            if (layoutResId != 0) {
                controller.view = null;
                controller.viewLayoutResId = layoutResId;
                controller.viewSpacingSpecified = false;
            }
        }
        alertDialog.setCancelable(alertDialogParams.isCancelable);
        // Only cancelable dialogs also close on an outside touch; non-cancelable ones keep the
        // builder's default.
        if (alertDialogParams.isCancelable) {
            alertDialog.setCanceledOnTouchOutside(true);
        }
        alertDialog.setOnCancelListener(alertDialogParams.cancelListener);
        alertDialog.setOnDismissListener(alertDialogParams.listSelectionListener);
        DialogInterface.OnKeyListener keyListener = alertDialogParams.listHolder;
        if (keyListener != null) {
            alertDialog.setOnKeyListener(keyListener);
        }
        return alertDialog;
    }

    @Override
    public final String toString() {
        switch (type) {
            case 5:
                // The char array may be larger than the text, so only the first `position` chars
                // are used.
                return new String((char[]) payload, 0, position);
        }
        return super.toString();
    }

    // Setters para botones
    public void setNegativeButton(int textId, DialogInterface.OnClickListener onClickListener) {
        AlertDialogParams params = (AlertDialogParams) this.payload;
        params.negativeText = params.context.getText(textId);
        params.negativeListener = onClickListener;
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener onClickListener) {
        AlertDialogParams params = (AlertDialogParams) this.payload;
        params.positiveText = params.context.getText(textId);
        params.positiveListener = onClickListener;
    }

    /**
     * Replaces the contents but keeps at most `position` items; with the cap of 128 and 200
     * incoming items, only the first 128 are stored. Returns false when nothing is added.
     */
    public synchronized boolean replaceAll(List newData) {
        ((ArrayList) this.payload).clear();
        int limit = this.position;
        if (newData.size() > limit) {
            List<?> head = newData.subList(0, limit);
            return ((ArrayList) this.payload).addAll(head);
        }
        return ((ArrayList) this.payload).addAll(newData);
    }

    public void append(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        int length = text.length();
        if (length == 0) {
            return;
        }
        // Growth must happen before `getChars`, which would otherwise write past the array end.
        ensureCapacity(this.position, length);
        text.getChars(0, text.length(), (char[]) this.payload, this.position);
        this.position = length + this.position;
    }

    /**
     * Grows when the array is not strictly larger than `size + extra`, to at least double `size`;
     * for length 16, size 10, extra 8 the required 18 forces a copy of length max(20, 18) = 20.
     */
    public void ensureCapacity(int size, int extra) {
        int required = extra + size;
        if (((char[]) this.payload).length <= required) {
            char[] grown = Arrays.copyOf((char[]) this.payload, required < size * 2 ? size * 2 : required);
            Intrinsics.checkNotNullExpressionValue(grown, "copyOf(...)");
            this.payload = grown;
        }
    }

    public void submit(PendingRequest request, int first, int second) {
        ((RequestQueue) this.payload).enqueue(new RequestWrapper(request), first, second);
    }

    public MultiHolder(ArrayList arrayList) {
        this.type = 4;
        this.position = 0;
        this.payload = arrayList;
    }

    public static void deleteDatabase(String path) {
        // The in-memory database name has no file behind it, so nothing is deleted for it.
        if (!path.equalsIgnoreCase(":memory:")) {
            // Trims whitespace from both ends to find out whether the path is blank
            int end = path.length() - 1;
            int start = 0;
            boolean startFound = false;
            while (start <= end) {
                // Any char at or below the space code counts as blank; the scan first advances
                // `start` past blanks, then walks `end` back. For "  a " it stops at start 2, end
                // 2.
                boolean isBlank = Intrinsics.compare(path.charAt(!startFound ? start : end), 32) <= 0;
                if (!startFound) {
                    if (!isBlank) {
                        startFound = true;
                        continue;
                    }
                    start++;
                    continue;
                }
                if (!isBlank) {
                    break;
                }
                end--;
            }
            // An empty or all-blank path leaves start past end, so the trimmed text is empty and
            // no file is touched.
            if (path.subSequence(start, end + 1).toString().length() == 0) {
                return;
            }
            try {
                // Failures to delete are swallowed, so callers get no signal whether files were
                // removed.
                SQLiteDatabase.deleteDatabase(new File(path));
            } catch (Exception exception) {
                // failures are ignored
            }
        }
    }

    /**
     * `position` picks the request name: 2 launches the billing flow, 3 acknowledges a purchase,
     * anything else queries SKU details.
     */
    public void sendRequest(PurchaseCallback purchaseCallback) {
        BillingConnection billingClient = (BillingConnection) this.payload;
        int requestType = this.position;
        try {
            if (billingClient.service == null) {
                // Throwing null raises a `NullPointerException`, which sends a missing service
                // connection to the same failure path as a failed call.
                throw null;
            }
            RemoteInterface remoteInterface = billingClient.service;
            String packageName = billingClient.context.getPackageName();
            String requestName = 2 != requestType ? 3 != requestType ? "QUERY_SKU_DETAILS_ASYNC" : "ACKNOWLEDGE_PURCHASE" : "LAUNCH_BILLING_FLOW";
            PurchaseCallbackStub billingResponseStub = new PurchaseCallbackStub(purchaseCallback);

            BaseServiceProxy proxy = (BillingServiceProxy) remoteInterface;
            Parcel parcelObtain = proxy.obtainParcel();
            parcelObtain.writeString(packageName);
            parcelObtain.writeString(requestName);
            parcelObtain.writeStrongBinder(billingResponseStub);
            try {
                // Flag 1 is a one-way call, so no reply parcel is read and the outcome arrives
                // through the callback stub; the request parcel is recycled even when the call
                // throws.
                proxy.remote.transact(1, parcelObtain, null, 1);
            } finally {
                parcelObtain.recycle();
            }
        } catch (Exception e) {
            // On any failure the callback is marked done and its future is finished locally
            // instead of by the service.
            billingClient.logResult(107, 28, BillingResponseCodes.createResult(-1));
            purchaseCallback.done = true;
            WeakCompleterFuture future = purchaseCallback.future;
            if (future != null) {
                PurchaseStateHolder stateHolder = future.delegate;
                stateHolder.getClass();
                // The compare-and-set succeeds only while the state is still unset, so a future
                // already completed elsewhere is neither completed again nor has its references
                // cleared.
                if (PurchaseRegistry.atomicHelper.compareAndSetValue(stateHolder, null, 0)) {
                    PurchaseRegistry.complete(stateHolder);
                    purchaseCallback.tag = null;
                    purchaseCallback.future = null;
                    purchaseCallback.cancellationFuture = null;
                }
            }
        }
    }
}
