package app.insets;

import android.view.WindowInsets;

import java.util.Objects;

/**
 * Wraps WindowInsets; two wrappers are equal when they wrap equal insets.
 */
public final class WindowInsetsWrapper {

    public final WindowInsets insets;

    public WindowInsetsWrapper(WindowInsets insets) {
        this.insets = insets;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WindowInsetsWrapper && Objects.equals(insets, ((WindowInsetsWrapper) o).insets);
    }

    @Override
    public int hashCode() {
        return insets == null ? 0 : insets.hashCode();
    }
}
