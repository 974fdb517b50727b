/*
 * Adapter that shows a Vector of Group objects as rows, each an inflated cell whose name text is
 * the group's coverUrl. The Vector starts empty and is exposed as a public field.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmerex.mobile.R;

import app.data.Group;

import java.util.Vector;

public final class ItemListAdapter extends BaseAdapter {
    public final Context context;
    public final Vector items;

    public ItemListAdapter(Context context) {
        this.context = context;
        this.items = new Vector();
    }

    public final boolean areAllItemsEnabled() {
        return true;
    }

    public final int getCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public final Object getItem(int i) {
        return (Group) this.items.get(i);
    }

    /**
     * Every row reports id 0 and hasStableIds returns false, so list positions rather than ids
     * identify items.
     */
    public final long getItemId(int i) {
        return 0;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        Group group = (Group) this.items.get(i);
        // A recycled row view is reused as it is and only its name text is rewritten; otherwise a
        // new one is inflated with no parent.
        View view2 = view == null ? ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.immessage_cell, (ViewGroup) null) : view;
        ((TextView) view2.findViewById(R.id.name)).setText(group.coverUrl);
        return view2;
    }

    public final boolean hasStableIds() {
        return false;
    }

    public final boolean isEmpty() {
        return this.items.size() == 0;
    }

    public final boolean isEnabled(int i) {
        return true;
    }
}
