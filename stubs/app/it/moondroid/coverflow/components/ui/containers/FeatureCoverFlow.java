/*
 * Stand-in for FeatureCoverFlow of the cover flow library (it.moondroid.coverflow), which no
 * package registry serves. It holds only the members Twingo calls; the framework's Gallery does
 * the work of laying out, scrolling, selecting and clicking the covers.
 */
package it.moondroid.coverflow.components.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class FeatureCoverFlow extends Gallery {

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
