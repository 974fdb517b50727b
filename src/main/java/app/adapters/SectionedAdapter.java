/*
 * Flattens a map of per-section adapters into one list. Each section is a header row followed by
 * its own rows, with an optional loading footer at the end. Each method walks the sections in
 * insertion order and subtracts each section's size (rows plus one header) from the position until
 * the position falls inside a section. Header views come from headerAdapter when sortOrder is
 * "LastModified" and from messageHolder otherwise. addSection fills whichever of the two matches,
 * so that header index n lines up with the n-th key in sections.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmerex.mobile.R;

import app.sync.MixedListAdapter;
import app.ui.ItemListAdapter;

import java.util.LinkedHashMap;

import app.data.Account;

import app.cell.LoadingCell;
import app.cell.MessageCell;
import app.cell.PriorityHeaderCell;

public final class SectionedAdapter extends BaseAdapter {

	private static final String SORT_TYPE_LAST_MODIFIED = "LastModified";

	public final ArrayAdapter<String> headerAdapter;

	public final MixedListAdapter messageHolder;

	/**
	 * The LinkedHashMap's insertion order is the display order. Header lookups by section number
	 * depend on it.
	 */
	public final LinkedHashMap<Object, ItemListAdapter> sections = new LinkedHashMap<>();

	public final String sortOrder;

	public final Context context;

	public boolean showFooter = false;

	/**
	 * In LastModified mode the object must be a String, and in any other mode an Account. The
	 * wrong type throws a ClassCastException. Account sections are keyed by login.
	 */
	public void addSection(Object object, ItemListAdapter adapter) {
		if (sortOrder.equals(SORT_TYPE_LAST_MODIFIED)) {
			final String item = (String) object;
			headerAdapter.add(item);
			sections.put(item, adapter);
		} else {
			final Account item = (Account) object;
			((java.util.Vector) messageHolder.data).add(item);
			sections.put(item.login, adapter);
		}
	}

	@Override
	public int getCount() {
		// For example, sections with 2 and 3 rows give 3 + 4 = 7 positions, or 8 with the footer.
		int res = 0;
		for (ItemListAdapter adapter : sections.values())
			res += adapter.getCount() + 1;
		return res + (showFooter ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		if (showFooter && position == getCount() - 1)
			return null;

		// Position 0 within a section returns its key, either the header string or the login.
		for (Object section : this.sections.keySet()) {
			ItemListAdapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);

			position -= size;
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is reserved for headers. Each section then takes a block of types as wide as its
		// own adapter's count.
		int total = 1;
		for (ItemListAdapter adapter : sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, if the first section's adapter has 2 view types, its rows map to types 1
		// and 2, and the next section's rows start at type 3.
		int type = 1;
		for (Object section : this.sections.keySet()) {
			ItemListAdapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return 0;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// The footer and any position past the sections fall through to -1, the type value that
		// AdapterView treats as not recycled.
		return -1;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers (type 0) cannot be clicked. The footer's -1 counts as enabled.
		return (getItemViewType(position) != 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (showFooter && position == getCount() - 1) {
			return new LoadingCell(context);
		} else {
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				ItemListAdapter adapter = sections.get(section);

				int size = adapter.getCount() + 1;
				if (position == 0) {
					if (sortOrder.equals(SORT_TYPE_LAST_MODIFIED)) {
						// convertView is passed on only when it is of the class that the target
						// adapter builds, so a row view is never rebound as a header.
						return headerAdapter.getView(sectionnum, convertView instanceof TextView ? convertView : null, parent);
					}

					return messageHolder.getView(sectionnum, convertView instanceof PriorityHeaderCell ? convertView : null, parent);
				}

				if (position < size)
					return adapter.getView(position - 1, convertView instanceof MessageCell ? convertView : null, parent);

				position -= size;
				sectionnum++;
			}
		}

		return null;
	}

	public SectionedAdapter(Context context, String sortType) {
		super();
		headerAdapter = new ArrayAdapter<>(context, R.layout.list_header);
		messageHolder = new MixedListAdapter(this);
		sortOrder = sortType;
		this.context = context;
	}
}
