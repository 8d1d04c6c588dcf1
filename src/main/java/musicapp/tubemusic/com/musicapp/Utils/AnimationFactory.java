/*
 * Sets the flipper's in and out animations and then shows the next child, so the incoming view
 * slides in from the left while the outgoing one leaves to the right over half a second.
 */
package musicapp.tubemusic.com.musicapp.Utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Slides a ViewFlipper on to its next child from left to right.
 */
public class AnimationFactory {
    private static final long DURATION = 500;

    public enum FlipDirection {
        LEFT_RIGHT
    }

    public static void flipTransition(ViewFlipper viewFlipper, FlipDirection direction) {
        viewFlipper.setInAnimation(slide(-1f, 0f));
        viewFlipper.setOutAnimation(slide(0f, 1f));
        viewFlipper.showNext();
    }

    private static Animation slide(float fromX, float toX) {
        // Offsets are fractions of the parent's width: -1 starts one width to the left, 1 ends one
        // width to the right, and Y stays 0.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(DURATION);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }
}
