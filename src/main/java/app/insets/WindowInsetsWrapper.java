package app.insets;

import android.view.WindowInsets;

import java.util.Objects;

/**
 * Wraps WindowInsets; two wrappers are equal when they wrap equal insets. The insets are held under
 * both names its readers use.
 */
public final class WindowInsetsWrapper {

    public final WindowInsets insets;
    public final WindowInsets windowInsets;

    public WindowInsetsWrapper(WindowInsets insets) {
        this.insets = insets;
        this.windowInsets = insets;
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
