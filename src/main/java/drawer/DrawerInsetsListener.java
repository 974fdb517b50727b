/*
 * Stores the latest window insets on the DrawerLayout it is attached to and enables status-bar
 * background drawing when the top inset is positive. It then returns the insets with the system
 * window part consumed. The view must be a DrawerLayout, or the cast fails.
 */
package drawer;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        DrawerLayout drawerLayout = (DrawerLayout) view;
        int systemWindowInsetTop = windowInsets.getSystemWindowInsetTop();
        boolean hasTopInset = systemWindowInsetTop > 0;
        drawerLayout.lastInsets = windowInsets;
        drawerLayout.drawStatusBarBackground = hasTopInset;
        // Drawing stays enabled without a top inset as long as the layout has a background.
        drawerLayout.setWillNotDraw(!hasTopInset && drawerLayout.getBackground() == null);
        drawerLayout.requestLayout();
        return windowInsets.consumeSystemWindowInsets();
    }
}
