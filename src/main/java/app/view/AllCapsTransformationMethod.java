/*
 * Single-line text transformation that upper-cases the result using the configured locale.
 */
package app.view;

import android.text.method.SingleLineTransformationMethod;
import android.view.View;

import java.util.Locale;

public final class AllCapsTransformationMethod
extends SingleLineTransformationMethod {
    /**
     * Case rules depend on this. For example, a Turkish locale turns "i" into a dotted capital I.
     */
    public Locale locale;

    @Override
    public final CharSequence getTransformation(CharSequence charSequence, View view) {
        // A null result from the single-line step is passed through as null.
        if ((charSequence = super.getTransformation(charSequence, view)) != null) {
            return charSequence.toString().toUpperCase(this.locale);
        }
        return null;
    }
}
