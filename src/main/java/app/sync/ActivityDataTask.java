/*
 * Runs one of eleven screen requests off the UI thread and then hands the outcome to the activity
 * that started it. The kind fixed at construction drives three matching switches. doInBackground
 * casts the activity to its concrete type, reads its filters and SWNApplication.session, calls the
 * server, and stores a PagedResult in result (kind 0 sends a message instead). onError wraps the
 * exception in an ErrorReportRunnable, and onComplete posts a ResultReportRunnable after caching
 * some IMS pages. Shared state read or written here includes SWNApplication.session, the
 * SelectionManager and IMSConsoleActivity statics, ImsMessage.maxSessionMessageId and CacheHolder.
 */
package app.sync;

import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.ComposeMessageActivity;
import com.obmerex.mobile.activities.ContactPointsStatisticsActivity;
import com.obmerex.mobile.activities.ContactsListActivity;
import com.obmerex.mobile.activities.ContactsLookupActivity;
import com.obmerex.mobile.activities.GroupsListActivity;
import com.obmerex.mobile.activities.IMSCommentsActivity;
import com.obmerex.mobile.activities.IMSConsoleActivity;
import com.obmerex.mobile.activities.IMSGWBActivity;
import com.obmerex.mobile.activities.MessagesHistoryActivity;
import com.obmerex.mobile.activities.ScenariosActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;

import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.log.Trace;
import app.model.SenderInfo;
import app.alert.AlertSoapRequest;
import app.alert.ImsMessage;
import app.alert.MessageException;
import app.api.AlertingClient;
import app.api.ImsServiceClient;
import app.api.ServiceCall;
import cache.CacheHolder;
import app.data.AccountInfo;
import app.data.Group;
import app.messaging.GroupRepository;
import app.messaging.ImsConnection;
import app.messaging.MessageService;
import app.model.Scenario;
import app.model.Message;
import app.model.MessageState;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.Session;
import app.model.ContactPointStatus;
import app.model.RequestCallback;
import app.model.ResultCode;
import app.model.SessionToken;
import app.model.SimpleMessage;
import app.core.SelectionManager;
import app.task.BackgroundTask;
import app.util.DateTime;
import soap.XmlNode;

/**
 * Runs the server request of one activity in the background and posts the outcome
 * back to that activity's UI thread; {@code kind} selects the activity and request.
 */
public final class ActivityDataTask extends BackgroundTask {
   /**
    * Each switch casts this to the concrete activity class that belongs to kind. If the activity
    * passed in does not match the kind, the cast throws ClassCastException in every one of the
    * three methods.
    */
   public final BaseActivity activity;
   /**
    * Holds a PageInfo for every kind but 0, and each case casts it back. For kind 0 it holds the
    * Session given to the compose constructor.
    */
   public final Object input;
   /**
    * Values 0 to 9 have their own cases. Every other value, negative ones included, falls to the
    * default branch, which expects a SelectGroupsActivity.
    */
   public final int kind;
   /**
    * Output of doInBackground that onComplete and the posted runnables read. It stays null if a
    * case throws before its final assignment.
    */
   public Object result;

   /**
    * For every kind but 0, the page is the pagination of the request. For kinds 5 to 7 it is also
    * part of the cache key built in onComplete.
    */
   public ActivityDataTask(BaseActivity a, PageInfo page, int kind) {
      super();
      this.kind = kind;
      this.activity = a;
      // The PageInfo is also kept for onComplete, so a cached page is stored under the same
      // pagination that was requested.
      this.input = page;
   }

   /**
    * Always creates a kind 0 task. The ComposeMessageActivity parameter type guarantees that the
    * cast in all three switches succeeds.
    */
   public ActivityDataTask(ComposeMessageActivity a, Message message, Session user) {
      super();
      this.kind = 0;
      this.activity = a;
      // For kind 0 the result field carries the outgoing message into doInBackground. That case
      // never assigns result, so it still holds the message when onComplete runs.
      this.result = message;
      // This session is used only for saving the draft. The send request itself builds its token
      // from SWNApplication.session.
      this.input = user;
   }

   @Override
   public final void doInBackground() throws MessageException {
      switch(this.kind) {
      case 0: {
         int mode = ComposeMessageActivity.DEFAULT_CODE;
         Message message = (Message)this.result;
         Session user = (Session)this.input;
         ComposeMessageActivity composer = (ComposeMessageActivity)this.activity;
         // The draft is saved before any server call, so it is kept even when SendMessage fails.
         composer.saveDraft(message, user);
         MessageService service = composer.presenter;
         Session session = SWNApplication.session;
         String messageId = composer.messageId;
         Trace.enter(MessageService.class.getName(), "sendMessage");
         BackgroundTask.checkpoint();
         // Only the keys of the selection tables are kept. Groups selected with the flag true
         // become the callback payload, and those selected with false become its target.
         Hashtable selected = SelectionManager.getSelectedGroups((String)session.binder, messageId, true);
         Enumeration keys = selected.keys();
         Vector groupKeys = new Vector(selected.size());

         while(keys.hasMoreElements()) {
            groupKeys.addElement(keys.nextElement());
         }

         groupKeys.size();
         Hashtable otherSelected = SelectionManager.getSelectedGroups((String)session.binder, messageId, false);
         Enumeration otherKeys = otherSelected.keys();
         Vector otherGroupKeys = new Vector(otherSelected.size());

         while(otherKeys.hasMoreElements()) {
            otherGroupKeys.addElement(otherKeys.nextElement());
         }

         // All recipients selected for this message id become the callback owner. The three
         // vectors travel to the server inside the request through the callback.
         Vector recipients = SelectionManager.getAllSelectedRecipients((String)session.binder, messageId);
         RequestCallback callback = new RequestCallback();
         callback.owner = recipients;
         callback.payload = groupKeys;
         callback.target = otherGroupKeys;
         // SelectionManager.currentMessage must be non-null here because its id is read directly.
         // The message is passed on only when its id matches messageId ignoring case; otherwise
         // the request gets null for it.
         Message currentMessage = SelectionManager.currentMessage.id.equalsIgnoreCase(messageId) ? SelectionManager.currentMessage : null;
         SelectionManager.checkCurrentMessage(messageId);
         SenderInfo sender = SelectionManager.sender;
         SelectionManager.checkCurrentMessage(messageId);
         Session currentUser = SelectionManager.currentUser;
         // Every server call in this class takes its token from session.context, which must hold a
         // SessionToken or the cast throws.
         SessionToken token = (SessionToken)session.context;
         AlertingClient client = service.messageClient;
         XmlNode response = null;

         // Any exception from the SendMessage call is caught and thrown on to onError, as the other
         // kinds' calls are, so the status below is read only from a response.
         try {
            Trace.enter(AlertingClient.class.getName(), "sendMessage", "SessionToken", token);
            BackgroundTask.checkpoint();
            response = client.callAlert(new AlertSoapRequest(currentMessage, sender, currentUser, callback, token), "SendMessage");
            response.toString();
         } catch (Exception e) {
            e.getMessage();
            throw e;
         }

         // The status is parsed only so it can be logged. The result still holds the outgoing
         // message afterwards.
         MessageState state = MessageState.fromLabel(ServiceCall.getString(response, "Status"));
         Trace.debug(MessageService.class.getName(), "sendMessage", "Message sent; ", "status", state);
         BackgroundTask.checkpoint();
         Trace.exit(MessageService.class.getName(), "sendMessage");
         BackgroundTask.checkpoint();
         return;
      }
      case 1: {
         // The filters are read from the activity when the task runs, not when it was created.
         // Changes made before that point are therefore included in the request.
         ContactPointsStatisticsActivity statistics = (ContactPointsStatisticsActivity)this.activity;
         MessageService service = statistics.dataSource;
         Session session = SWNApplication.session;
         String messageId = statistics.messageId;
         Vector contactPointTypes = statistics.contactPointTypes;
         Vector recipientFilter = statistics.recipientFilter;
         Integer gwbIndex = statistics.gwbIndex;
         Integer statusId = statistics.statusId;
         Trace.enter(MessageService.class.getName(), "getContactPoints", "Session", session, "MessageID", messageId);
         BackgroundTask.checkpoint();
         SessionToken token = (SessionToken)session.context;
         AlertingClient client = service.messageClient;
         Trace.enter(AlertingClient.class.getName(), "getContactPoints", "SessionToken", token, "messageId", messageId);
         BackgroundTask.checkpoint();
         PagedResult page = new PagedResult();
         PageInfo pagination = (PageInfo)this.input;
         // Request type 5 is built from the token and the page, and the message id and filter
         // fields are set on it afterwards.
         AlertSoapRequest request = new AlertSoapRequest(5, token, pagination);
         request.contactPointTypes = contactPointTypes;
         request.deliveryStates = recipientFilter;
         request.messageId = messageId;
         request.gwbIndex = gwbIndex;
         request.deliveryStatusId = statusId;
         XmlNode response = client.callAlert(request, "GetAlertContactPoints");
         PrintStream out = System.out;
         out.println("getcontactPoints " + response.toString());
         // The page index comes from the server's FoundPageIndex, while the page size comes from
         // the request. For example, a request for page 3 of size 20 answered with FoundPageIndex
         // 2 yields paging (2, 20).
         int pageIndex = (int)ServiceCall.getLong(response, "FoundPageIndex", true);
         int pageSize = pagination.pageSize;
         page.paging = new PageInfo(pageIndex, pageSize);
         // VirtualRowsCount is the total across all pages, narrowed from long to int.
         page.totalCount = (int)ServiceCall.getLong(response, "VirtualRowsCount", true);
         XmlNode statuses = (XmlNode)response.getChild("StatusesList");
         Vector items = new Vector();
         // If the response has no StatusesList, items stays an empty vector rather than null.
         if(statuses != null) {
            out.println("contact points " + statuses.toString());

            for(int i = 0; i < statuses.children.size(); ++i) {
               XmlNode node = (XmlNode)statuses.getChildAt(i);
               ContactPointStatus recipient = new ContactPointStatus();
               recipient.name = ServiceCall.getString(node, "RecipientFullName");
               // The contact field receives the parsed StatusTimestamp, not a name or an address.
               recipient.contact = DateTime.parseDate(ServiceCall.getString(node, "StatusTimestamp"));
               recipient.label = ServiceCall.getString(node, "DeviceLabel");
               recipient.address = ServiceCall.getString(node, "Address");
               items.addElement(recipient);
            }
         }

         page.items = items;
         ReportUtils.report("getContactPoints", MessageService.class);
         this.result = page;
         return;
      }
      case 2: {
         ContactsListActivity contacts = (ContactsListActivity)this.activity;
         GroupRepository repository = contacts.contactService;
         long groupId = contacts.groupId;
         Hashtable searchParams = contacts.searchParams;
         Session session = SWNApplication.session;
         // Passes null for the selected ids. The lookup case below passes the activity's
         // selectedIds; otherwise the two cases make the same call.
         this.result = repository.getBriefRecipients(groupId, (Vector)null, searchParams, (PageInfo)this.input, session);
         return;
      }
      case 3: {
         ContactsLookupActivity lookup = (ContactsLookupActivity)this.activity;
         GroupRepository repository = lookup.contactService;
         long groupId = lookup.groupId;
         Vector selectedIds = lookup.selectedIds;
         Hashtable searchParams = lookup.searchParams;
         Session session = SWNApplication.session;
         this.result = repository.getBriefRecipients(groupId, selectedIds, searchParams, (PageInfo)this.input, session);
         return;
      }
      case 4: {
         GroupsListActivity groupsList = (GroupsListActivity)this.activity;
         GroupRepository store = groupsList.groupStore;
         String query = groupsList.searchQuery;
         Session session = SWNApplication.session;
         // Fetches a page of groups with no selected ids, then updates the sync status of that
         // page's items before the result is read.
         PagedResult groups = store.getGroups(query, null, (PageInfo)this.input, session);
         this.result = groups;
         GroupRepository syncStore = groupsList.groupStore;
         Session syncSession = SWNApplication.session;
         Vector items = groups.items;
         syncStore.updateSyncStatus(syncSession, items);
         groups.items = items;
         // syncRequired is recomputed only right after login; at other times it keeps its earlier
         // value.
         if(groupsList.justLoggedIn) {
            groupsList.syncRequired = groupsList.groupStore.mobileGroupsExists(SWNApplication.session);
         }

         return;
      }
      case 5: {
         IMSCommentsActivity comments = (IMSCommentsActivity)this.activity;
         ImsConnection connection = comments.commentStore;
         Session session = SWNApplication.session;
         Group request = comments.request;
         String name = ImsConnection.class.getName();
         SessionToken token = (SessionToken)session.context;
         PageInfo pagination = (PageInfo)this.input;
         Trace.enter(name, "getIMMessageComments", "SessionToken", token, "Pagination", pagination);
         BackgroundTask.checkpoint();
         // The connection field is cast to ImsServiceClient, which all three IMS cases use to send
         // ImsMessage requests.
         ImsServiceClient client = (ImsServiceClient)connection.connection;
         Trace.enter(ImsServiceClient.class.getName(), "getIMMessageComments", "SessionToken", (SessionToken)session.context, "Pagination", pagination);
         BackgroundTask.checkpoint();
         SessionToken requestToken = (SessionToken)session.context;
         String binder = (String)session.binder;
         String handle = (String)session.handle;
         // The ImsMessage combines the action name with the token, the binder and handle from the
         // session, the group the comments belong to, and the page.
         ImsMessage message = new ImsMessage("GetIMSEntityComments", requestToken, binder, handle, request, pagination);
         PagedResult page = new PagedResult();
         Vector items = new Vector();
         XmlNode response = client.callImsService(message, "GetIMSEntityComments");
         XmlNode paging = (XmlNode)response.getChild("Pagination");
         ServiceCall.getLong(paging, "TotalRowCount", true);
         // Unlike the alerting cases, both the page index and the page size come from the
         // response's Pagination node.
         int pageIndex = (int)ServiceCall.getLong(paging, "PageIndex", true);
         int pageSize = (int)ServiceCall.getLong(paging, "PageSize", true);
         page.paging = new PageInfo(pageIndex, pageSize);
         page.totalCount = (int)ServiceCall.getLong(paging, "TotalRowCount", true);
         // The Items node is required here. Without it, list is null and the loop throws before
         // result is set.
         XmlNode list = (XmlNode)response.getChild("Items");

         for(int i = 0; i < list.children.size(); ++i) {
            // AccountInfo is reused as a comment record: label is CommentId, data is the CreatedOn
            // date, path is the text and url is the user name.
            AccountInfo comment = new AccountInfo();
            XmlNode node = (XmlNode)list.getChildAt(i);
            node.getChild("CommentId");
            comment.label = ServiceCall.getString(node, "CommentId");
            comment.data = DateTime.parseDate(ServiceCall.getString(node, "CreatedOn"));
            comment.path = ServiceCall.getString(node, "Message");
            comment.url = ServiceCall.getString(node, "UserName");
            ServiceCall.getLong(node, "UserId", true);
            items.addElement(comment);
            // The value is overwritten on every item, so after the loop it holds the last item's
            // CommentId, not a numeric maximum. An empty page leaves it unchanged.
            ImsMessage.maxSessionMessageId = comment.label;
         }

         page.items = items;
         new Date().getTime();
         Trace.exit(ImsServiceClient.class.getName(), "getIMMessageComments");
         BackgroundTask.checkpoint();
         Trace.exit(ImsConnection.class.getName(), "getIMMessageComments");
         BackgroundTask.checkpoint();
         this.result = page;
         return;
      }
      case 6: {
         IMSConsoleActivity console = (IMSConsoleActivity)this.activity;
         Group filter = console.searchFilter;
         PageInfo pagination = (PageInfo)this.input;
         // With no search filter, the console browses the entities under the last breadcrumb using
         // GetMobileIMSEntities. With a filter, it runs SearchMobileIMSEntities on the filter
         // group. Both use the static sort key and direction.
         if(filter == null) {
            ImsConnection connection = console.manager;
            Session session = SWNApplication.session;
            // onComplete reads the last crumb and the static sort settings again to build the
            // cache key. That key matches this request only if those values are unchanged.
            Group crumb = console.getLastCrumb();
            int depth = IMSConsoleActivity.finishDepth;
            String sortKey = IMSConsoleActivity.sortKey;
            Trace.enter(ImsConnection.class.getName(), "getIMMessages", "SessionToken", (SessionToken)session.context, "Pagination", pagination);
            BackgroundTask.checkpoint();
            ImsServiceClient client = (ImsServiceClient)connection.connection;
            Trace.enter(ImsServiceClient.class.getName(), "getIMMessages", "SessionToken", (SessionToken)session.context, "Pagination", pagination);
            BackgroundTask.checkpoint();
            SessionToken token = (SessionToken)session.context;
            String binder = (String)session.binder;
            String handle = (String)session.handle;
            ImsMessage message = new ImsMessage("GetMobileIMSEntities", token, binder, handle, crumb, pagination);
            message.sortField = sortKey;
            message.ascending = IMSConsoleActivity.ascending;
            // Parsing the response into a page is left to ImsServiceClient.parsePagedItems, unlike
            // the comments and GWB cases, which parse the response inline.
            PagedResult page = ImsServiceClient.parsePagedItems(client.callImsService(message, "GetMobileIMSEntities"));
            Trace.exit(ImsServiceClient.class.getName(), "getIMMessages");
            BackgroundTask.checkpoint();
            Trace.exit(ImsConnection.class.getName(), "getIMMessages");
            BackgroundTask.checkpoint();
            this.result = page;
         } else {
            ImsConnection connection = console.manager;
            Session session = SWNApplication.session;
            int depth = IMSConsoleActivity.finishDepth;
            String sortKey = IMSConsoleActivity.sortKey;
            Trace.enter(ImsConnection.class.getName(), "getFilteredIMMessages", "SessionToken", (SessionToken)session.context, "Pagination", pagination);
            BackgroundTask.checkpoint();
            ImsServiceClient client = (ImsServiceClient)connection.connection;
            Trace.enter(ImsServiceClient.class.getName(), "getFilteredIMMessages", "SessionToken", (SessionToken)session.context, "Pagination", pagination);
            BackgroundTask.checkpoint();
            SessionToken token = (SessionToken)session.context;
            String binder = (String)session.binder;
            String handle = (String)session.handle;
            ImsMessage message = new ImsMessage("SearchMobileIMSEntities", token, binder, handle, filter, pagination);
            message.sortField = sortKey;
            message.ascending = IMSConsoleActivity.ascending;
            PagedResult page = ImsServiceClient.parsePagedItems(client.callImsService(message, "SearchMobileIMSEntities"));
            Trace.exit(ImsServiceClient.class.getName(), "getFilteredIMMessages");
            BackgroundTask.checkpoint();
            Trace.exit(ImsConnection.class.getName(), "getFilteredIMMessages");
            BackgroundTask.checkpoint();
            this.result = page;
         }

         return;
      }
      case 7: {
         IMSGWBActivity gwb = (IMSGWBActivity)this.activity;
         ImsConnection connection = gwb.manager;
         Session session = SWNApplication.session;
         Group item = gwb.item;
         String name = ImsConnection.class.getName();
         SessionToken token = (SessionToken)session.context;
         PageInfo pagination = (PageInfo)this.input;
         Trace.enter(name, "getIMMessageGWB", "SessionToken", token, "Pagination", pagination);
         BackgroundTask.checkpoint();
         ImsServiceClient client = (ImsServiceClient)connection.connection;
         Trace.enter(ImsServiceClient.class.getName(), "getIMMessageGWB", "SessionToken", (SessionToken)session.context, "Pagination", pagination);
         BackgroundTask.checkpoint();
         SessionToken requestToken = (SessionToken)session.context;
         String binder = (String)session.binder;
         String handle = (String)session.handle;
         // Requests the responses recorded for the given group item, paged in the same way as the
         // comments case.
         ImsMessage message = new ImsMessage("GetGwbs", requestToken, binder, handle, item, pagination);
         PagedResult page = new PagedResult();
         Vector items = new Vector();
         XmlNode response = client.callImsService(message, "GetGwbs");
         XmlNode paging = (XmlNode)response.getChild("Pagination");
         ServiceCall.getLong(paging, "TotalRowCount", true);
         int pageIndex = (int)ServiceCall.getLong(paging, "PageIndex", true);
         int pageSize = (int)ServiceCall.getLong(paging, "PageSize", true);
         page.paging = new PageInfo(pageIndex, pageSize);
         page.totalCount = (int)ServiceCall.getLong(paging, "TotalRowCount", true);
         XmlNode list = (XmlNode)response.getChild("Items");

         for(int i = 0; i < list.children.size(); ++i) {
            AccountInfo reply = new AccountInfo();
            XmlNode node = (XmlNode)list.getChildAt(i);
            // Fields are reused for a response: label is ResponseId, data is the ResponseDate,
            // path is the free-form text and url is the responder line built below.
            reply.label = ServiceCall.getString(node, "ResponseId");
            reply.data = DateTime.parseDate(ServiceCall.getString(node, "ResponseDate"));
            reply.path = ServiceCall.getString(node, "FreeFormResponse");
            StringBuilder builder = new StringBuilder();
            String userName = ServiceCall.getString(node, "Username");
            // The responder line is the user name, followed by " via " and the modality when one
            // is present. For example, Username user1 and Modality SMS give "user1 via SMS". A
            // missing or empty Username with Modality Email gives " via Email", with a leading
            // space.
            String via = "";
            // "anyType{}" marks an empty SOAP value
            StringBuilder line = builder.append(userName != null
                  && ServiceCall.getString(node, "Username").indexOf("anyType{}") == -1
                  ? ServiceCall.getString(node, "Username").toString() : "");
            if(ServiceCall.getString(node, "Modality") != null && ServiceCall.getString(node, "Modality").indexOf("anyType{}") == -1) {
               via = " via " + ServiceCall.getString(node, "Modality");
            }

            reply.url = line.append(via).toString();
            items.addElement(reply);
            // As with comments, the last response on the page is the one left in
            // maxSessionMessageId.
            ImsMessage.maxSessionMessageId = reply.label;
         }

         page.items = items;
         new Date().getTime();
         Trace.exit(ImsServiceClient.class.getName(), "getIMMessageGWB");
         BackgroundTask.checkpoint();
         Trace.exit(ImsConnection.class.getName(), "getIMMessageGWB");
         BackgroundTask.checkpoint();
         this.result = page;
         return;
      }
      case 8: {
         MessagesHistoryActivity history = (MessagesHistoryActivity)this.activity;
         // checkSync is refreshed only right after login. It goes through groupRepository, not
         // through the dataStore used for the history request below.
         if(history.justLoggedIn) {
            history.checkSync = history.groupRepository.mobileGroupsExists(SWNApplication.session);
         }

         MessageService service = history.dataStore;
         Session session = SWNApplication.session;
         String name = MessageService.class.getName();
         PageInfo pagination = (PageInfo)this.input;
         Trace.enter(name, "getMessagesHistory", "Session", session, "pagination", pagination);
         BackgroundTask.checkpoint();
         SessionToken token = (SessionToken)session.context;
         AlertingClient client = service.messageClient;
         Trace.enter(AlertingClient.class.getName(), "getMessagesHistory", "SessionToken", token, "Pagination", pagination);
         BackgroundTask.checkpoint();
         PagedResult page = new PagedResult();
         // Request type 4 asks for one page of message history. As with contact points, the page
         // size in the result is taken from the request.
         XmlNode response = client.callAlert(new AlertSoapRequest(4, token, pagination), "GetMobileMessagesHistory");
         int pageIndex = (int)ServiceCall.getLong(response, "FoundPageIndex", true);
         int pageSize = pagination.pageSize;
         page.paging = new PageInfo(pageIndex, pageSize);
         page.totalCount = (int)ServiceCall.getLong(response, "VirtualRowsCount", true);
         XmlNode list = (XmlNode)response.getChild("MessagesHistory");
         Vector items = new Vector();

         for(int i = 0; i < list.children.size(); ++i) {
            XmlNode node = (XmlNode)list.getChildAt(i);
            // Entries without a MessageId are logged and left out. Skipped entries still count
            // towards totalCount, so a page can hold fewer items than the total suggests.
            Object id = node.getChild("MessageId");
            if(id != null) {
               Message message = new SimpleMessage();
               message.id = id.toString();
               Object subject = node.getChild("MessageSubject");
               // MessageSubject is stored in message.text and MessageBody in message.subject.
               message.text = subject != null ? subject.toString() : null;
               Object body = node.getChild("MessageBody");
               message.subject = body != null ? body.toString() : null;
               Object status = node.getChild("MessageStatus");
               // The status is parsed only to check that it is numeric. A failure is logged, the
               // value is not stored, and the message is still added.
               if(status != null) {
                  try {
                     Integer.parseInt(status.toString());
                  } catch (NumberFormatException e) {
                     BackgroundTask.logError();
                  }
               }

               Object sent = node.getChild("SendTimestamp");
               // The same SendTimestamp string feeds both contact, through parseDate, and sentAt,
               // through parseTimestamp. Both stay null when it is absent.
               message.contact = sent != null ? DateTime.parseDate(sent.toString()) : null;
               message.sentAt = sent != null ? DateTime.parseTimestamp(sent.toString()) : null;
               Object ims = node.getChild("IMS");
               if(ims != null) {
                  ims.toString();
               }

               items.addElement(message);
            } else {
               BackgroundTask.logMissing();
            }
         }

         page.items = items;
         Trace.exit(AlertingClient.class.getName(), "getMessagesHistory");
         BackgroundTask.checkpoint();
         Trace.exit(MessageService.class.getName(), "getMessagesHistory");
         BackgroundTask.checkpoint();
         this.result = page;
         return;
      }
      case 9: {
         MessageService service = ((ScenariosActivity)this.activity).store;
         Session session = SWNApplication.session;
         String name = MessageService.class.getName();
         PageInfo pagination = (PageInfo)this.input;
         Trace.enter(name, "getScenariosList", "Session", session, "pagination", pagination);
         BackgroundTask.checkpoint();
         SessionToken token = (SessionToken)session.context;
         AlertingClient client = service.messageClient;
         Trace.enter(AlertingClient.class.getName(), "getScenariosList", "SessionToken", token, "Pagination", pagination);
         BackgroundTask.checkpoint();
         PagedResult page = new PagedResult();
         // Request type 6 lists the scenarios the user can run, one page at a time.
         XmlNode response = client.callAlert(new AlertSoapRequest(6, token, pagination), "ListExecutableScenarios");
         int pageIndex = (int)ServiceCall.getLong(response, "FoundPageIndex", true);
         int pageSize = pagination.pageSize;
         page.paging = new PageInfo(pageIndex, pageSize);
         page.totalCount = (int)ServiceCall.getLong(response, "VirtualRowsCount", true);
         XmlNode list = (XmlNode)response.getChild("Scenarios");
         Vector items = new Vector();

         for(int i = 0; i < list.children.size(); ++i) {
            XmlNode node = (XmlNode)list.getChildAt(i);
            Scenario scenario = new Scenario();
            try {
               // The id is read before any other field. If reading it throws, the entry is skipped
               // before its name or description is read.
               scenario.id = ServiceCall.getLong(node, "Id", true);
            } catch (Exception e) {
               // entries without a readable id are skipped
               BackgroundTask.logMissing();
               continue;
            }

            scenario.name = ServiceCall.getString(node, "Name");
            scenario.description = ServiceCall.getString(node, "Description");
            items.addElement(scenario);
         }

         page.items = items;
         Trace.exit(AlertingClient.class.getName(), "getScenariosList");
         BackgroundTask.checkpoint();
         Trace.exit(MessageService.class.getName(), "getScenariosList");
         BackgroundTask.checkpoint();
         this.result = page;
         return;
      }
      default: {
         // Reached for every kind outside 0 to 9. Like kind 4, it loads groups and refreshes their
         // sync status, but it passes the activity's selectedIds and has no after-login check.
         SelectGroupsActivity selectGroups = (SelectGroupsActivity)this.activity;
         GroupRepository repository = selectGroups.groupsRepository;
         String query = selectGroups.searchQuery;
         Vector selectedIds = selectGroups.selectedIds;
         Session session = SWNApplication.session;
         PagedResult groups = repository.getGroups(query, selectedIds, (PageInfo)this.input, session);
         this.result = groups;
         GroupRepository syncRepository = selectGroups.groupsRepository;
         Session syncSession = SWNApplication.session;
         Vector items = groups.items;
         syncRepository.updateSyncStatus(syncSession, items);
         groups.items = items;
         return;
      }
      }
   }

   @Override
   public final void onError(Exception error) {
      // Each kind passes its own fixed code to ErrorReportRunnable, together with this task and
      // the error. The runnable is posted to that activity's UI thread, so any UI work happens
      // there rather than on the worker.
      switch(this.kind) {
      case 0: {
         // For kind 0, the compose screen gets the send failure. The draft saved before the call
         // remains stored.
         ErrorReportRunnable report = new ErrorReportRunnable(this, error, 0);
         ((ComposeMessageActivity)this.activity).runOnUiThread(report);
         return;
      }
      case 1: {
         ErrorReportRunnable report = new ErrorReportRunnable(this, error, 2);
         ((ContactPointsStatisticsActivity)this.activity).runOnUiThread(report);
         return;
      }
      case 2: {
         ErrorReportRunnable report = new ErrorReportRunnable(this, error, 3);
         ((ContactsListActivity)this.activity).runOnUiThread(report);
         return;
      }
      case 3: {
         ErrorReportRunnable report = new ErrorReportRunnable(this, error, 4);
         ((ContactsLookupActivity)this.activity).runOnUiThread(report);
         return;
      }
      case 4: {
         ErrorReportRunnable report = new ErrorReportRunnable(this, error, 6);
         ((GroupsListActivity)this.activity).runOnUiThread(report);
         return;
      }
      case 5: {
         ErrorReportRunnable report = new ErrorReportRunnable(this, error, 7);
         ((IMSCommentsActivity)this.activity).runOnUiThread(report);
         return;
      }
      case 6: {
         ErrorReportRunnable report = new ErrorReportRunnable(this, error, 9);
         ((IMSConsoleActivity)this.activity).runOnUiThread(report);
         return;
      }
      case 7: {
         ErrorReportRunnable report = new ErrorReportRunnable(this, error, 12);
         ((IMSGWBActivity)this.activity).runOnUiThread(report);
         return;
      }
      case 8: {
         ErrorReportRunnable report = new ErrorReportRunnable(this, error, 24);
         ((MessagesHistoryActivity)this.activity).runOnUiThread(report);
         return;
      }
      case 9: {
         ErrorReportRunnable report = new ErrorReportRunnable(this, error, 25);
         ((ScenariosActivity)this.activity).runOnUiThread(report);
         return;
      }
      default: {
         ErrorReportRunnable report = new ErrorReportRunnable(this, error, 28);
         ((SelectGroupsActivity)this.activity).runOnUiThread(report);
         return;
      }
      }
   }

   @Override
   public final void onComplete() {
      // The success codes also differ per kind: 4, 6, 7, 8, 10, 11, 13, 16, 28 and 29 for kinds 0
      // to 9. Each runnable receives this task, so it can read result and activity.
      switch(this.kind) {
      case 0: {
         ResultReportRunnable task = new ResultReportRunnable(4, this);
         ((ComposeMessageActivity)this.activity).runOnUiThread(task);
         return;
      }
      case 1: {
         ResultReportRunnable task = new ResultReportRunnable(6, this);
         ((ContactPointsStatisticsActivity)this.activity).runOnUiThread(task);
         return;
      }
      case 2: {
         ResultReportRunnable task = new ResultReportRunnable(7, this);
         ((ContactsListActivity)this.activity).runOnUiThread(task);
         return;
      }
      case 3: {
         ResultReportRunnable task = new ResultReportRunnable(8, this);
         ((ContactsLookupActivity)this.activity).runOnUiThread(task);
         return;
      }
      case 4: {
         ResultReportRunnable task = new ResultReportRunnable(10, this);
         ((GroupsListActivity)this.activity).runOnUiThread(task);
         return;
      }
      case 5: {
         // The page is cached under a key built from ResultCode.IMS_COMMENTS, the request group's
         // code and the pagination. The cache is written before the UI update is posted, so the
         // page is already stored when the runnable runs.
         Object[] keyParts = new Object[2];
         IMSCommentsActivity comments = (IMSCommentsActivity)this.activity;
         Group request = comments.request;
         PageInfo pagination = (PageInfo)this.input;
         keyParts[0] = ResultCode.IMS_COMMENTS;
         keyParts[1] = request.code;
         CacheHolder.put(CacheHolder.pageKey(keyParts, pagination), (PagedResult)this.result);
         comments.runOnUiThread(new ResultReportRunnable(11, this));
         return;
      }
      case 6: {
         IMSConsoleActivity console = (IMSConsoleActivity)this.activity;
         // Only unfiltered console pages are cached, keyed by crumb, page, sort direction and sort
         // key. Search results are posted without being cached.
         if(console.searchFilter == null) {
            Group crumb = console.getLastCrumb();
            boolean ascending = IMSConsoleActivity.ascending;
            String sortKey = IMSConsoleActivity.sortKey;
            CacheHolder.put(CacheHolder.imsConsoleKey(crumb, (PageInfo)this.input, ascending, sortKey), (PagedResult)this.result);
         }

         console.runOnUiThread(new ResultReportRunnable(13, this));
         return;
      }
      case 7: {
         Object[] keyParts = new Object[2];
         IMSGWBActivity gwb = (IMSGWBActivity)this.activity;
         Group item = gwb.item;
         PageInfo pagination = (PageInfo)this.input;
         // Uses the same key scheme as the comments case, with ResultCode.IMS_GWB and the item's
         // code in place of the comments code.
         keyParts[0] = ResultCode.IMS_GWB;
         keyParts[1] = item.code;
         CacheHolder.put(CacheHolder.pageKey(keyParts, pagination), (PagedResult)this.result);
         gwb.runOnUiThread(new ResultReportRunnable(16, this));
         return;
      }
      case 8: {
         ResultReportRunnable task = new ResultReportRunnable(28, this);
         ((MessagesHistoryActivity)this.activity).runOnUiThread(task);
         return;
      }
      case 9: {
         ResultReportRunnable task = new ResultReportRunnable(29, this);
         ((ScenariosActivity)this.activity).runOnUiThread(task);
         return;
      }
      default: {
         // Unlike the other kinds, completion for the default kind is posted as a
         // ActionRunnable.
         ActionRunnable task = new ActionRunnable(2, this);
         ((SelectGroupsActivity)this.activity).runOnUiThread(task);
         return;
      }
      }
   }
}
