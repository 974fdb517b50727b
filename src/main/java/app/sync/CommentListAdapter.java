/*
 * Feeds a list view from a list owned by the activity: IMSCommentsActivity.comments when mode is
 * 0, and IMSGWBActivity.entries for any other mode. The activity passed in must match the mode, or
 * the casts throw ClassCastException. Every method reads the activity's list again on each call,
 * and the adapter keeps no copy of it. When hasFooter is true, one extra row is counted past the
 * end of the list. That row has view type 1, its item is null, and it is drawn as a LoadingCell.
 */
package app.sync;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.IMSCommentsActivity;
import com.obmerex.mobile.activities.IMSGWBActivity;

import java.text.DateFormat;
import java.util.Date;

import app.cell.LoadingCell;
import app.data.AccountInfo;

public final class CommentListAdapter extends BaseAdapter {
    public final BaseActivity activity;
    /**
     * getCount, getComment and getItemViewType read this on every call, so changing it changes the
     * row count at once. The adapter itself never sets it.
     */
    public boolean hasFooter = false;
    public final int mode;

    public CommentListAdapter(final BaseActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // The last row is a loading footer when hasFooter is set
    public final AccountInfo getComment(final int position) {
        // Footer check, traced: with 3 comments and hasFooter set, getCount is 4, so position 3
        // passes 3 >= 3 and yields null, while positions 0 to 2 index the list. With hasFooter
        // false the && fails and every position goes to the list.
        switch (this.mode) {
            case 0:
                return position >= this.getCount() - 1 && this.hasFooter ? null
                        : (AccountInfo) ((IMSCommentsActivity) this.activity).comments.get(position);
            default:
                return position >= this.getCount() - 1 && this.hasFooter ? null
                        : (AccountInfo) ((IMSGWBActivity) this.activity).entries.get(position);
        }
    }

    @Override
    public final int getCount() {
        switch (this.mode) {
            case 0:
                return ((IMSCommentsActivity) this.activity).comments.size() + (this.hasFooter ? 1 : 0);
            default:
                return ((IMSGWBActivity) this.activity).entries.size() + (this.hasFooter ? 1 : 0);
        }
    }

    @Override
    public final Object getItem(final int position) {
        switch (this.mode) {
            case 0:
                // Both branches return what getComment returns, so the footer row's item is null.
                return this.getComment(position);
            default:
                return this.getComment(position);
        }
    }

    @Override
    public final long getItemId(final int position) {
        // Every row, the footer included, reports id 0.
        switch (this.mode) {
            case 0:
                return 0L;
            default:
                return 0L;
        }
    }

    @Override
    public final int getItemViewType(final int position) {
        switch (this.mode) {
            case 0:
                // Type 0 is a data row and type 1 is the footer. The test mirrors getComment, so a
                // row is type 1 exactly when getComment takes its null branch.
                return position < this.getCount() - 1 || !this.hasFooter ? 0 : 1;
            default:
                return position < this.getCount() - 1 || !this.hasFooter ? 0 : 1;
        }
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        switch (this.mode) {
            case 0: {
                int viewType = this.getItemViewType(position);
                IMSCommentsActivity commentsActivity = (IMSCommentsActivity) this.activity;
                View ret;
                // A data row shows path in text and url in title. The timestamp view gets the
                // short time, a space, then the short date, both from data.timestamp read by Date
                // as milliseconds since the epoch, in the default locale and time zone.
                if (viewType == 0) {
                    // The cast expects a recycled view that is a LinearLayout. Because
                    // getViewTypeCount reports two types, the list does not hand a recycled footer
                    // LoadingCell back for a data row.
                    ret = (LinearLayout) convertView;
                    if (ret == null) {
                        // With a null parent, the inflater does not apply the layout parameters of
                        // the layout's root.
                        ret = commentsActivity.getLayoutInflater().inflate(R.layout.ims_gwb_cell, null);
                    }

                    ((TextView) ret.findViewById(R.id.text)).setText(this.getComment(position).path);
                    ((TextView) ret.findViewById(R.id.title)).setText(this.getComment(position).url);
                    ((TextView) ret.findViewById(R.id.timestamp))
                            .setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(this.getComment(position).data.timestamp)) + " "
                            + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(this.getComment(position).data.timestamp)));
                } else {
                    // The footer cell is built anew on each call, and convertView is not reused
                    // for it.
                    ret = new LoadingCell(commentsActivity.context);
                }

                return ret;
            }
            default: {
                // Same steps as mode 0, but over IMSGWBActivity.entries, its inflater and its
                // context.
                int viewType = this.getItemViewType(position);
                IMSGWBActivity gwbActivity = (IMSGWBActivity) this.activity;
                View ret;
                if (viewType == 0) {
                    ret = (LinearLayout) convertView;
                    if (ret == null) {
                        ret = gwbActivity.getLayoutInflater().inflate(R.layout.ims_gwb_cell, null);
                    }

                    ((TextView) ret.findViewById(R.id.text)).setText(this.getComment(position).path);
                    ((TextView) ret.findViewById(R.id.title)).setText(this.getComment(position).url);
                    ((TextView) ret.findViewById(R.id.timestamp))
                            .setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(this.getComment(position).data.timestamp)) + " "
                            + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(this.getComment(position).data.timestamp)));
                } else {
                    ret = new LoadingCell(gwbActivity.context);
                }

                return ret;
            }
        }
    }

    @Override
    public final int getViewTypeCount() {
        // Two view types in every mode: data rows and the loading footer.
        switch (this.mode) {
            case 0:
                return 2;
            default:
                return 2;
        }
    }
}
