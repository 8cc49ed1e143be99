// Replacement for FancyCoverFlow (not served here): a horizontally scrolling Gallery that shows its adapter's items.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Selection, spacing (negative values overlap neighbours), item clicks and selection events are
 * the Gallery's. FancyCoverFlow.LayoutParams is the inherited Gallery.LayoutParams.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    /**
     * Unlike the library's class, which tilts, scales and fades unselected items, this stub draws
     * them as a plain Gallery does.
     */
    public FancyCoverFlow(Context context) {
        super(context);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
