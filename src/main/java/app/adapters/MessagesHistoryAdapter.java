/*
 * Shows a message history as three-text rows: text, subject and a sent time. messages and context
 * are public fields that the caller fills after the no-argument constructor. getView reuses a
 * recycled cell when one is passed in, and otherwise inflates a new one. Each row is then filled
 * from the SimpleMessage at that position.
 */
package app.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmerex.mobile.R;

import java.text.DateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Vector;

import app.model.SimpleMessage;

import app.cell.TripleTextCell;

public final class MessagesHistoryAdapter extends BaseAdapter {

	public Vector	messages;

	public Context	context;



	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Observers are not stored, so notifications that BaseAdapter sends through its registered
	 * observers reach none here.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		// A null Vector counts as empty. getItem and getView index it without that check.
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The first row is type 0, the last is type 2 and the rest are type 1. With 4 messages,
		// positions 0 to 3 give 0, 1, 1, 2. A single message gives type 0.
		return (position == 0) ? 0 : ((position == getCount() - 1) ? 2 : 1);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return messages == null || messages.size() == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// The cast assumes the list only recycles cells that this adapter created. A null
		// convertView leads to a new cell below.
		TripleTextCell cell = (TripleTextCell) convertView;

		SimpleMessage msg = (SimpleMessage) messages.get(position);

		if (cell == null) {
			cell = new TripleTextCell(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (li != null)
				li.inflate(R.layout.messages_history_cell, cell);
			cell.firstText = (TextView) cell.findViewById(R.id.msg_subject_label);
			cell.secondText = (TextView) cell.findViewById(R.id.msg_text_label);
			cell.thirdText = (TextView) cell.findViewById(R.id.date_label);
		}

		cell.firstText.setText(msg.text);

		cell.secondText.setText(msg.subject);

		// This uses the same date rules as MessageDetailsAdapter: sentAt when present, otherwise
		// contact.timestamp as epoch milliseconds.
		if (msg.sentAt != null) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("h:mm a M/dd/yy");
			String formattedDate = msg.sentAt.format(formatter);
			cell.thirdText.setText(formattedDate);
		}else {
			String str = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(msg.contact.timestamp)) + ' ' + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(msg.contact.timestamp));
			cell.thirdText.setText(str);
		}

		return cell;
	}

	/**
	 * Leaves messages and context null. context must be set before the first getView that creates
	 * a cell.
	 */
	public MessagesHistoryAdapter() {

	}
}
