/*
 * Closes a dialog when a button is pressed, choosing between dismiss and cancel by the kind given
 * at construction.
 */
package app.sync;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.kind) {
            // Any kind outside 0–7 is handled by this default, which falls into case 0 and
            // dismisses.
            default:
            case 0:
                dialog.dismiss();
                break;
            case 1:
                // Kinds 1 and 3 cancel instead of dismissing, so any cancel listener set on the
                // dialog also runs; every other kind only dismisses.
                dialog.cancel();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.cancel();
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                dialog.dismiss();
                break;
            case 7:
                dialog.dismiss();
        }

    }
}
