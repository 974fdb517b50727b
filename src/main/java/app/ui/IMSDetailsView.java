/*
 * Details view for one group. showItem fills the name, description, priority with its colour
 * swatch, and status; for tasks it also fills the location and a comma-joined tag list. onClick
 * opens the location or tag picker through the host activity for a result, taking the code and
 * members from the host's item rather than this view's item field.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.IMSDetailsActivity;
import com.obmerex.mobile.activities.IMSLocationsActivity;
import com.obmerex.mobile.activities.IMSTagActivity;

import app.data.Group;

public final class IMSDetailsView extends BaseDialogView implements View.OnClickListener {
    public IMSDetailsActivity host;
    public Group item;

    public IMSDetailsView(Context context) {
        super(context);
    }

    public final void showItem(Group group) {
        this.item = group;
        ((TextView) findViewById(R.id.name)).setText(this.item.coverUrl);
        ((TextView) findViewById(R.id.description)).setText(this.item.tag);
        // Without an account, the priority text and colour views are not touched and keep whatever
        // they showed before.
        if (this.item.account != null) {
            ((TextView) findViewById(R.id.priority)).setText(this.item.account.login);
            if (this.item.account.token == null) {
                findViewById(R.id.color_container).setVisibility(View.GONE);
            } else {
                findViewById(R.id.color_container).setVisibility(View.VISIBLE);
                // The token is prefixed with # and parsed by Color.parseColor, which throws
                // IllegalArgumentException if the result is not a valid colour string.
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#" + this.item.account.token));
                findViewById(R.id.color_container).setVisibility(View.VISIBLE);
                findViewById(R.id.color_indicator).setBackgroundDrawable(colorDrawable);
            }
        }
        ((TextView) findViewById(R.id.status)).setText(this.item.description);
        // Items that are not tasks hide the task options and return before the location and tag
        // views are filled.
        if (!this.item.groupId.equals("MobileTask")) {
            findViewById(R.id.task_options).setVisibility(View.GONE);
            return;
        }
        if (this.item.owner == null || this.item.owner.displayName == null || this.item.owner.displayName.isEmpty()) {
            ((TextView) findViewById(R.id.location)).setText(this.context.getText(R.string.no_location));
        } else {
            ((TextView) findViewById(R.id.location)).setText(this.item.owner.displayName);
        }
        TextView textView = (TextView) findViewById(R.id.tags);
        String obj = this.context.getText(R.string.choose).toString();
        // Lists the tag names comma-separated instead of the placeholder
        if (this.item.members != null && this.item.getMemberCount() > 0) {
            obj = "";
            for (int i = 0; ((long) i) < this.item.getMemberCount(); i++) {
                // The first name is added on its own and later ones after ", ", so members named A
                // and B give "A, B".
                obj = obj + (obj.equals("") ? this.item.getMember((long) i).displayName : ", " + this.item.getMember((long) i).displayName);
            }
        }
        textView.setText(obj);
    }

    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.location_button) {
            IMSDetailsActivity activity = this.host;
            // Request code 1 for locations and 2 for tags lets the host tell the two results
            // apart.
            activity.startActivityForResult(new Intent(activity, IMSLocationsActivity.class).putExtra("ID", activity.item.code), 1);
        } else if (id == R.id.tags_button) {
            IMSDetailsActivity activity = this.host;
            activity.startActivityForResult(IMSTagActivity.createIntent(activity, activity.item.code, activity.item.members), 2);
        }
    }
}
