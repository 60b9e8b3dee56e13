/*
 * Replacement for the outside ActivityAnimator library (not served): plays a horizontal flip
 * between the activity that starts another and the one it starts. Its two animations are in
 * stubs/res/anim, and aapt makes this package's R from them.
 */
package animation;

import android.app.Activity;

public class ActivityAnimator {

    public void flipHorizontalAnimation(Activity a) {
        a.overridePendingTransition(R.anim.flip_horizontal_in, R.anim.flip_horizontal_out);
    }
}
