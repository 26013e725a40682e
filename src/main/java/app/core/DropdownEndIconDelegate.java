/*
 * Drives a TextInputLayout end icon that opens and closes an AutoCompleteTextView dropdown. setUp
 * must run first: it builds the popup backgrounds, installs the arrow icon, the click listener and
 * the state listeners, and creates the fade animators that setDropdownShowing later uses.
 * toggleDropdown flips dropdownShowing and shows or dismisses the dropdown, unless skipNextClick
 * is pending within 300 ms of lastDismissTime, in which case that one call is swallowed.
 */
package app.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.alvomex.R;

public final class DropdownEndIconDelegate extends EndIconHandler {
    public final DropdownTouchListener touchListener = new DropdownTouchListener(this, 0);
    public final FocusChangeListener focusChangeListener = new FocusChangeListener(this, 1);
    public final TextWatcherListener editTextFocusListener;
    public final AccessibilityStateListener accessibilityStateListener;
    public final EndIconStateListener endIconStateListener;
    /**
     * When true, the next toggleDropdown call is consumed without toggling, provided it arrives
     * within 300 ms of lastDismissTime.
     */
    public boolean skipNextClick = false;
    public StateListDrawable popupBackgroundState;
    public ShapedDrawable popupShapeDrawable;
    public AccessibilityManager accessibilityManager;
    public ValueAnimator fadeInAnimator;
    public ValueAnimator fadeOutAnimator;
    public boolean dropdownShowing = false;
    /**
     * Starts at Long.MAX_VALUE, so the elapsed time in toggleDropdown is negative and any pending
     * skip is cleared until a real dismissal time is stored.
     */
    public long lastDismissTime = Long.MAX_VALUE;

    /**
     * Only the remaining listeners are built here; the icon, backgrounds and animators wait for
     * setUp.
     */
    public DropdownEndIconDelegate(TextInputLayout textInputLayout) {
        super(textInputLayout);
        editTextFocusListener = new TextWatcherListener(this, textInputLayout);
        accessibilityStateListener = new AccessibilityStateListener(this, 1);
        endIconStateListener = new EndIconStateListener(this, 1);
    }

    /**
     * True only when the EditText has a KeyListener; a null listener yields false.
     */
    public static boolean hasKeyListener(EditText editText) {
        return editText.getKeyListener() != null;
    }

    @Override
    public final boolean isValidMode(int i) {
        // Every mode number except 0 is accepted.
        return i != 0;
    }

    @Override
    public final void setUp() {
        Context context = this.context;
        // Corner radius for the popup shape; the elevation and vertical padding read next feed the
        // same two drawables.
        float dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.mtrl_shape_corner_size_small_component);
        float dimensionPixelOffset2 = context.getResources().getDimensionPixelOffset(R.dimen.mtrl_exposed_dropdown_menu_popup_elevation);
        int dimensionPixelOffset3 = context.getResources().getDimensionPixelOffset(R.dimen.mtrl_exposed_dropdown_menu_popup_vertical_padding);
        // The first shape rounds all four corners; the second passes 0 for the top pair, so only
        // its bottom corners are rounded.
        ShapedDrawable returnRippleDrawable1x = returnRippleDrawable1x(dimensionPixelOffset, dimensionPixelOffset, dimensionPixelOffset2, dimensionPixelOffset3);
        ShapedDrawable returnRippleDrawable1x2 = returnRippleDrawable1x(0.0f, dimensionPixelOffset, dimensionPixelOffset2, dimensionPixelOffset3);
        this.popupShapeDrawable = returnRippleDrawable1x;
        StateListDrawable stateListDrawable = new StateListDrawable();
        this.popupBackgroundState = stateListDrawable;
        // StateListDrawable picks the first matching entry, so the above-anchor shape must be
        // added before the empty state set, which matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_above_anchor}, returnRippleDrawable1x);
        this.popupBackgroundState.addState(new int[0], returnRippleDrawable1x2);
        Drawable drawable = Checks.resolveDrawable(context, R.drawable.mtrl_dropdown_arrow);
        TextInputLayout textInputLayout = this.textInputLayout;
        textInputLayout.setEndIconDrawable(drawable);
        textInputLayout.setEndIconContentDescription(textInputLayout.getResources().getText(R.string.exposed_dropdown_menu_content_description));
        textInputLayout.setEndIconOnClickListener(new EndIconClickListener(3, this));
        textInputLayout.l0.add(this.accessibilityStateListener);
        // onAttached is called right away only when textInputLayout.o is non-null.
        if (textInputLayout.o != null) {
            this.accessibilityStateListener.onAttached(textInputLayout);
        }
        textInputLayout.p0.add(this.endIconStateListener);
        // Fade-in runs linearly from 0 to 1 over 67 ms; the fade-out below runs from 1 to 0 over
        // 50 ms and is the only one given an AnimatorStateAdapter.
        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        ofFloat.setInterpolator(Interpolators.LINEAR);
        ofFloat.setDuration(67);
        ofFloat.addUpdateListener(new AnimatorUpdateAdapter(2, this));
        this.fadeInAnimator = ofFloat;
        ValueAnimator ofFloat2 = ValueAnimator.ofFloat(1.0f, 0.0f);
        ofFloat2.setInterpolator(Interpolators.LINEAR);
        ofFloat2.setDuration(50);
        ofFloat2.addUpdateListener(new AnimatorUpdateAdapter(2, this));
        this.fadeOutAnimator = ofFloat2;
        ofFloat2.addListener(new AnimatorStateAdapter(1, this));
        // Looked up by the "accessibility" service name; this field stays null until setUp runs.
        this.accessibilityManager = (AccessibilityManager) context.getSystemService("accessibility");
    }

    /**
     * Builds a surface-coloured shape: f sizes the top-left and top-right corners, f2 the bottom
     * pair, f3 sets the elevation and i becomes equal top and bottom padding. Example: (0, 8, e,
     * 4) gives square top corners, bottom corners of 8 and padding (0, 4, 0, 4).
     */
    public final ShapedDrawable returnRippleDrawable1x(float f, float f2, float f3, int i) {
        RoundedCorner roundedCornerTreatment = new RoundedCorner();
        RoundedCorner roundedCornerTreatment2 = new RoundedCorner();
        RoundedCorner roundedCornerTreatment3 = new RoundedCorner();
        RoundedCorner roundedCornerTreatment4 = new RoundedCorner();
        BasicEdge edgeTreatment = new BasicEdge();
        BasicEdge edgeTreatment2 = new BasicEdge();
        BasicEdge edgeTreatment3 = new BasicEdge();
        BasicEdge edgeTreatment4 = new BasicEdge();
        FixedCornerSize absoluteCornerSize = new FixedCornerSize(f);
        FixedCornerSize absoluteCornerSize2 = new FixedCornerSize(f);
        FixedCornerSize absoluteCornerSize3 = new FixedCornerSize(f2);
        FixedCornerSize absoluteCornerSize4 = new FixedCornerSize(f2);
        ShapeAppearance shapeAppearanceModel = new ShapeAppearance(0);
        shapeAppearanceModel.topLeftCorner = roundedCornerTreatment;
        shapeAppearanceModel.topRightCorner = roundedCornerTreatment2;
        shapeAppearanceModel.bottomRightCorner = roundedCornerTreatment3;
        shapeAppearanceModel.bottomLeftCorner = roundedCornerTreatment4;
        shapeAppearanceModel.topLeftCornerSize = absoluteCornerSize;
        shapeAppearanceModel.topRightCornerSize = absoluteCornerSize2;
        shapeAppearanceModel.bottomRightCornerSize = absoluteCornerSize4;
        shapeAppearanceModel.bottomLeftCornerSize = absoluteCornerSize3;
        shapeAppearanceModel.topLeftEdge = edgeTreatment;
        shapeAppearanceModel.topRightEdge = edgeTreatment2;
        shapeAppearanceModel.bottomRightEdge = edgeTreatment3;
        shapeAppearanceModel.bottomLeftEdge = edgeTreatment4;
        int resolveColor1x = ThemeColors.resolveColor1x(R.attr.colorSurface, this.context, ShapedDrawable.class.getSimpleName());
        ShapedDrawable materialShapeDrawable = new ShapedDrawable();
        materialShapeDrawable.initialize(this.context);
        materialShapeDrawable.setFillColor(ColorStateList.valueOf(resolveColor1x));
        materialShapeDrawable.setElevation(f3);
        materialShapeDrawable.setShapeAppearanceModel(shapeAppearanceModel);
        ShapeDrawableState shapeDrawableState = materialShapeDrawable.drawableState;
        // padding may be null on a fresh state, so a Rect is created before set is called on it.
        if (shapeDrawableState.padding == null) {
            shapeDrawableState.padding = new Rect();
        }
        materialShapeDrawable.drawableState.padding.set(0, i, 0, i);
        materialShapeDrawable.invalidateSelf();
        return materialShapeDrawable;
    }

    public static void toggleDropdown(DropdownEndIconDelegate dropdownEndIconDelegate, AutoCompleteTextView autoCompleteTextView) {
        if (autoCompleteTextView == null) {
            return;
        }
        // A pending skip only counts within 300 ms of the last dismissal.
        long currentTimeMillis = System.currentTimeMillis() - dropdownEndIconDelegate.lastDismissTime;
        // Example: dismissed at 1000 and clicked at 1200 gives 200, so a pending skip is kept and
        // consumed; a click at 1400 gives 400 and the skip is dropped. A lastDismissTime in the
        // future gives a negative gap and also drops it.
        if (currentTimeMillis < 0 || currentTimeMillis > 300) {
            dropdownEndIconDelegate.skipNextClick = false;
        }
        if (dropdownEndIconDelegate.skipNextClick) {
            dropdownEndIconDelegate.skipNextClick = false;
            return;
        }
        // When showing, the view requests focus before showDropDown; when hiding, it only
        // dismisses.
        dropdownEndIconDelegate.setDropdownShowing(!dropdownEndIconDelegate.dropdownShowing);
        if (dropdownEndIconDelegate.dropdownShowing) {
            autoCompleteTextView.requestFocus();
            autoCompleteTextView.showDropDown();
        } else {
            autoCompleteTextView.dismissDropDown();
        }
    }

    /**
     * Acts only on a real change: it stores the value, cancels the fade-in and starts the
     * fade-out, whichever way the value changed. Both animators come from setUp, so calling this
     * before setUp throws NullPointerException.
     */
    public final void setDropdownShowing(boolean z) {
        if (this.dropdownShowing != z) {
            this.dropdownShowing = z;
            this.fadeInAnimator.cancel();
            this.fadeOutAnimator.start();
        }
    }
}
