/*
 * Joins several section adapters into one list, with a text header before each section and an
 * optional loading footer. The caller fills sections directly and must add one header string to
 * headerAdapter per section, in the same order. Each method walks the sections, subtracting each
 * section's size until the position lands inside one.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmerex.mobile.R;

import java.util.LinkedHashMap;

import app.cell.LoadingCell;
import app.cell.MessageCell;

public final class SimpleSectionedAdapter extends BaseAdapter {

	public final ArrayAdapter<String> headerAdapter;

	public final LinkedHashMap<Object, Adapter> sections = new LinkedHashMap<>();

	public final Context context;

	public boolean showFooter = false;

	/**
	 * A new LoadingCell replaces this each time the footer row is drawn, so it holds the most
	 * recently returned one.
	 */
	public LoadingCell footerView = null;

	@Override
	public int getViewTypeCount() {
		int total = 1; // views for head-er items
		for (Adapter adapter : sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 marks headers. Each section's row types are shifted past the blocks used by
		// earlier sections. The footer position falls through to -1.
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return 0;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public int getCount() {
		int res = 0;
		for (Adapter adapter : sections.values())
			res += adapter.getCount() + 1;
		return res + (showFooter ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		if (showFooter && position == getCount() - 1)
			return null;

		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// Position 0 within a section returns its map key instead of a row.
			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);

			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (showFooter && position == getCount() - 1) {
			footerView = new LoadingCell(context);
			return footerView;
		} else {
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				if (position == 0)
					return headerAdapter.getView(sectionnum, convertView instanceof TextView ? convertView : null, parent);
				if (position < size)
					return adapter.getView(position - 1, convertView instanceof MessageCell ? convertView : null, parent);

				position -= size;
				sectionnum++;
			}
		}

		return null;
	}

	public SimpleSectionedAdapter(Context context) {
		super();
		headerAdapter = new ArrayAdapter<>(context, R.layout.list_header);
		this.context = context;
	}
}
