/*
 * Runs one of five background jobs for a screen, chosen by taskId: a full group and contact sync
 * (0), a delivery statistics load (1), an IMS entity save (2), and message detail loads (3 and any
 * other id). The sync pulls groups page by page into the GROUPS table. It then pulls each group's
 * recipients page by page into RECIPIENTS and RECIPIENTS_FOR_GROUPS, posting SyncProgressUpdater
 * and UiCallback steps to the UI thread as it goes. groupRepository.closed is polled between
 * network and database steps, and once it is true the run drops the data of the current step and
 * closes the screen. doInBackground does the work, then onError or onComplete posts the matching
 * error or result runnable to the activity.
 */
package app.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.log.Trace;


import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.DeliveryStatisticsActivity;
import com.obmerex.mobile.activities.IMSDetailsActivity;
import com.obmerex.mobile.activities.MessageDetailsActivity;
import com.obmerex.mobile.activities.MessageInfoActivity;
import com.obmerex.mobile.activities.SynchronizationActivity;

import java.util.Date;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

import app.alert.ImsMessage;
import app.alert.MessageException;
import app.alert.UserSystemMessage;
import app.api.ImsServiceClient;
import app.api.ServiceCall;
import app.api.UserServiceClient;
import app.core.ContactStore;
import app.core.SwnDatabaseHelper;
import app.data.Recipient;
import app.data.Group;
import app.messaging.GroupRepository;
import app.messaging.ImsConnection;
import app.model.Constants;
import app.model.Endpoint;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.Session;
import app.model.ResultCode;
import app.model.SessionToken;
import app.setup.DefaultKeyProvider;
import app.task.BackgroundTask;
import app.util.ValueLogger;
import soap.XmlNode;
import cache.CacheHolder;

/**
 * taskId picks both the work and the activity subclass that the activity field is cast to, so the
 * two must match. For example, id 1 needs a DeliveryStatisticsActivity, or the cast throws
 * ClassCastException.
 */
public final class SyncAndDetailsTask extends BackgroundTask {
    public final int taskId;
    public final BaseActivity activity;

    public SyncAndDetailsTask(BaseActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    /**
     * Runs off the UI thread. Each case writes its result onto the activity, and for the sync it
     * also posts progress steps, so any touch of views goes through runOnUiThread.
     */
    @Override // app.task.BackgroundTask
    public final void doInBackground() throws MessageException {
        switch (this.taskId) {
            case 0: {
                Trace.enter(SyncAndDetailsTask.class.getName(), "longOperation");
                checkCancelled();
                SynchronizationActivity syncActivity = (SynchronizationActivity) this.activity;
                GroupRepository groupRepository = syncActivity.groupRepository;
                // The session supplies the credentials for every request below: binder and handle
                // are the two String credentials, and context is the SessionToken.
                Session session = SWNApplication.session;
                Trace.enter(GroupRepository.class.getName(), "synchronize", "Session", session);
                checkCancelled();
                // Reset before any request, so that a true value left from an earlier run does not
                // abort this one at the first check.
                groupRepository.closed = false;
                new Vector<>();
                // Step 4 is the default branch of SyncProgressUpdater: it shows the groups spinner
                // and hides every done and error icon.
                syncActivity.runOnUiThread(new SyncProgressUpdater(syncActivity, 4));
                Trace.enter(GroupRepository.class.getName(), "syncGroups", "Session", session);
                checkCancelled();
                Vector groups = new Vector<>();
                // page holds the last page stored, so requests start at page 1 with 200 groups per
                // page.
                int page = 0;
                // Fetch the groups page by page and store each page locally
                while (true) {
                    int nextPage = page + 1;
                    PageInfo pageInfo = new PageInfo(nextPage, 200);
                    PagedResult result;
                    // On the first page the local data is cleared only after getGroups returns. A
                    // request that throws therefore leaves the previously stored groups in place.
                    if (nextPage == 1) {
                        result = groupRepository.remoteService.getGroups((String) session.binder, (String) session.handle, (SessionToken) session.context, null, true, pageInfo);
                        groupRepository.localStore.clearData(session);
                        Vector firstItems = result.items;
                        // An empty first page stops the sync with errorCount set to 11 before the
                        // exception is thrown.
                        if (firstItems == null || firstItems.size() == 0) {
                            MessageException.errorCount = 11;
                            throw new MessageException();
                        }
                    } else {
                        // From page 2 on, free space is checked before each request. On a
                        // shortfall the partly stored groups are cleared and errorCount is set to
                        // 13.
                        if (!DefaultKeyProvider.hasEnoughFreeSpace()) {
                            groupRepository.localStore.clearData(session);
                            MessageException.errorCount = 13;
                            throw new MessageException();
                        }
                        result = groupRepository.remoteService.getGroups((String) session.binder, (String) session.handle, (SessionToken) session.context, null, true, pageInfo);
                    }
                    // Checked after each fetch. All stored data is dropped and groups is nulled,
                    // and the test at the end of the loop then sends step 3 instead of syncing
                    // contacts.
                    if (groupRepository.closed) {
                        groupRepository.localStore.clearData(session);
                        groups = null;
                        break;
                    }
                    ContactStore contactStore = groupRepository.localStore;
                    Vector newGroups = result.items;
                    Trace.enter(ContactStore.class.getName(), "addGroups", "userName", (String) session.binder);
                    checkCancelled();
                    SQLiteDatabase database = null;
                    boolean groupsAdded = false;
                    // One transaction per page. If an insert throws, endTransaction runs without
                    // setTransactionSuccessful and the whole page rolls back, and the sync fails.
                    try {
                        // Every group row starts with IS_SUCCESSFUL 0. It becomes 1 only in the
                        // setGroupSuccessfulySynced step once all its contacts are stored, and a
                        // null address is stored as an empty DESCRIPTION.
                        database = SwnDatabaseHelper.getDatabase(session, contactStore.context).getWritableDatabase();
                        database.beginTransaction();
                        for (int i = 0; i < newGroups.size(); i++) {
                            Endpoint endpoint = (Endpoint) newGroups.elementAt(i);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("ID", Long.valueOf(endpoint.getId()));
                            contentValues.put("NAME", endpoint.getName());
                            contentValues.put("DESCRIPTION", endpoint.getAddress() == null ? "" : endpoint.getAddress());
                            contentValues.put("IS_SUCCESSFUL", (Integer) 0);
                            database.insert("GROUPS", "DESCRIPTION", contentValues);
                        }
                        database.setTransactionSuccessful();
                        groupsAdded = true;
                    } catch (Exception e) {
                        ReportUtils.report("addGroups", ContactStore.class);
                    } catch (Throwable th) {
                        ReportUtils.report("addGroups", ContactStore.class);
                        if (database != null && database.isOpen()) {
                            database.endTransaction();
                            database.close();
                        }
                        throw th;
                    }
                    if (groupsAdded) {
                        Trace.exit(ContactStore.class.getName(), "addGroups");
                        checkCancelled();
                    }
                    // endTransaction commits only when setTransactionSuccessful ran. In every
                    // other case it rolls the whole page back.
                    if (database != null && database.isOpen()) {
                        database.endTransaction();
                        database.close();
                    }
                    if (!groupsAdded) {
                        // errorCount is not set here, so the exception carries whatever value that
                        // static field last held.
                        throw new MessageException();
                    }
                    // groups gathers the groups of every page, in order, for the per-group contact
                    // loop below.
                    int size = result.items.size();
                    for (int i = 0; i < size; i++) {
                        groups.addElement(result.items.elementAt(i));
                    }
                    // Paging stops on the server's last-page flag, not on the number of items
                    // returned.
                    if (!result.isLastPage()) {
                        page = nextPage;
                        continue;
                    }
                    ReportUtils.report("syncGroups", GroupRepository.class);
                    break;
                }
                if (!groupRepository.closed) {
                    // The activity gets the full list before step 0, so the adapter refresh in
                    // that step shows every group.
                    syncActivity.groups = groups;
                    syncActivity.runOnUiThread(new SyncProgressUpdater(syncActivity, 0));
                    int groupIndex = 0;
                    // groupIndex advances only at the end of the inner loop, once a group is
                    // finished or dropped.
                    while (groupIndex < groups.size()) {
                        Endpoint group = (Endpoint) groups.elementAt(groupIndex);
                        // Highlights the group being synced. syncingGroupId holds the group id, not
                        // a list position.
                        syncActivity.runOnUiThread(new UiCallback(syncActivity, group, 0));
                        // A close seen before a group starts ends the run at once with step 3.
                        // Groups already synced keep their stored contacts.
                        if (groupRepository.closed) {
                            syncActivity.runOnUiThread(new SyncProgressUpdater(syncActivity, 3));
                            ReportUtils.report("loginRequested", SyncAndDetailsTask.class);
                            return;
                        }
                        Trace.enter(GroupRepository.class.getName(), "syncContacts", "Session", session, "GroupID", new Long(group.getId()));
                        checkCancelled();
                        int contactPage = 0;
                        // pagesStored turns false on the first page that fails to store and stays
                        // false. It then stops the group from being marked synced, even if later
                        // pages succeed.
                        boolean pagesStored = true;
                        // Fetch the group's contacts page by page until all rows are stored
                        while (true) {
                            // If closed is already true, this group's contacts are cleared and the
                            // code falls through to record the group and move on. The check before
                            // the next group then ends the run.
                            if (groupRepository.closed) {
                                groupRepository.localStore.clearContacts(group.getId(), session);
                            } else {
                                // Free space is checked before every contacts page. Unlike the
                                // group pages, the contacts already stored are kept when this
                                // throws with errorCount 13.
                                if (!DefaultKeyProvider.hasEnoughFreeSpace()) {
                                    MessageException.errorCount = 13;
                                    throw new MessageException();
                                }
                                int nextContactPage = contactPage + 1;
                                PageInfo contactPageInfo = new PageInfo(nextContactPage, 200);
                                Vector groupIdList = new Vector<>();
                                groupIdList.addElement(new Long(group.getId()));
                                UserServiceClient userServiceClient = groupRepository.remoteService;
                                String username = (String) session.binder;
                                String password = (String) session.handle;
                                SessionToken sessionToken = (SessionToken) session.context;
                                Hashtable hashtable = new Hashtable<>();
                                hashtable.put("SessionToken", sessionToken);
                                hashtable.put("Pagination", contactPageInfo);
                                Trace.enter(UserServiceClient.class.getName(), "getDetailedContacts", hashtable);
                                checkCancelled();
                                // VirtualRowsCount is the total number of recipients across all
                                // pages. It is compared below with the rows seen so far to decide
                                // whether another page is needed.
                                XmlNode response = userServiceClient.callUserService(new UserSystemMessage(6, username, password, sessionToken, contactPageInfo, groupIdList, null), "GetMobileBriefRecipients");
                                int totalCount = (int) ServiceCall.getLong(response, "VirtualRowsCount", true);
                                XmlNode recipients = (XmlNode) response.getChild("Recipients");
                                Vector contacts = new Vector<>();
                                // Each child of Recipients becomes one Recipient with its id,
                                // names and contact points. The list keeps the server's order.
                                int recipientCount = recipients.children.size();
                                for (int i = 0; i < recipientCount; i++) {
                                    XmlNode recipient = (XmlNode) recipients.getChildAt(i);
                                    Recipient contact = new Recipient();
                                    contact.id = ServiceCall.getLong(recipient, "Id", true);
                                    UserServiceClient.parseContactPoints((XmlNode) recipient.getChild("ContactPointList"), contact);
                                    contact.firstName = ServiceCall.getString(recipient, "FirstName");
                                    contact.lastName = ServiceCall.getString(recipient, "LastName");
                                    contacts.addElement(contact);
                                }
                                ReportUtils.report("getDetailedContacts", UserServiceClient.class);
                                // A close seen after the fetch drops this group's contacts, so the
                                // page just fetched is never written.
                                if (groupRepository.closed) {
                                    if (nextContactPage != 0) {
                                        groupRepository.localStore.clearContacts(group.getId(), session);
                                    }
                                } else {
                                    ContactStore contactStore = groupRepository.localStore;
                                    long groupId = group.getId();
                                    Trace.enter(ContactStore.class.getName(), "addContacts", "userName", (String) session.binder, "groupID", new Long(groupId));
                                    checkCancelled();
                                    Cursor cursor = null;
                                    SQLiteDatabase writableDatabase = null;
                                    try {
                                        SwnDatabaseHelper databaseHelper = SwnDatabaseHelper.getDatabase(session, contactStore.context);
                                        writableDatabase = databaseHelper.getWritableDatabase();
                                        writableDatabase.beginTransaction();
                                        for (int i = 0; i < contacts.size(); i++) {
                                            Recipient contact = (Recipient) contacts.elementAt(i);
                                            String[] columns = new String[]{"ID"};
                                            // Each recipient row is inserted only if its ID is not
                                            // stored yet, so a recipient shared by several groups
                                            // is stored once. The link row below is still added
                                            // for every group.
                                            cursor = writableDatabase.query("RECIPIENTS", columns, "ID = ?", new String[]{String.valueOf(contact.id)}, null, null, null);
                                            if (cursor.getCount() == 0) {
                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("ID", Long.valueOf(contact.id));
                                                contentValues.put("FIRST_NAME", contact.firstName);
                                                contentValues.put("LAST_NAME", contact.lastName);
                                                Date startDate = new Date();
                                                long insert = writableDatabase.insert("RECIPIENTS", null, contentValues);
                                                Date endDate = new Date();
                                                Trace.debug(ContactStore.class.getName(), "addContacts", "Contact added", "START DATE", startDate.toLocaleString(), "END DATE", endDate.toLocaleString());
                                                checkCancelled();
                                                Trace.debug(ContactStore.class.getName(), "addContacts", "Contact added", "RECIPIENT_ID", insert);
                                                checkCancelled();
                                                // insert returns the new row id, or -1 on failure.
                                                // Contact points are attached to that row id only
                                                // when the insert succeeded.
                                                if (insert >= 0L) {
                                                    ContactStore.addContactPoints(writableDatabase, databaseHelper.path, contact.contactPoints, insert);
                                                }
                                            }
                                            cursor.close();
                                            ContentValues link = new ContentValues();
                                            link.put("GROUP_ID", Long.valueOf(groupId));
                                            link.put("RECIPIENT_ID", Long.valueOf(contact.id));
                                            // One link row is added per group and recipient. A
                                            // recipient in three groups therefore gets three links
                                            // and one RECIPIENTS row.
                                            writableDatabase.insert("RECIPIENTS_FOR_GROUPS", null, link);
                                        }
                                        // Only reached if every contact on the page was written.
                                        // Otherwise the page rolls back, and the group is not
                                        // marked synced below.
                                        writableDatabase.setTransactionSuccessful();
                                    } catch (Exception e) {
                                        // a failed page is skipped; the group then stays unsynced
                                        pagesStored = false;
                                    } finally {
                                        if (writableDatabase != null && writableDatabase.isOpen()) {
                                            writableDatabase.endTransaction();
                                            writableDatabase.close();
                                        }
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                        ReportUtils.report("addContacts", ContactStore.class);
                                    }
                                    // offset is the number of rows on the earlier pages. For
                                    // example, page 3 with pageSize 200 gives (3 - 1) * 200 = 400.
                                    int offset = (contactPageInfo.pageNumber - 1) * contactPageInfo.pageSize;
                                    // Paging ends when the rows counted so far equal the total.
                                    // With a total of 450: 200+0 and then 200+200 continue, and
                                    // 50+400 = 450 stops. The count comes from the response, so a
                                    // page that failed to store still counts.
                                    if (contacts.size() + offset != totalCount) {
                                        contactPage = nextContactPage;
                                        continue;
                                    }
                                    ContactStore groupStore = groupRepository.localStore;
                                    long syncedGroupId = group.getId();
                                    Trace.enter(ContactStore.class.getName(), "setGroupSuccessfulySynced", "userName", (String) session.binder, "groipID", String.valueOf(syncedGroupId));
                                    checkCancelled();
                                    SQLiteDatabase groupDatabase = null;
                                    try {
                                        // A plain update with no transaction, so the finally block
                                        // below only closes the database.
                                        groupDatabase = SwnDatabaseHelper.getDatabase(session, groupStore.context).getWritableDatabase();
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("IS_SUCCESSFUL", (Integer) 1);
                                        // The group is marked synced only once the contact count
                                        // matches the total and every page was stored. A failure
                                        // here leaves it at 0.
                                        if (pagesStored) {
                                            groupDatabase.update("GROUPS", contentValues, "ID = ?", new String[]{String.valueOf(syncedGroupId)});
                                        }
                                        Trace.exit(ContactStore.class.getName(), "setGroupSuccessfulySynced");
                                        checkCancelled();
                                    } catch (Exception e) {
                                        // the group simply stays marked as not synced
                                    } finally {
                                        if (groupDatabase != null && groupDatabase.isOpen()) {
                                            groupDatabase.close();
                                        }
                                    }
                                    ReportUtils.report("syncContacts", GroupRepository.class);
                                }
                            }
                            // Each finished or dropped group is recorded in groupIds, and step 1
                            // refreshes the list so that it shows the change.
                            syncActivity.groupIds.addElement(new Long(group.getId()));
                            syncActivity.runOnUiThread(new SyncProgressUpdater(syncActivity, 1));
                            groupIndex++;
                            break;
                        }
                    }
                    // -1 clears the group highlight before the final UI step, which ends the
                    // screen (step 3) instead when a close came during the last group's contacts.
                    syncActivity.syncingGroupId = -1;
                    syncActivity.runOnUiThread(new SyncProgressUpdater(syncActivity, groupRepository.closed ? 3 : 2));
                    Trace.exit(GroupRepository.class.getName(), "synchronize");
                    checkCancelled();
                    for (Endpoint endpoint : (Vector<Endpoint>) groups) {
                        endpoint.getId();
                        endpoint.getAddress();
                        endpoint.getName();
                        endpoint.getRetryCount();
                        Objects.toString(endpoint.getDeliveryStatus());
                        String statusCode = endpoint.getDeliveryStatus().value;
                    }
                } else {
                    syncActivity.runOnUiThread(new SyncProgressUpdater(syncActivity, 3));
                }
                // Reached both after a full sync and after a close that came during the group
                // pages.
                ReportUtils.report("loginRequested", SyncAndDetailsTask.class);
                return;
            }
            case 1: {
                DeliveryStatisticsActivity deliveryStatisticsActivity = (DeliveryStatisticsActivity) this.activity;
                // The statistics are stored on the activity. onComplete then posts
                // ResultReportRunnable(9) to it on the UI thread.
                deliveryStatisticsActivity.stats = deliveryStatisticsActivity.dataProvider.getMessageDetails(deliveryStatisticsActivity.messageId, (SessionToken) SWNApplication.session.context);
                return;
            }
            case 2: {
                IMSDetailsActivity iMSDetailsActivity = (IMSDetailsActivity) this.activity;
                ImsConnection imsConnection = iMSDetailsActivity.manager;
                Session session = SWNApplication.session;
                Group group = iMSDetailsActivity.item;
                Trace.enter(ImsConnection.class.getName(), "saveIMSEntity", "SessionToken", (SessionToken) session.context, "ItemID", group.code);
                checkCancelled();
                ImsServiceClient imsServiceClient = (ImsServiceClient) imsConnection.connection;
                Trace.enter(ImsServiceClient.class.getName(), "saveIMSEntity", "SessionToken", (SessionToken) session.context, "ItemID", group.code);
                checkCancelled();
                // The whole Group item is sent in one UpdateIMSEntity request. The response is not
                // read, and a failure reaches onError as an exception.
                imsServiceClient.callImsService(new ImsMessage("UpdateIMSEntity", (SessionToken) session.context, (String) session.binder, (String) session.handle, group), "UpdateIMSEntity");
                Trace.exit(ImsServiceClient.class.getName(), "saveIMSEntity");
                checkCancelled();
                ReportUtils.report("saveIMSEntity", ImsConnection.class);
                return;
            }
            case 3: {
                MessageDetailsActivity messageDetailsActivity = (MessageDetailsActivity) this.activity;
                // Case 3 and the default case do the same fetch through each activity's dataStore.
                // Only the activity type and the result code in onComplete differ.
                messageDetailsActivity.message = messageDetailsActivity.dataStore.getMessageDetails(messageDetailsActivity.messageId, (SessionToken) SWNApplication.session.context);
                return;
            }
            default: {
                MessageInfoActivity messageInfoActivity = (MessageInfoActivity) this.activity;
                messageInfoActivity.message = messageInfoActivity.dataStore.getMessageDetails(messageInfoActivity.messageId, (SessionToken) SWNApplication.session.context);
                return;
            }
        }
    }

    private void clearState() {
    }

    /**
     * Each task posts an ErrorReportRunnable to its own activity on the UI thread. The last
     * argument differs per task: 29, 5, 11, 22 and 23.
     */
    @Override // app.task.BackgroundTask
    public final void onError(Exception exc) {
        switch (this.taskId) {
            case 0:
                ((SynchronizationActivity) this.activity).runOnUiThread(new ErrorReportRunnable(this, exc, 29));
                return;
            case 1:
                ((DeliveryStatisticsActivity) this.activity).runOnUiThread(new ErrorReportRunnable(this, exc, 5));
                return;
            case 2:
                ((IMSDetailsActivity) this.activity).runOnUiThread(new ErrorReportRunnable(this, exc, 11));
                return;
            case 3:
                ((MessageDetailsActivity) this.activity).runOnUiThread(new ErrorReportRunnable(this, exc, 22));
                return;
            default:
                ((MessageInfoActivity) this.activity).runOnUiThread(new ErrorReportRunnable(this, exc, 23));
                return;
        }
    }

    /**
     * The sync posts nothing here, because its own steps 2 or 3 have already finished or closed
     * the screen. Every other task posts a ResultReportRunnable with its own code.
     */
    @Override // app.task.BackgroundTask
    public final void onComplete() {
        switch (this.taskId) {
            case 0:
                return;
            case 1:
                ((DeliveryStatisticsActivity) this.activity).runOnUiThread(new ResultReportRunnable(9, this));
                return;
            case 2: {
                Object[] args = new Object[2];
                IMSDetailsActivity iMSDetailsActivity = (IMSDetailsActivity) this.activity;
                Group group = iMSDetailsActivity.item;
                // The saved-entity constant and the item's code are passed to ValueLogger as a
                // single array.
                args[0] = Constants.ENTITY_SAVED;
                args[1] = group.code;
                ValueLogger.log(args);
                // The details cached before the save are dropped, so the next opening shows the
                // saved values.
                CacheHolder.invalidate(new Object[]{ResultCode.IMS_DETAILS, group.code});
                iMSDetailsActivity.runOnUiThread(new ResultReportRunnable(15, this));
                return;
            }
            case 3:
                ((MessageDetailsActivity) this.activity).runOnUiThread(new ResultReportRunnable(26, this));
                return;
            default:
                ((MessageInfoActivity) this.activity).runOnUiThread(new ResultReportRunnable(27, this));
                return;
        }
    }
}
