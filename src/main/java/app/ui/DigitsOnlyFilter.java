package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

public final class DigitsOnlyFilter implements InputFilter {

    public DigitsOnlyFilter() {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        String s = "";
        // Scans source from start to end and keeps only digits. "a1b2" becomes "12".
        // An empty result drops the input. Character.isDigit also accepts non-ASCII digits.
        for (int i = start; i < end; i++) {
            if (Character.isDigit(source.charAt(i)))
                s += source.charAt(i);
        }
        return s;
    }
}
