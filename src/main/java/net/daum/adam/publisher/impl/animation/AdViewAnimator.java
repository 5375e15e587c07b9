/*
 * Builds the pair of animations an AdView plays when its content changes, chosen by AnimationType:
 * a hide animation for the outgoing content and a show animation for the incoming content. Both
 * last 500 ms. The hide accelerates and carries the listener; the show decelerates.
 */
package net.daum.adam.publisher.impl.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import net.daum.adam.publisher.AdView;

public final class AdViewAnimator {

    private final AdView adView;
    private Animation.AnimationListener animationListener;

    public AdViewAnimator(AdView adView, Animation.AnimationListener animationListener) {
        this.adView = adView;
        this.animationListener = animationListener;
    }

    public final void applyAnimation(AdView.AnimationType animationType) {
        Animation hide = null;
        Animation show = null;

        // Flips pivot on the view's centre, e.g. (160, 25) for a 320x50 view. Hide turns from 0 to
        // 90 degrees and ends edge-on; show turns from 270 to 360 and starts edge-on, so the two
        // halves join into one turn.
        if (animationType == AdView.AnimationType.FLIP_HORIZONTAL) {
            hide = new FlipAnimation(0.0F, 90F, adView.getWidth() / 2.0F,
                    adView.getHeight() / 2.0F);
            show = new FlipAnimation(270F, 360F, adView.getWidth() / 2.0F,
                    adView.getHeight() / 2.0F);
        } else if (animationType == AdView.AnimationType.FLIP_VERTICAL) {
            // true makes FlipAnimation rotate about the Y axis instead of the X axis.
            hide = new FlipAnimation(0.0F, 90F, adView.getWidth() / 2.0F,
                    adView.getHeight() / 2.0F, true);
            show = new FlipAnimation(270F, 360F, adView.getWidth() / 2.0F,
                    adView.getHeight() / 2.0F, true);
        } else if (animationType == AdView.AnimationType.SLIDE) {
            hide = AnimationUtils.loadAnimation(adView.getContext(), android.R.anim.slide_out_right);
            show = AnimationUtils.loadAnimation(adView.getContext(), android.R.anim.slide_in_left);
        } else if (animationType == AdView.AnimationType.FADE) {
            hide = AnimationUtils.loadAnimation(adView.getContext(), android.R.anim.fade_out);
            show = AnimationUtils.loadAnimation(adView.getContext(), android.R.anim.fade_in);
        }

        if (animationType != AdView.AnimationType.NONE) {
            // Only the hide animation reports to the listener, so its callbacks mark the start and
            // end of the hide.
            hide.setAnimationListener(animationListener);
            hide.setDuration(500L);
            hide.setFillAfter(false);
            hide.setInterpolator(new AccelerateInterpolator());
            show.setDuration(500L);
            show.setFillAfter(false);
            show.setInterpolator(new DecelerateInterpolator());
        }

        // For NONE, both are passed as null.
        adView.setAnimationHide(hide);
        adView.setAnimationShow(show);
    }
}
