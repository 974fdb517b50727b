/*
 * Console list view that inflates its layout, attaches a list of groups with itself as click and
 * selection listener, and passes each action to the host activity. A click loads the next page,
 * opens a task's details, returns an associated incident to the caller, or starts a deeper level
 * with the breadcrumb trail as parallel arrays. createCrumb builds the labels for the breadcrumb
 * bar.
 */
package app.ui;

import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.IMSConsoleActivity;

import app.data.Account;
import app.data.Group;
import app.adapters.SectionedAdapter;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

public final class IMSConsoleView extends BaseDialogView implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    public long currentPage;
    public SectionedAdapter adapter;
    public final ListView listView;
    public IMSConsoleActivity host;
    public boolean pending;
    public Group selectedItem = null;
    public String sortField;
    public boolean ascending;

    public IMSConsoleView(BaseActivity baseActivity) {
        super(baseActivity);
        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // When no inflater service is returned, inflation is skipped, and findViewById(R.id.list)
        // below then depends on the layout already being present.
        LayoutInflater layoutInflater = (LayoutInflater) baseActivity.getSystemService("layout_inflater");
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.ims_console, this);
        }
        ItemListAdapter itemListAdapter = new ItemListAdapter(baseActivity);
        this.listView = (ListView) findViewById(R.id.list);
        this.listView.setAdapter(itemListAdapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemSelectedListener(this);
        // Mode 0 of ClickDispatcher makes the search-again button call openSearch on the host.
        findViewById(R.id.search_again).setOnClickListener(new ClickDispatcher(this, 0));
    }

    /**
     * When sortField is LastModified, items are grouped by a short-style date of the item's
     * timestamp; otherwise they are grouped by their Account. Items with no account get a
     * placeholder Account with an empty id and the no-priority label. sortField must be set before
     * this runs.
     */
    public final Object getSectionKey(Group group) {
        Account account = new Account();
        account.accountId = "";
        account.login = getResources().getString(R.string.no_priority);
        if (this.sortField.equals("LastModified")) {
            return DateFormat.getDateInstance(3).format(new Date(group.info.timestamp));
        }
        return group.account == null ? account : group.account;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The last row of a paged list loads the next page
        if (this.adapter.showFooter && position == this.adapter.getCount() - 1) {
            this.host.loadItems(((int) this.currentPage) + 1, false);
            return;
        }
        Group group = (Group) adapterView.getAdapter().getItem(position);
        IMSConsoleActivity iMSConsoleActivity = this.host;
        iMSConsoleActivity.getClass();
        if (group.groupId.equals("MobileTask")) {
            iMSConsoleActivity.openDetails(group);
        } else if (iMSConsoleActivity.action.equals("com.obmerex.mobile.intent.action.IMS_ASSOCIATE") && group.groupId.equals("MobileIncident")) {
            Toast.makeText(iMSConsoleActivity.context, "Associated!!!!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.putExtra("ID", group.code);
            intent.putExtra("NAME", group.coverUrl);
            iMSConsoleActivity.setResult(-1, intent);
            iMSConsoleActivity.finish();
        } else {
            Intent intent2 = new Intent(iMSConsoleActivity.action);
            int i2 = 0;
            // Each array has one slot per breadcrumb plus one for the clicked group. With two
            // crumbs the length is 3, the crumbs fill indices 0 and 1, and the clicked group goes
            // in index 2. Codes, coverUrls and groupIds stay aligned by index.
            String[] strArr = new String[(iMSConsoleActivity.breadcrumbs.size() + 1)];
            String[] strArr2 = new String[(iMSConsoleActivity.breadcrumbs.size() + 1)];
            String[] strArr3 = new String[(iMSConsoleActivity.breadcrumbs.size() + 1)];
            Iterator it = iMSConsoleActivity.breadcrumbs.iterator();
            while (it.hasNext()) {
                Group group2 = (Group) it.next();
                strArr[i2] = group2.code;
                strArr2[i2] = group2.coverUrl;
                strArr3[i2] = group2.groupId;
                i2++;
            }
            strArr[i2] = group.code;
            strArr2[i2] = group.coverUrl;
            strArr3[i2] = group.groupId;
            intent2.putExtra("IDS_ARRAY", strArr);
            intent2.putExtra("NAMES_ARRAY", strArr2);
            intent2.putExtra("TYPES_ARRAY", strArr3);
            // Under the associate action, the next level is started for a result with request code
            // 3, so its outcome returns here; otherwise it is a plain start.
            if (iMSConsoleActivity.action.equals("com.obmerex.mobile.intent.action.IMS_ASSOCIATE")) {
                iMSConsoleActivity.startActivityForResult(intent2, 3);
            } else {
                iMSConsoleActivity.startActivity(intent2);
            }
        }
    }

    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only a Group is kept as the selection; a null item or any other type clears it.
        if (adapterView.getAdapter().getItem(position) == null || !(adapterView.getAdapter().getItem(position) instanceof Group)) {
            this.selectedItem = null;
        } else {
            this.selectedItem = (Group) adapterView.getAdapter().getItem(position);
        }
    }

    public final void onNothingSelected(AdapterView<?> adapterView) {
        this.selectedItem = null;
    }

    /**
     * With link true the label is link-coloured and underlined across its whole length. Otherwise it
     * uses the plain label colour.
     */
    public final TextView createCrumb(String text, boolean link) {
        TextView textView = new TextView(this.context);
        textView.setPadding(5, 5, 5, 5);
        if (link) {
            textView.setTextColor(this.context.getResources().getColor(R.color.link_color));
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            textView.setText(spannableString);
        } else {
            textView.setTextColor(this.context.getResources().getColor(R.color.label_color));
            textView.setText(text);
        }
        return textView;
    }
}
