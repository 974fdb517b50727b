/*
 * Shows one message's subject and body with a list of statistic rows, and turns a tap on a row
 * into the matching statistics screen. Each launch carries the host activity's messageId under
 * MESSAGE_ID. The attachment screen also gets the attachment list packed into parallel arrays.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.mobile.activities.ContactPointsStatisticsActivity;
import com.obmerex.mobile.activities.GWBStatisticsActivity;
import com.obmerex.mobile.activities.MessageDetailsActivity;

import app.adapters.MessageDetailsAdapter;
import app.cell.MessageCell;
import app.model.Attachment;
import app.model.DetailedMessage;

public final class MessageStatisticsView extends BaseDialogView implements AdapterView.OnItemClickListener
{
	public TextView subjectView;
	public TextView bodyView;

	public ListView statsList;

	public DetailedMessage message;
	public MessageDetailsAdapter adapter;
	/**
	 * This is read on every item click for its messageId and message, so it must be set before the
	 * list can take taps.
	 */
	public MessageDetailsActivity activity;

	public MessageStatisticsView(Context context)
	{
		super(context);
	}

	/**
	 * The clicked cell's type, not its position, picks the screen. Types 1 to 3 open
	 * contact-point statistics with different intent actions, 4 opens the attachment breakdown,
	 * and anything else does nothing.
	 */
	public final void onItemClick(AdapterView adapterView, View view, int position, long id)
	{
		// Every row must be a MessageCell, because any other view type would fail this cast.
		switch (((MessageCell) view).type)
		{
			case 1:
			{
				MessageDetailsActivity activity = this.activity;
				String messageId = activity.messageId;

				activity.startActivity(new Intent(activity, ContactPointsStatisticsActivity.class).setAction(
						"com.obmerex.mobile.intent.action.SHOW_VOICE_CONTACT_POINTS").putExtra("MESSAGE_ID", messageId));
			}
				break;

			case 2:
			{
				MessageDetailsActivity activity = this.activity;
				String messageId = activity.messageId;

				activity.startActivity(new Intent(activity, ContactPointsStatisticsActivity.class).setAction(
						"com.obmerex.mobile.intent.action.SHOW_TEXT_CONTACT_POINTS").putExtra("MESSAGE_ID", messageId));
			}
				break;

			case 3:
			{
				MessageDetailsActivity activity = this.activity;
				String messageId = activity.messageId;

				activity.startActivity(new Intent(activity, ContactPointsStatisticsActivity.class).setAction(
						"com.obmerex.mobile.intent.action.SHOW_ALL_CONTACT_POINTS").putExtra("MESSAGE_ID", messageId));
			}
				break;

			case 4:
			{
				MessageDetailsActivity activity = this.activity;
				String messageId = activity.messageId;
				// The attachments come from the host activity's message, not from this view's
				// message field.
				Attachment[] attachments = activity.message.parts;

				Intent intent = new Intent(activity, GWBStatisticsActivity.class).putExtra("MESSAGE_ID", messageId);

				// A null parts array sends GWB_COUNT 0 and no arrays, so the receiver must handle
				// missing TEXT_ARRAY, INDEX_ARRAY and COUNT_ARRAY extras.
				if (attachments != null)
				{
					intent.putExtra("GWB_COUNT", attachments.length);

					// The three arrays share one index. With two attachments, GWB_COUNT is 2 and
					// position 0 of each array holds the first attachment's name, kind and size.
					String[] names = new String[attachments.length];
					long[] indices = new long[attachments.length];
					long[] counts = new long[attachments.length];

					for (int i = 0; i < attachments.length; ++i)
					{
						names[i] = attachments[i].name;
						// kind is widened to long to fit the long array.
						indices[i] = attachments[i].kind;
						counts[i] = attachments[i].size;
					}

					intent.putExtra("TEXT_ARRAY", names);
					intent.putExtra("INDEX_ARRAY", indices);
					intent.putExtra("COUNT_ARRAY", counts);
				}
				else
				{
					intent.putExtra("GWB_COUNT", 0);
				}

				activity.startActivity(intent);
			}
				break;

			default:
				break;
		}
	}

}
