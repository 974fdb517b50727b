package com.obmerex.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Base of the login-area tests: opens mail choosers and leaves screens.
 */
public abstract class LoginTestBase extends ServerTestBase {

    /** The mail intent inside the chooser the app started. */
    protected static Intent mail(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Leaves a screen as Android does on Back: the activity finishes and its window goes, which
     * the window tells its views (Robolectric never shows or hides the window itself).
     */
    protected static void leave(Activity screen) {
        screen.onBackPressed();
        screen.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
    }
}
