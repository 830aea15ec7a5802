/*
 * Shows a content view in a Dialog attached to another view's window, sliding it up on show and
 * down on dismiss. The constructor creates the dialog at once. Gravity, width and height set
 * afterwards are only stored, and they reach the window when show calls applyWindowParams. After
 * the dismiss animation ends the dialog reference is cleared, so show does nothing until
 * createDialog runs again.
 */
package com.prideria.keyboard.update;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A dialog which applies slide up animation when is shown, and slide down
 * when is dismissed
 */
public class SlidingDialog {
    private int x, y, width, height;
    private int windowFeature;
    private Dialog dialog;
    private View anchorView;
    private boolean focusable;
    private int gravity;
    private int verticalMargin;
    private int horizontalMargin;
    private View contentView;

    /**
     * The height argument comes before width. windowFeature starts at -1, which makes createDialog
     * request a window without a title.
     */
    public SlidingDialog(View attachTo, int x, int y, int height, int width, View contentView) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        anchorView = attachTo;
        this.contentView = contentView;
        windowFeature = -1;
        createDialog(anchorView, this.contentView);
    }

    /**
     * Creates the sliding animation based whether is sliding out or in
     *
     * @param dismissing {@code true} to slide down out of place, {@code false} to slide up into place
     * @return the created animation
     */
    private TranslateAnimation createSlideAnimation(boolean dismissing) {
        // X stays put while Y moves by whole multiples of the content's own height. When showing,
        // a 400 px tall view starts 400 px below its place and ends at 0; dismissing runs the
        // reverse. Each slide lasts 300 ms.
        TranslateAnimation slideAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, dismissing ? 0.0f : 1.0f,
                Animation.RELATIVE_TO_SELF, dismissing ? 1.0f : 0.0f
        );
        slideAnimation.setDuration(300);
        return slideAnimation;
    }

    public void dismiss() {
        // Ensure that we only dismiss a dialog in a valid state
        if (contentView == null && dialog != null) return;

        // The dialog itself stays until the slide ends, so the content view remains visible while
        // it moves out.
        TranslateAnimation dismissAnimation = createSlideAnimation(true);
        dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the reference makes later show calls return early.
                if (dialog != null) dialog.dismiss();
                dialog = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        contentView.startAnimation(dismissAnimation);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void createDialog(final View anchor, final View contentView) {
        final Context context = anchor.getContext();
        dialog = new Dialog(context);
        if (windowFeature == -1) dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(this.contentView);
    }

    /**
     * Apply the position, size and flags to the dialog's window
     */
    public void applyWindowParams() {
        if (anchorView == null) return;
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowsParams = window.getAttributes();
        // The anchor's window token makes this an attached dialog of the anchor's window, so the
        // anchor must already be attached to a window when this runs.
        windowsParams.token = anchorView.getWindowToken();
        windowsParams.gravity = gravity;
        // When not focusable, the flags are replaced by FLAG_NOT_TOUCH_MODAL alone, so touches
        // outside the dialog reach the windows behind it.
        if (!focusable) {
            windowsParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        windowsParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        windowsParams.verticalMargin = verticalMargin;
        windowsParams.horizontalMargin = horizontalMargin;
        windowsParams.height = height;
        windowsParams.x = x;
        windowsParams.y = y;
        windowsParams.width = width;
        window.setAttributes(windowsParams);
        // Added after setAttributes, so the flag assignment above does not wipe it.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Show applying a sliding up animation
     */
    public void show() {
        if (dialog == null) return;
        // Window parameters are applied right before showing, so setters called since construction
        // take effect here.
        applyWindowParams();
        dialog.show();
        contentView.startAnimation(createSlideAnimation(false));
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
