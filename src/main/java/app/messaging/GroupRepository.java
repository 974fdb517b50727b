/*
 * Reads recipient groups and their recipients, either from a remote user service through
 * UserServiceClient or from a per-session SQLite database opened through SwnDatabaseHelper. Remote
 * methods cast the session's binder, handle and context to the two strings and the SessionToken
 * that the service takes, and build PagedResult objects from its XML responses. Local methods run
 * a page query and then a COUNT query with the same conditions, so that items and totalCount
 * describe the same set of matches. Each local method opens its own readable database and closes
 * it and its cursor before returning or rethrowing. updateSyncStatus uses the same GROUPS table to
 * decide which connected endpoints are visible.
 */
package app.messaging;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.log.Trace;

import app.alert.MessageException;
import app.alert.UserSystemMessage;
import app.api.ServiceCall;
import app.api.UserServiceClient;
import app.task.BackgroundTask;
import app.core.ContactStore;
import app.core.SwnDatabaseHelper;
import app.data.Recipient;
import app.data.RecipientGroup;
import app.model.Endpoint;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.Session;
import app.model.SessionToken;
import app.setup.DefaultKeyProvider;
import app.sync.ReportUtils;
import soap.XmlNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public final class GroupRepository {
    /**
     * Gives the context that SwnDatabaseHelper needs to open the session's database, and loads
     * contact points for getLocalContactDetails.
     */
    public final ContactStore localStore;
    public DefaultKeyProvider helper;
    /**
     * Carries every remote request: mobileGroupsExists and the unrestricted getGroups call its
     * getGroups, while the other remote paths build a UserSystemMessage and call callUserService
     * themselves.
     */
    public final UserServiceClient remoteService;
    public volatile boolean closed;

    /**
     * Both collaborators are stored as given; helper and closed keep their default values of null
     * and false.
     */
    public GroupRepository(UserServiceClient remoteService, ContactStore localStore) {
        this.localStore = localStore;
        this.remoteService = remoteService;
    }

    /**
     * Asks the service for page 1 of size 1 of groups, with no filter and true as the fifth
     * argument. It answers true only if at least one item comes back; a null items list counts as
     * none.
     */
    public final boolean mobileGroupsExists(Session session) {
        Trace.enter(GroupRepository.class.getName(),
                "mobileGroupsExists", "Session", session);
        BackgroundTask.start();
        String username = (String) session.binder;
        String password = (String) session.handle;
        SessionToken token = (SessionToken) session.context;
        PageInfo paging = new PageInfo(1, 1);
        PagedResult result = this.remoteService.getGroups(username, password, token, null, true, paging);
        ReportUtils.report("mobileGroupsExists", GroupRepository.class);
        return result.items != null && result.items.size() > 0;
    }

    /**
     * Fetches one page of brief recipients for a single group. It sends a type 2 request to
     * GetMobileBriefRecipients, carrying the group id wrapped in a one-element vector, the
     * optional recipient ids and the filters. A null response throws MessageException.
     */
    public final PagedResult getBriefRecipients(long groupId, Vector recipientIds, Hashtable filters, PageInfo paging, Session session) throws MessageException {
        Hashtable parameters = new Hashtable();
        parameters.put("Session", session);
        parameters.put("Pagination", paging);
        parameters.put("groupId", new Long(groupId));
        Trace.enter(GroupRepository.class.getName(),
                "getBriefRecipients", parameters);
        BackgroundTask.start();
        Vector groupIds = new Vector();
        groupIds.addElement(groupId);
        String username = (String) session.binder;
        String password = (String) session.handle;
        SessionToken token = (SessionToken) session.context;
        UserServiceClient client = this.remoteService;
        Hashtable serviceParameters = new Hashtable();
        serviceParameters.put("SessionToken", token);
        serviceParameters.put("Pagination", paging);
        Trace.enter(UserServiceClient.class.getName(), "getBriefRecipientByGroupIdsFiltered", serviceParameters);
        BackgroundTask.start();
        // The filters are not a constructor argument, so they are attached to the request
        // afterwards through filterValues.
        UserSystemMessage request = new UserSystemMessage(2, username, password, token, paging, groupIds, recipientIds);
        request.filterValues = filters;
        XmlNode response = client.callUserService(request, "GetMobileBriefRecipients");
        if (response == null) {
            throw new MessageException();
        } else {
            PagedResult result = new PagedResult();
            // The page number comes from FoundPageIndex in the response, not from the request,
            // while the page size is the requested one. For a request of page 3, size 20, answered
            // with FoundPageIndex 2, the result's paging is page 2, size 20.
            long pageIndex = ServiceCall.getLong(response, "FoundPageIndex", true);
            result.paging = new PageInfo((int) pageIndex, paging.pageSize);
            // totalCount is read from VirtualRowsCount and narrowed from long to int.
            result.totalCount = (int) ServiceCall.getLong(response, "VirtualRowsCount", true);
            XmlNode recipientsNode = (XmlNode) response.getChild("Recipients");
            Vector recipients = new Vector();
            Trace.enter(UserServiceClient.class.getName(),
                    "parseBriefRecipients");
            BackgroundTask.start();

            // Each child of Recipients becomes a Recipient only if all three fields read without
            // an exception. A child that fails is logged and skipped, and the loop goes on, so
            // items can be shorter than the node's child count.
            for (int i = 0; i < recipientsNode.children.size(); ++i) {
                XmlNode recipientNode = (XmlNode) recipientsNode.getChildAt(i);
                Recipient recipient = new Recipient();

                try {
                    recipient.firstName = ServiceCall.getString(recipientNode, "FirstName");
                    recipient.id = ServiceCall.getLong(recipientNode, "Id", true);
                    recipient.lastName = ServiceCall.getString(recipientNode, "LastName");
                    recipients.addElement(recipient);
                } catch (Exception e) {
                    Trace.error(e);
                    BackgroundTask.stop();
                }
            }

            ReportUtils.report("parseBriefRecipients", UserServiceClient.class);
            result.items = recipients;
            Trace.exit(UserServiceClient.class.getName(),
                    "getBriefRecipientByGroupIdsFiltered");
            BackgroundTask.start();
            Trace.exit(GroupRepository.class.getName(),
                    "getBriefRecipients");
            BackgroundTask.start();
            return result;
        }
    }

    /**
     * Returns one page of groups. With a non-empty groupIds list, paging is done here: only the
     * ids on the requested page go to GetGroups, and totalCount is the length of the full list.
     * Otherwise the filter and the paging go to the service's getGroups, with false as the fifth
     * argument.
     */
    public final PagedResult getGroups(String filter, Vector groupIds, PageInfo paging, Session session) throws MessageException {
        // The two branches differ only in their trace arguments; the filter is traced only when
        // one is given.
        if (filter == null) {
            Trace.enter(GroupRepository.class.getName(),
                    "getGroups",
                    "Session", session);
            BackgroundTask.start();
        } else {
            Trace.enter(GroupRepository.class.getName(),
                    "getGroups",
                    "Session", session,
                    "Filter", filter);
            BackgroundTask.start();
        }

        PagedResult result;
        if (groupIds != null && groupIds.size() > 0) {
            String username = (String) session.binder;
            String password = (String) session.handle;
            SessionToken token = (SessionToken) session.context;
            UserServiceClient client = this.remoteService;
            Trace.enter(UserServiceClient.class.getName(), "getGroupsByIds", "SessionToken", token, "Pagination", paging);
            BackgroundTask.start();
            Vector pageIds = new Vector();

            // keep only the ids that fall on the requested page
            for (int i = 0; i < groupIds.size(); ++i) {
                int pageNumber = paging.pageNumber;
                int pageSize = paging.pageSize;
                // Page numbers start at 1. For page 2 of size 10 the kept indexes are 10 through
                // 19; with a list of 12 ids, page 2 keeps only indexes 10 and 11.
                if (i >= (pageNumber - 1) * pageSize && i < pageNumber * pageSize) {
                    pageIds.addElement(groupIds.elementAt(i));
                }
            }

            XmlNode response;
            // A page past the end of the list, a page number below 1 or a page size of zero leaves
            // no ids and fails before any request. For example, with 12 ids and size 10, page 3
            // throws.
            if (pageIds.size() == 0) {
                throw new MessageException("Paging error");
            }

            UserSystemMessage request = new UserSystemMessage(7, username, password, token, paging);
            request.groupIds = pageIds;
            response = client.callUserService(request, "GetGroups");
            if (response == null) {
                throw new MessageException();
            }
            PagedResult groups = new PagedResult();
            // The requested paging is returned unchanged, because the page was cut locally.
            groups.paging = paging;
            groups.totalCount = groupIds.size();
            groups.items = UserServiceClient.parseGroups((XmlNode) response.getChild("Groups"));
            ReportUtils.report("getGroupsByIds", UserServiceClient.class);
            result = groups;
        } else {
            String username = (String) session.binder;
            String password = (String) session.handle;
            SessionToken token = (SessionToken) session.context;
            result = this.remoteService.getGroups(username, password, token, filter, false, paging);
        }

        ReportUtils.report("getGroups", GroupRepository.class);
        return result;
    }

    /**
     * For each connected endpoint, looks up its id in the local GROUPS table and makes the
     * endpoint visible only when IS_SUCCESSFUL is above zero. A missing row hides it. An Exception
     * hides it and moves on to the next endpoint, while any other Throwable propagates after
     * closing. Endpoints that are not connected keep their visibility.
     */
    public final void updateSyncStatus(Session session, Vector endpoints) {
        for (int i = 0; i < endpoints.size(); ++i) {
            Endpoint endpoint = (Endpoint) endpoints.elementAt(i);
            if (endpoint.isConnected()) {
                long groupId = endpoint.getId();
                ContactStore store = this.localStore;
                boolean synced = false;
                SQLiteDatabase database = null;
                Cursor cursor = null;

                try {
                    Trace.enter(ContactStore.class.getName(),
                            "getGroupSuccessfulySynced",
                            "userName", (String) session.binder,
                            "groipID", String.valueOf(groupId));
                    BackgroundTask.start();
                    // A database is opened and closed once per connected endpoint, not once for
                    // the whole loop.
                    database = SwnDatabaseHelper.getDatabase(session, store.context).getReadableDatabase();
                    cursor = database.query("GROUPS", new String[]{"IS_SUCCESSFUL"}, "ID = ?", new String[]{String.valueOf(groupId)}, null, null, null);
                    if (cursor.moveToFirst()) {
                        synced = cursor.getInt(cursor.getColumnIndex("IS_SUCCESSFUL")) > 0;
                        cursor.close();
                        Trace.exit(ContactStore.class.getName(),
                                "getGroupSuccessfulySynced");
                        BackgroundTask.start();
                    }
                } catch (Exception e) {
                    if (database != null && database.isOpen()) {
                        database.close();
                    }

                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                    // continue skips the normal close and setVisible below; this block has already
                    // closed both and hidden the endpoint.
                    endpoint.setVisible(false);
                    continue;
                } catch (Throwable t) {
                    if (database != null && database.isOpen()) {
                        database.close();
                    }

                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                    throw t;
                }

                // Reached only when the try finished normally, so database and cursor are both
                // non-null. The cursor may already be closed by the found-row branch, hence the
                // isClosed check.
                if (database.isOpen()) {
                    database.close();
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }

                endpoint.setVisible(synced);

            }
        }
    }

    /**
     * Reads one page of a group's recipients from RECIPIENTS joined with RECIPIENTS_FOR_GROUPS,
     * then counts every row that matches the same conditions. Four query shapes cover recipientIds
     * and filters each being null or present. Only the shape with neither one orders by first
     * name, ignoring case.
     */
    public final PagedResult getLocalBriefRecipients(long groupId, Vector recipientIds, Hashtable filters, PageInfo paging, Session session) {
        Hashtable parameters = new Hashtable();
        parameters.put("Session", session);
        parameters.put("Pagination", paging);
        parameters.put("groupId", new Long(groupId));
        Trace.enter(GroupRepository.class.getName(),
                "getLocalBriefRecipients", parameters);
        BackgroundTask.start();
        Vector groupIds = new Vector();
        groupIds.addElement(groupId);
        ContactStore store = this.localStore;
        Hashtable storeParameters = new Hashtable();
        storeParameters.put("userName", (String) session.binder);
        storeParameters.put("pagination", paging);
        storeParameters.put("groupId", new Long(groupId));
        Trace.enter(ContactStore.class.getName(),
                "getContacts",
                storeParameters);
        BackgroundTask.start();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        PagedResult result = new PagedResult();

        try {
            database = SwnDatabaseHelper.getDatabase(session, store.context).getReadableDatabase();
            // LIMIT is the page size and OFFSET is (pageNumber - 1) * pageSize, so page 3 of size
            // 25 reads matches 50 through 74.
            if (recipientIds == null && filters == null) {
                cursor = database.rawQuery("SELECT RECIPIENTS.* FROM RECIPIENTS, RECIPIENTS_FOR_GROUPS WHERE RECIPIENT_ID=ID AND GROUP_ID=? ORDER BY FIRST_NAME COLLATE NOCASE ASC LIMIT ? OFFSET ?", new String[]{String.valueOf(groupId), String.valueOf(paging.pageSize), String.valueOf((paging.pageNumber - 1) * paging.pageSize)});
            }

            if (recipientIds == null && filters != null) {
                // The FullName filter matches as a substring of either name. It is spliced into
                // the SQL text with its single quotes doubled, while the group id, limit and
                // offset are bound as parameters.
                cursor = database.rawQuery("SELECT RECIPIENTS.* FROM RECIPIENTS, RECIPIENTS_FOR_GROUPS WHERE RECIPIENT_ID=ID AND GROUP_ID = ? AND (FIRST_NAME LIKE '%LIKE_STATEMNT%' OR LAST_NAME LIKE '%LIKE_STATEMNT%') LIMIT ? OFFSET ?".replace("LIKE_STATEMNT", escapeQuotes((String) filters.get("FullName"))), new String[]{String.valueOf(groupId), String.valueOf(paging.pageSize), String.valueOf((paging.pageNumber - 1) * paging.pageSize)});
            }

            if (recipientIds != null && filters == null) {
                // The recipient ids are spliced into the IN list as ContactStore.toDisplayString
                // renders them.
                cursor = database.rawQuery("SELECT RECIPIENTS.* FROM RECIPIENTS, RECIPIENTS_FOR_GROUPS WHERE RECIPIENT_ID = ID AND GROUP_ID = ? AND ID IN ( IN_STMT ) LIMIT ? OFFSET ?".replace("IN_STMT", ContactStore.toDisplayString(recipientIds)), new String[]{String.valueOf(groupId), String.valueOf(paging.pageSize), String.valueOf((paging.pageNumber - 1) * paging.pageSize)});
            }

            if (recipientIds != null && filters != null) {
                cursor = database.rawQuery("SELECT RECIPIENTS.* FROM RECIPIENTS, RECIPIENTS_FOR_GROUPS WHERE RECIPIENT_ID=ID AND GROUP_ID = ? AND (FIRST_NAME LIKE '%LIKE_STATEMNT%' OR LAST_NAME LIKE '%LIKE_STATEMNT%') AND ID IN ( IN_STMT ) LIMIT ? OFFSET ?".replace("IN_STMT", ContactStore.toDisplayString(recipientIds)).replace("LIKE_STATEMNT", escapeQuotes((String) filters.get("FullName"))), new String[]{String.valueOf(groupId), String.valueOf(paging.pageSize), String.valueOf((paging.pageNumber - 1) * paging.pageSize)});
            }

            Vector recipients = new Vector();

            // Only ID, FIRST_NAME and LAST_NAME are copied into each Recipient; other columns are
            // ignored.
            while (cursor.moveToNext()) {
                Recipient recipient = new Recipient();
                recipient.id = cursor.getLong(cursor.getColumnIndex("ID"));
                recipient.firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
                recipient.lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
                recipients.addElement(recipient);
            }

            result.items = recipients;
            result.paging = paging;
            // The page cursor is closed here because the variable is then reused for the count
            // query, and the finally block closes only the cursor it holds last.
            cursor.close();
            // Each count query repeats the conditions of its page query without LIMIT and OFFSET,
            // so totalCount covers matches on all pages.
            if (recipientIds == null && filters == null) {
                cursor = database.rawQuery("SELECT COUNT(1) FROM RECIPIENTS, RECIPIENTS_FOR_GROUPS WHERE RECIPIENT_ID=ID AND GROUP_ID=?", new String[]{String.valueOf(groupId)});
            }

            if (recipientIds == null && filters != null) {
                cursor = database.rawQuery("SELECT COUNT(1) FROM RECIPIENTS, RECIPIENTS_FOR_GROUPS WHERE RECIPIENT_ID=ID AND GROUP_ID=? AND (FIRST_NAME LIKE '%LIKE_STATEMNT%' OR LAST_NAME LIKE '%LIKE_STATEMNT%')".replace("LIKE_STATEMNT", escapeQuotes((String) filters.get("FullName"))), new String[]{String.valueOf(groupId)});
            }

            if (recipientIds != null && filters == null) {
                cursor = database.rawQuery("SELECT COUNT(1) FROM RECIPIENTS, RECIPIENTS_FOR_GROUPS WHERE RECIPIENT_ID = ID AND GROUP_ID = ? AND ID IN ( IN_STMT )".replace("IN_STMT", ContactStore.toDisplayString(recipientIds)), new String[]{String.valueOf(groupId)});
            }

            if (recipientIds != null && filters != null) {
                cursor = database.rawQuery("SELECT COUNT(1) FROM RECIPIENTS, RECIPIENTS_FOR_GROUPS WHERE RECIPIENT_ID=ID AND GROUP_ID = ? AND (FIRST_NAME LIKE '%LIKE_STATEMNT%' OR LAST_NAME LIKE '%LIKE_STATEMNT%') AND ID IN ( IN_STMT )".replace("IN_STMT", ContactStore.toDisplayString(recipientIds)).replace("LIKE_STATEMNT", escapeQuotes((String) filters.get("FullName"))), new String[]{String.valueOf(groupId)});
            }

            // COUNT(1) yields exactly one row, so its first column is the total.
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            result.totalCount = count;
            Trace.exit(ContactStore.class.getName(),
                    "getContacts");
            BackgroundTask.start();
        } catch (Exception e) {
            e.getMessage();
            // The exception is rethrown unchanged. The finally block still closes the database and
            // cursor, and the report below is skipped.
            throw e;
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }

            if (cursor != null) {
                cursor.close();
            }

        }

        ReportUtils.report("getOfflineBriefRecipients", GroupRepository.class);
        return result;
    }

    /**
     * Reads one recipient by ID from RECIPIENTS and attaches its contact points from the store. It
     * returns null when no row matches. It also returns null when an Exception is thrown, since
     * contact is still null in that catch block. Any other Throwable propagates after closing.
     */
    public final Recipient getLocalContactDetails(long contactId, Session session) {
        Trace.enter(GroupRepository.class.getName(),
                "getLocalContactDetails",
                "Contact ID", String.valueOf(contactId),
                "Session", session);
        BackgroundTask.start();
        ContactStore store = this.localStore;
        Recipient contact = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        Recipient found;
        try {
            Trace.enter(ContactStore.class.getName(),
                    "getContact", "userName", (String) session.binder,
                    "contactID", String.valueOf(contactId));
            BackgroundTask.start();
            database = SwnDatabaseHelper.getDatabase(session, store.context).getReadableDatabase();
            cursor = database.query("RECIPIENTS", null, "ID=?", new String[]{String.valueOf(contactId)}, null, null, null);
            if (cursor.moveToFirst()) {
                found = new Recipient();
                found.id = cursor.getLong(cursor.getColumnIndex("ID"));
                found.firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
                found.lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
            } else {
                found = null;
            }

            // Contact points are loaded only for a found row, while this method's database and
            // cursor are still open.
            if (found != null) {
                found.contactPoints = store.getContactPoints(contactId, session);
            }
        } catch (Exception e) {
            e.getMessage();
            if (database != null && database.isOpen()) {
                database.close();
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            ReportUtils.report("getLocalContactDetails", GroupRepository.class);
            return contact;
        } catch (Throwable t) {
            if (database != null && database.isOpen()) {
                database.close();
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            throw t;
        }

        // Reached only after the try succeeded, so both references are non-null.
        if (database.isOpen()) {
            database.close();
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        ReportUtils.report("getContact", ContactStore.class);
        contact = found;
        ReportUtils.report("getLocalContactDetails", GroupRepository.class);
        return contact;
    }

    /**
     * Reads one page of groups from the local GROUPS table, ordered by GROUP_ID, and then a count
     * of all matches. It covers groupIds and filter each being null or present. Unlike
     * getLocalContactDetails, an Exception here is rethrown after closing rather than answered
     * with null.
     */
    public final PagedResult getLocalGroups(String filter, Vector groupIds, PageInfo paging, Session session) {
        Trace.enter(GroupRepository.class.getName(), "getLocalGroups", "Session", session);
        BackgroundTask.start();
        ContactStore store = this.localStore;
        if (filter != null) {
            Trace.enter(ContactStore.class.getName(),
                    "getGroups",
                    "userName", (String) session.binder,
                    "filter", filter);
            BackgroundTask.start();
        } else {
            Trace.enter(ContactStore.class.getName(),
                    "getGroups",
                    "userName", (String) session.binder);
            BackgroundTask.start();
        }

        SQLiteDatabase database = null;
        Cursor cursor = null;
        PagedResult result = new PagedResult();

        try {
            database = SwnDatabaseHelper.getDatabase(session, store.context).getReadableDatabase();
            if (groupIds == null && filter == null) {
                cursor = database.rawQuery("SELECT * FROM GROUPS ORDER BY GROUP_ID LIMIT ? OFFSET ?", new String[]{String.valueOf(paging.pageSize), String.valueOf((paging.pageNumber - 1) * paging.pageSize)});
            }

            if (groupIds == null && filter != null) {
                // The filter matches as a substring of NAME or DESCRIPTION and is spliced into the
                // SQL text with its single quotes doubled.
                cursor = database.rawQuery("SELECT * FROM GROUPS WHERE  (NAME LIKE '%LIKE_STATEMNT%' OR DESCRIPTION LIKE '%LIKE_STATEMNT%') ORDER BY GROUP_ID LIMIT ? OFFSET ?".replace("LIKE_STATEMNT", escapeQuotes(filter)), new String[]{String.valueOf(paging.pageSize), String.valueOf((paging.pageNumber - 1) * paging.pageSize)});
            }

            if (groupIds != null && filter == null) {
                // The group ids are spliced into the IN list as ContactStore.toDisplayString
                // renders them.
                cursor = database.rawQuery("SELECT * FROM GROUPS WHERE ID IN ( IN_STMT ) ORDER BY GROUP_ID LIMIT ? OFFSET ?".replace("IN_STMT", ContactStore.toDisplayString(groupIds)), new String[]{String.valueOf(paging.pageSize), String.valueOf((paging.pageNumber - 1) * paging.pageSize)});
            }

            // With both ids and a filter, the ids and the filter go as parameters.
            String[] idsAndFilter = null;
            if (groupIds != null && filter != null) {
                // idsAndFilter holds the ids followed by the pattern twice, once for NAME and once
                // for DESCRIPTION. pageArgs adds the limit and the offset after them. With ids 4
                // and 9, filter ops, page 2 and size 10, pageArgs is 4, 9, %ops%, %ops%, 10, 10.
                idsAndFilter = new String[groupIds.size() + 2];
                for (int i = 0; i < groupIds.size(); i++) idsAndFilter[i] = String.valueOf(groupIds.get(i));
                idsAndFilter[groupIds.size()] = idsAndFilter[groupIds.size() + 1] = "%" + filter + "%";
                String[] pageArgs = Arrays.copyOf(idsAndFilter, groupIds.size() + 4);
                pageArgs[groupIds.size() + 2] = String.valueOf(paging.pageSize);
                pageArgs[groupIds.size() + 3] = String.valueOf((paging.pageNumber - 1) * paging.pageSize);
                // One placeholder is generated per id, so the placeholders line up with pageArgs.
                // The filter is bound as a parameter here, so escapeQuotes is not applied.
                cursor = database.rawQuery("SELECT * FROM GROUPS WHERE ID IN ( IN_STMT ) AND (NAME LIKE ? OR DESCRIPTION LIKE ?) ORDER BY GROUP_ID LIMIT ? OFFSET ?".replace("IN_STMT", String.join(",", Collections.nCopies(groupIds.size(), "?"))), pageArgs);
            }

            Vector groups = new Vector();

            while (cursor.moveToNext()) {
                RecipientGroup group = new RecipientGroup();
                group.id = cursor.getLong(cursor.getColumnIndex("ID"));
                group.name = cursor.getString(cursor.getColumnIndex("NAME"));
                group.description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                // mobileSync is set to true for every row read here. synced starts false and turns
                // true only when IS_SUCCESSFUL is above zero.
                group.mobileSync = true;
                group.synced = false;
                if (cursor.getInt(cursor.getColumnIndex("IS_SUCCESSFUL")) > 0) {
                    group.synced = true;
                }

                groups.addElement(group);
            }

            result.items = groups;
            result.paging = paging;
            // The page cursor is closed before the variable is reused for the count query.
            cursor.close();
            if (groupIds == null && filter == null) {
                cursor = database.rawQuery("SELECT COUNT(1) FROM GROUPS", null);
            }

            if (groupIds == null && filter != null) {
                cursor = database.rawQuery("SELECT COUNT(1) FROM GROUPS WHERE (NAME LIKE '%LIKE_STATEMNT%' OR DESCRIPTION LIKE '%LIKE_STATEMNT%')".replace("LIKE_STATEMNT", escapeQuotes(filter)), null);
            }

            if (groupIds != null && filter == null) {
                cursor = database.rawQuery("SELECT COUNT(1) FROM GROUPS WHERE ID IN ( IN_STMT )".replace("IN_STMT", ContactStore.toDisplayString(groupIds)), null);
            }

            if (groupIds != null && filter != null) {
                // Reuses idsAndFilter without the paging values, since the count has no LIMIT or
                // OFFSET; its ids and two patterns match this query's placeholders.
                cursor = database.rawQuery("SELECT COUNT(1) FROM GROUPS WHERE ID IN ( IN_STMT ) AND (NAME LIKE ? OR DESCRIPTION LIKE ?)".replace("IN_STMT", String.join(",", Collections.nCopies(groupIds.size(), "?"))), idsAndFilter);
            }

            // COUNT(1) yields one row, whose first column becomes totalCount.
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            result.totalCount = count;
        } catch (Exception e) {
            // On failure the exception goes to the caller once the database and cursor are
            // closed, and no partly filled result is returned.
            if (database != null && database.isOpen()) {
                database.close();
            }

            if (cursor != null) {
                cursor.close();
            }

            ReportUtils.report("getGroups", ContactStore.class);
            ReportUtils.report("getOfflineGroups", GroupRepository.class);
            throw e;
        } catch (Throwable t) {
            if (database != null && database.isOpen()) {
                database.close();
            }

            if (cursor != null) {
                cursor.close();
            }

            ReportUtils.report("getGroups", ContactStore.class);
            throw t;
        }

        // Success path: the cursor here is the count cursor, and the page cursor was closed
        // earlier.
        if (database != null && database.isOpen()) {
            database.close();
        }

        cursor.close();
        Trace.exit(ContactStore.class.getName(),
                "getGroups");
        BackgroundTask.start();
        ReportUtils.report("getOfflineGroups", GroupRepository.class);
        return result;
    }

    // doubles single quotes so the value stays inside the SQL string literal
    private static String escapeQuotes(String value) {
        // Each quote is doubled independently, so a'b'c becomes a''b''c.
        return value.replace("'", "''");
    }
}
