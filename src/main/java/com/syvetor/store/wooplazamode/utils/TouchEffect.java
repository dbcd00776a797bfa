/*
 * Works by alpha alone: a press sets it to 0.6, and a release or cancel restores full opacity. It
 * keeps no state, so one instance can serve many views.
 */
package com.syvetor.store.wooplazamode.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed; never consumes the event, so clicks still fire.
 */
public class TouchEffect implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.6f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                // Moves and other actions leave the alpha as it is.
                break;
        }
        return false;
    }
}
