package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.obmerex.mobile.R;

/**
 * Base layout that can show alerts and a progress dialog.
 */
        
public abstract class BaseDialogView extends LinearLayout {
    
    
    
    /**
     * The context this view was created with.
     */
    public Context context;
    
    /**
     * Progress panel that is visible when an asynchronous task is ongoing.
     */
    public ProgressDialog progressDialog;
    
  
    /**
     * Creates the view for the given context
     * @param ctx the host context
     */
    public BaseDialogView(Context ctx) {
        super(ctx);
        context = ctx;
    }
    

    /**
     * Launches a progress dialog 
     * @param text the indicator message
     */
    public final void showProgress(CharSequence text) {
        // Each call replaces the stored dialog, so call dismissProgress before showing another
        // one. Otherwise the earlier dialog can no longer be reached.
        progressDialog = new ProgressDialog(context);
        // It cannot be cancelled, so the spinner stays until dismissProgress runs.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(text);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
    

    /**
     * Hide the progress dialog that appears when an action is processing.
     */
    public final void dismissProgress() {
        Dialog progressDialog = this.progressDialog;
        // Does nothing if showProgress never ran or the dialog is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
  
        
    /**
     * a variant platform pop-widget with just an ok button.
     * @param message the content for the widget
     */
    public void showMessage(String message) {

        // context must be able to host a window, such as an Activity, for the dialog to show.
        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_title));
        builder.setMessage(message);
        // With a null listener, Ok only closes the dialog.
        builder.setPositiveButton("Ok",null);
        builder.show();
    }

    
    
  
    /**
     * Shows a message whose ok button runs the given listener.
     * @param message the displayed pop-up text
     * @param confirmCallback the action listener for managing the next cycle
     */
    public final void showConfirm(String message,
            DialogInterface.OnClickListener confirmCallback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(context.getString(R.string.app_title));
        // confirmCallback runs when Ok is pressed, and the alert closes after the click.
        builder.setPositiveButton("Ok",
                confirmCallback);
        builder.show();
    }
    
  
}
