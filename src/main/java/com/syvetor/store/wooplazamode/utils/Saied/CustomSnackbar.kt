/*
 * Builds a right-to-left Snackbar that shows the generic error string when the given text is null.
 */
package com.syvetor.store.wooplazamode.utils.Saied

import android.support.design.widget.Snackbar
import android.support.v4.view.ViewCompat
import android.view.View
import com.syvetor.store.wooplazamode.R

object CustomSnackbar {
    fun make(view: View, text: String?, duration: Int): Snackbar =
        Snackbar.make(view, text ?: view.context.getString(R.string.error), duration).also {
            ViewCompat.setLayoutDirection(it.view, ViewCompat.LAYOUT_DIRECTION_RTL)
        }
}
