/*
 * Answers a feedback dialog by the choice fixed at construction rather than by the button pressed.
 * The yes choice sends feedback e-mail with true, and any other value sends it with false, then
 * the dialog closes.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogChoiceListener implements android.content.DialogInterface.OnClickListener
	{

	@Override
	public final void onClick(DialogInterface dialog, int which)
		{
		  // Only the stored action matters; which is ignored, so one listener gives the same
		  // answer whichever button it is bound to.
		  switch (action)
		    {
              case YES_CHOICE:
                  owner.host.sendFeedbackEmail(true); dialog.dismiss();
		          break;  
              case NO_CHOICE:
		      default:
                  owner.host.sendFeedbackEmail(false); dialog.dismiss();
		          break;  
		    }
		}

	public final int action;
    public final CacheSettingsView owner;
	
    public DialogChoiceListener(CacheSettingsView cacheSettingsView, int action)
        {
            this.action = action;    
            owner = cacheSettingsView;
        }
    
    private static final int YES_CHOICE = 0;
    private static final int NO_CHOICE = 1;
    
	}
