/*
 * Shrinks a view's drawing vertically to nothing over the run.
 */
package animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Folds a view up from its bottom edge as the animation runs (the picked options leave this way). */
public class CollapseAnimation extends Animation {

    public final View view;

    public CollapseAnimation(View view) {
        this.view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The pivot is the top-left corner, so the bottom edge rises: at 0.25 three-quarters of
        // the height shows, at 1 none.
        t.getMatrix().setScale(1f, 1f - interpolatedTime, 0f, 0f);
    }
}
