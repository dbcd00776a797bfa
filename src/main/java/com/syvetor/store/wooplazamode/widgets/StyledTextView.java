/*
 * Each constructor runs init after the superclass has applied the XML attributes, so the bold
 * check sees the style set in the layout. The typefaces come from the application object. When the
 * application is not an AppContainer, the view keeps its default typeface.
 */
package com.syvetor.store.wooplazamode.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.syvetor.store.wooplazamode.AppContainer;

/**
 * A TextView in the app's Iran Sans typeface (bold kept) while the language is "fa".
 */
public class StyledTextView extends AppCompatTextView {

    public StyledTextView(Context context) {
        super(context);
        init(context);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!(context.getApplicationContext() instanceof AppContainer)) {
            return;
        }
        AppContainer appContainer = (AppContainer) context.getApplicationContext();
        String lang = appContainer.getDefaultLang();
        // A null language counts as fa, so the custom typeface is used by default.
        if (lang == null || lang.equals("fa")) {
            Typeface current = getTypeface();
            // Only bold is carried over; any other style of the current typeface is replaced by
            // the regular face.
            Typeface typeface = current != null && current.isBold() ? appContainer.getIranSansBoldTypeFace() : appContainer.getIranSansRegularTypeFace();
            // If the application has no typeface loaded, the view keeps its current one.
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
    }
}
