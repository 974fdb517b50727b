// Stands in for AndroidX PagerTabStrip (androidx.viewpager.widget.PagerTabStrip), a clickable
// PagerTitleStrip. The code is our own.
package androidx.viewpager.widget;

import android.content.Context;

public class PagerTabStrip extends PagerTitleStrip {

    public PagerTabStrip(Context context) {
        super(context);
    }
}
