/*
 * Marker annotation with no members, retained at runtime so reflection can see it.
 */
package app.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value=RetentionPolicy.RUNTIME)
public @interface RuntimeAnnotation {
}
