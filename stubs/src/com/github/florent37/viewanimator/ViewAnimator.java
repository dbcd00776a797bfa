// Stand-in for florent37's ViewAnimator: animate(view).alpha(..).duration(..).start() runs an alpha animation.
package com.github.florent37.viewanimator;

import android.animation.ObjectAnimator;
import android.view.View;

public class ViewAnimator {
    private final View mView;
    private float[] mAlpha;
    private long mDuration = 300;

    private ViewAnimator(View view) {
        mView = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator alpha(float... values) {
        mAlpha = values;
        return this;
    }

    public ViewAnimator duration(long duration) {
        mDuration = duration;
        return this;
    }

    /**
     * Runs only an alpha animation, unlike the library, which animates many properties.
     */
    public ViewAnimator start() {
        if (mAlpha != null) ObjectAnimator.ofFloat(mView, View.ALPHA, mAlpha).setDuration(mDuration).start();
        return this;
    }
}
