/*
 * One click listener class serves several buttons of an IMSConsoleView, and mode chooses the
 * action on the owner's host activity: 0 opens search, and any other value pops the breadcrumbs to
 * null.
 */
package app.ui;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final IMSConsoleView owner;

    public ClickDispatcher(IMSConsoleView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.owner.host.openSearch();
                return;
            default:
                this.owner.host.popCrumbsTo(null);
                return;
        }
    }
}
