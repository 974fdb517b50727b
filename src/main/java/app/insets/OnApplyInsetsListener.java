package app.insets;

import android.view.View;

/**
 * Applies window insets to a view and returns what is left.
 */
public interface OnApplyInsetsListener {

    WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets);
}
