/*
 * Builds list rows that show, for each transaction, what share of its channel's total it holds.
 * setItems stores the Vector and sums each transaction's endTime into one of eleven per-channel
 * counters. getView then looks up the counter for the row's channel and shows the percentage with
 * the raw fraction. Callers must set activity and call setItems before the list asks for rows,
 * because getCount and getView read items and the totals directly.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.BaseActivity;

import java.util.Vector;

import app.model.ServiceType;
import app.model.Transaction;

import app.cell.TwoLineCell;

public final class DeliveryStatisticsAdapter extends BaseAdapter {

	public	Vector	items;

	public	BaseActivity	activity;

	/**
	 * Per-channel sums of Transaction.endTime. setItems rebuilds them, and getView reads them as
	 * the denominators of its percentages.
	 */
	public int totalSms, totalEmail, totalVoice, totalIm, totalPin, totalText, totalExpressMessenger, totalExpressVoice, totalMobileVoice, totalMobileMessenger, totalEmpty;

	/**
	 * A null Vector throws here, since items.size() is read in the loop.
	 */
	public void setItems(Vector items) {
		this.items = items;

		// The counters are zeroed first so that a second call does not add onto the totals of the
		// previous list.
		totalEmpty = 0;
		totalMobileMessenger = 0;
		totalMobileVoice = 0;
		totalExpressVoice = 0;
		totalExpressMessenger = 0;
		totalText = 0;
		totalPin = 0;
		totalIm = 0;
		totalVoice = 0;
		totalEmail = 0;
		totalSms = 0;

		// A transaction whose channel matches none of the eleven constants adds to no counter. A
		// null channel throws a NullPointerException from equals.
		for (int i=0; i<items.size(); ++i) {
			Transaction t = (Transaction) items.get(i);
			if (t.channel.equals(ServiceType.EMAIL))
				totalEmail += t.endTime;
			else if (t.channel.equals(ServiceType.IM))
				totalIm += t.endTime;
			else if (t.channel.equals(ServiceType.PIN))
				totalPin += t.endTime;
			else if (t.channel.equals(ServiceType.SMS))
				totalSms += t.endTime;
			else if (t.channel.equals(ServiceType.TEXT))
				totalText += t.endTime;
			else if (t.channel.equals(ServiceType.VOICE))
				totalVoice += t.endTime;
			else if (t.channel.equals(ServiceType.EXPRESS_MESSENGER))
				totalExpressMessenger += t.endTime;
			else if (t.channel.equals(ServiceType.EXPRESS_VOICE))
				totalExpressVoice += t.endTime;
			else if (t.channel.equals(ServiceType.MOBILE_VOICE))
				totalMobileVoice += t.endTime;
			else if (t.channel.equals(ServiceType.MOBILE_MESSENGER))
				totalMobileMessenger += t.endTime;
			else if (t.channel.equals(ServiceType.EMPTY))
				totalEmpty += t.endTime;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the transaction's startTime, so two rows with the same startTime share an
		// id.
		return ((Transaction) items.get(position)).startTime;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		final Transaction currentItem = (Transaction) items.get(position);

		// The cast assumes the list only hands back cells that this adapter created.
		TwoLineCell cell = (TwoLineCell) convertView;

		if (cell == null) {
			cell = new TwoLineCell(activity);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated into the cell itself as root, so the findViewById calls below
			// search that inflated content.
			if (li != null) li.inflate(R.layout.delivery_statistics_cell, cell);
			cell.titleView = (TextView) cell.findViewById(R.id.status_description_label);
			cell.subtitleView = (TextView) cell.findViewById(R.id.statistic_label);
		}

		Transaction i = (Transaction) items.get(position);

		int totalChannelConnections = 0;
		float dbl;
		int res;
		String str;

		// Picks the total for this row's channel. An unmatched channel leaves it at 0.
		if (i.channel.equals(ServiceType.EMAIL))
			totalChannelConnections = totalEmail;
		else if (i.channel.equals(ServiceType.IM))
			totalChannelConnections = totalIm;
		else if (i.channel.equals(ServiceType.PIN))
			totalChannelConnections = totalPin;
		else if (i.channel.equals(ServiceType.SMS))
			totalChannelConnections = totalSms;
		else if (i.channel.equals(ServiceType.TEXT))
			totalChannelConnections = totalText;
		else if (i.channel.equals(ServiceType.VOICE))
			totalChannelConnections = totalVoice;
		else if (i.channel.equals(ServiceType.EXPRESS_MESSENGER))
			totalChannelConnections = totalExpressMessenger;
		else if (i.channel.equals(ServiceType.EXPRESS_VOICE))
			totalChannelConnections = totalExpressVoice;
		else if (i.channel.equals(ServiceType.MOBILE_VOICE))
			totalChannelConnections = totalMobileVoice;
		else if (i.channel.equals(ServiceType.MOBILE_MESSENGER))
			totalChannelConnections = totalMobileMessenger;
		else if (i.channel.equals(ServiceType.EMPTY))
			totalChannelConnections = totalEmpty;

		// Float division keeps the fraction. For example, endTime 2 of a total of 3 gives 66.66…,
		// which the int cast below truncates to 66.
		dbl = (float) i.endTime / totalChannelConnections * 100f;
		res = (int) dbl;

		StringBuilder sb = new StringBuilder();

		// Produces text such as "66% (2/3)".
		sb.append(res).append("% (").append(i.endTime).append("/").append(totalChannelConnections).append(")");

		cell.subtitleView.setText(sb.toString());

		// The cast requires request.owner, the status description, to hold a String.
		str = (String) currentItem.request.owner;

		cell.titleView.setText(str);

		return cell;
	}

}
