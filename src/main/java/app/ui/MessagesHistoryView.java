/*
 * Drives the message history screen. It groups messages under relative-date section titles, opens
 * a message's details on a tap, and starts a new message or the scenarios screen from two buttons.
 * When the footer row is tapped or selected, it asks the host activity for the next page. Paging
 * reads history.paging.pageNumber, so history must be loaded before the adapter shows its footer.
 * Both buttons do nothing while the activity is loading.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.MessageDetailsActivity;
import com.obmerex.mobile.activities.MessagesHistoryActivity;
import com.obmerex.mobile.activities.ScenariosActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.adapters.SimpleSectionedAdapter;
import app.model.Message;
import app.model.PagedResult;
import app.model.SimpleMessage;
import app.state.AppState;
import app.sync.DialogActionListener;
import app.sync.DialogDismissListener;

public final class MessagesHistoryView extends BaseDialogView implements AdapterView.OnItemClickListener,
		View.OnClickListener, AdapterView.OnItemSelectedListener
{
	public MessagesHistoryActivity activity;
	public ListView messagesList;
	public Button sendButton;

	public LinearLayout footer;
	public SimpleSectionedAdapter adapter;

	public boolean allLoaded;
	public boolean loadingMore;

	public PagedResult history;

	public MessagesHistoryView(Context context)
	{
		super(context);
	}

	@Override
	public final void showMessage(String message)
	{
		// Shows a plain alert whose single Ok button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(message);
		builder.setPositiveButton("Ok", null);

		builder.show();
	}

	/**
	 * Compares calendar fields of now and the message's contact timestamp in the default time
	 * zone, not the elapsed time. Any difference in month or year gives Older, even for one day: a
	 * message from the last day of a month, seen the next morning, falls under Older.
	 */
	public final String getSectionTitle(SimpleMessage message)
	{
		long time;
		String str;
		Calendar calendar1;
		Calendar calendar2;
		Calendar calendar3 = Calendar.getInstance();
		time = calendar3.getTime().getTime();
		str = calendar3.getTimeZone().getID();
		calendar2 = Calendar.getInstance(TimeZone.getDefault());
		calendar2.setTime(new Date(time));
		calendar1 = Calendar.getInstance(TimeZone.getDefault());
		calendar1.setTime(new Date(message.contact.timestamp));
		int year = (calendar2.get(Calendar.YEAR) - calendar1.get(Calendar.YEAR));
		int month = (calendar2.get(Calendar.MONTH) - calendar1.get(Calendar.MONTH));
		int week = (calendar2.get(Calendar.WEEK_OF_YEAR) - calendar1.get(Calendar.WEEK_OF_YEAR));
		int dayOfWeek = (calendar2.get(Calendar.DAY_OF_WEEK) - calendar1.get(Calendar.DAY_OF_WEEK));
		// Within the same month and year, a message two or more weeks of the year back gives This
		// Month and one week back gives Last Week. Within the same week, a day-of-week gap of 2 or
		// more gives This Week, 1 gives Yesterday and 0 gives Today.
		if ((Math.abs(month) > 0) || (Math.abs(year) > 0))
		{
			// OLDER
			return context.getResources().getString(R.string.older);
		}
		else if ((year == 0) && (month == 0) && (Math.abs(week) > 1))
		{
			// THIS MONTH
			return context.getResources().getString(R.string.this_month);
		}
		else if ((year == 0) && (month == 0) && (Math.abs(week) == 1))
		{
			// LAST WEEK
			return context.getResources().getString(R.string.last_week);
		}
		else if ((year == 0) && (month == 0) && (week == 0) && (Math.abs(dayOfWeek) > 1))
		{
			// THIS WEEK
			return context.getResources().getString(R.string.this_week);
		}
		else if ((year == 0) && (month == 0) && (week == 0) && (Math.abs(dayOfWeek) == 1))
		{
			// YESTERDAY
			return context.getResources().getString(R.string.yesterday);
		}
		else if ((year == 0) && (month == 0) && (week == 0) && (dayOfWeek == 0))
		{
			// TODAY
			return context.getResources().getString(R.string.today);
		}

		return "";
	}

	public final void showConfirmation(Object message)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// message must be a String. OK hands this view to a DialogActionListener and Cancel goes
		// to a DialogDismissListener.
		dialog.setMessage((String) message);
		dialog.setPositiveButton("OK", new DialogActionListener(this, 5));
		dialog.setNegativeButton("Cancel", new DialogDismissListener(6));
		dialog.show();
	}

	public final void onClick(View view)
	{
		if (view.getId() == R.id.send_button)
		{
			if (!activity.loading)
			{
				// ---------- START SELECT GROUPS ACTIVITY

				String messageId = AppState.newId();

				// A new id is requested on each tap and passed to group selection as MESSAGE_ID.
				activity.startActivity(new Intent(activity, SelectGroupsActivity.class).putExtra("MESSAGE_ID", messageId));

				// ---------- END SELECT GROUPS ACTIVITY
			}
		}

		if (view.getId() == R.id.scenario_button)
		{
			if (!activity.loading)
			{
				activity.startActivity(new Intent(activity, ScenariosActivity.class));
			}
		}
	}

	public final void onItemClick(AdapterView adapterView, View view, int position, long id)
	{
		// The footer is the last adapter row only when showFooter is set. Tapping it requests the
		// page after history's current pageNumber, so page 2 follows page 1.
		if (adapter.showFooter && position == adapter.getCount() - 1)
		{
			activity.loadMessages(history.paging.pageNumber + 1, false);
		}
		else
		{
			Context activity = this.activity;

			// Any other row is taken to hold a SimpleMessage, whose id opens the details screen.
			Message item = (SimpleMessage) adapterView.getAdapter().getItem(position);
			String messageId = item.id;

			activity.startActivity(new Intent(activity, MessageDetailsActivity.class).putExtra("MESSAGE_ID", messageId));
		}
	}

	public final void onItemSelected(AdapterView adapterView, View view, int position, long id)
	{
		// Selecting the footer row loads the next page just as tapping it does.
		if (adapter.showFooter && (position == adapter.getCount() - 1))
		{
			activity.loadMessages(history.paging.pageNumber + 1, false);
		}
	}

	public final void onNothingSelected(AdapterView adapterView)
	{
	}

}
