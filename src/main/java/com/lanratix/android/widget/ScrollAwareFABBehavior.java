/*
 * Hides a FloatingActionButton while content under a CoordinatorLayout scrolls down and brings it
 * back when it scrolls up. Vertical nested scrolls are accepted, then each onNestedScroll chooses
 * hide or show from the sign of dyConsumed and the button's visibility. Hiding slides the button
 * below its bottom edge and marks it INVISIBLE when the slide ends; showing makes it VISIBLE and
 * slides it back. The animatingOut flag, set and cleared by the hide listener, stops repeated
 * downward scroll events from restarting a hide already running.
 */
package com.lanratix.android.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    private boolean animatingOut = false;

    /**
     * CoordinatorLayout calls this (Context, AttributeSet) constructor when the behavior is named
     * in a layout attribute.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        if (dyConsumed > 0 && !this.animatingOut && child.getVisibility() == View.VISIBLE) {
            hideFab(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            showFab(child);
        }
    }

    /**
     * Returning true is what makes the CoordinatorLayout deliver the onNestedScroll calls for this
     * scroll.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes, int type) {
        // 2 is the vertical scroll axis
        return axes == 2 ||
                super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    private void showFab(FloatingActionButton fab) {
        fab.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(fab);
            animator.translationY(0);
            animator.setInterpolator(INTERPOLATOR);
            animator.withLayer();
            // The view's animator is shared by show and hide, so clearing the hide listener keeps
            // its onAnimationEnd from setting the button INVISIBLE again when this show finishes.
            animator.setListener(null);
            animator.start();
        }
    }

    private int getBottomMargin(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return lp instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) lp).bottomMargin : 0;
    }

    private void hideFab(final FloatingActionButton fab) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(fab);
            // Moves the button down by its height plus bottom margin, e.g. 56 + 16 = 72 pixels, so
            // it clears the bottom edge; below API 14 neither method animates and hiding leaves
            // the button where it is.
            animator.translationY(fab.getHeight() + getBottomMargin(fab));
            animator.setInterpolator(INTERPOLATOR);
            animator.withLayer();
            animator.setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationCancel(View view) {
                    animatingOut = false;
                }

                @Override
                public void onAnimationEnd(View view) {
                    animatingOut = false;
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationStart(View view) {
                    animatingOut = true;
                }
            });
            animator.start();
        }
    }

}
