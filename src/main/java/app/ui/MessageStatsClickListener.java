/*
 * Click handler that opens a screen for the owner view's message: mode 0 opens message info and
 * any other mode opens delivery statistics.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.obmerex.mobile.activities.DeliveryStatisticsActivity;
import com.obmerex.mobile.activities.MessageDetailsActivity;
import com.obmerex.mobile.activities.MessageInfoActivity;

public final class MessageStatsClickListener implements View.OnClickListener
{
	public final MessageStatisticsView owner;
	public final int mode;

	public MessageStatsClickListener(MessageStatisticsView owner, int mode)
	{
		this.mode = mode;
		this.owner = owner;
	}

	/**
	 * owner.activity is read when the click arrives, so it must be set by then.
	 */
	public final void onClick(View view)
	{
		MessageDetailsActivity activity;

		switch (mode)
		{
			case 0:
				activity = owner.activity;
				// This screen takes the id under the key MessageID, not under MESSAGE_ID as the
				// statistics screen does.
				activity.startActivity(new Intent(activity, MessageInfoActivity.class).putExtra("MessageID", activity.messageId));
				break;
				
			default:
				activity = owner.activity;
				activity.startActivity(new Intent(activity, DeliveryStatisticsActivity.class).putExtra("MESSAGE_ID",
						activity.messageId));
				break;
		}
	}
}
