/*
 * Runs one server operation, chosen by kind, for one of several activities, and hands the outcome
 * back to that activity's UI thread. doInBackground reads its inputs from public fields of the
 * activity and from SWNApplication.session. It then either stores what it fetched in result or
 * sends the payload that result already held. onComplete updates CacheHolder for the fetched or
 * changed data, then posts a runnable that receives this task, so result travels with it. onError
 * posts an ErrorReportRunnable with a code that differs for each kind.
 */
package app.sync;

import app.log.Trace;

import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.ContactDetailsActivity;
import com.obmerex.mobile.activities.IMSCommentsActivity;
import com.obmerex.mobile.activities.IMSDetailsActivity;
import com.obmerex.mobile.activities.IMSLocationsActivity;
import com.obmerex.mobile.activities.IMSNewTaskActivity;
import com.obmerex.mobile.activities.IMSTagActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.alert.ImsMessage;
import app.alert.UserSystemMessage;
import app.api.ImsServiceClient;
import app.api.ServiceCall;
import app.api.UserServiceClient;
import cache.CacheHolder;
import app.core.SelectionManager;
import app.data.AccountInfo;
import app.data.Contact;
import app.data.Creator;
import app.data.Group;
import app.data.Recipient;
import app.messaging.GroupRepository;
import app.messaging.ImsConnection;
import app.messaging.MessageService;
import app.model.ResultCode;
import app.model.Session;
import app.model.SessionToken;
import app.model.ThreadInfo;
import app.task.BackgroundTask;
import soap.XmlNode;

/**
 * Background work for several activities; {@code kind} selects which operation runs.
 */
public final class ActivityTask extends BackgroundTask {

	/**
	 * Chooses the operation: 0 contact details, 1 add comment, 2 item details, 3 fetch locations,
	 * 4 add location, 5 details for a new task, 6 fetch labels, 7 add label, and any other value
	 * the group addressee summary. The activity must be the matching subclass or the casts in
	 * doInBackground and onComplete throw ClassCastException.
	 */
	public final int kind;

	/**
	 * Source of every input read in doInBackground and the target of every runOnUiThread call in
	 * onError and onComplete.
	 */
	public final BaseActivity activity;

	// input for the add operations, output of the fetch operations
	public Object result;


	/**
	 * Meant for the kinds that fill result themselves: 0, 2, 3, 5, 6 and the default. result
	 * starts null, so kinds 1, 4 and 7 built here would attach null to their message.
	 */
	public ActivityTask(BaseActivity activity, int kind) {
		super();
		this.kind = kind;
		this.activity = activity;
	}


	/**
	 * item is the payload for the add kinds: an AccountInfo for kind 1, a Creator for kind 4 and a
	 * Contact for kind 7. A payload of another type throws ClassCastException when doInBackground
	 * casts it.
	 */
	public ActivityTask(BaseActivity activity, Object item, int kind) {
		super();
		this.kind = kind;
		this.activity = activity;
		this.result = item;
	}


	@Override
	public final void doInBackground() {
		// Every service call uses the session's credentials: binder is cast to String and used as
		// the username, handle as the password, and context as the SessionToken. An exception from
		// any call leaves the method at once, so result keeps its earlier value.
		switch (this.kind) {
			case 0: {
				ContactDetailsActivity contactActivity = (ContactDetailsActivity) this.activity;
				GroupRepository presenter = contactActivity.presenter;
				long contactId = contactActivity.contactId;
				Session session = SWNApplication.session;
				presenter.getClass();
				// The Trace.enter calls nest the repository step around the service-client step,
				// and the matching Trace.exit calls below close them in reverse order.
				Trace
						.enter(GroupRepository.class.getName(),
								"getContactDetails", "Contact ID",
								String.valueOf(contactId), "Session", session);
				BackgroundTask.checkpoint();
				// The details request takes a list of ids even for a single contact; here the list
				// holds only contactId, autoboxed to Long.
				Vector recipientIds = new Vector();
				recipientIds.addElement(contactId);
				String username = (String) session.binder;
				String password = (String) session.handle;
				SessionToken token = (SessionToken) session.context;
				UserServiceClient remoteService = presenter.remoteService;
				remoteService.getClass();
				Trace.enter(UserServiceClient.class.getName(),
						"getContactDetails", "SessionToken", token);
				BackgroundTask.checkpoint();
				UserSystemMessage message = new UserSystemMessage(
						5, username, password,
						token);
				message.recipientIds = recipientIds;
				// The Recipient element of the GetRecipientDetails reply becomes a new Recipient:
				// Id is read as a long, the names as strings, and the ContactPointList element is
				// parsed into the same object.
				XmlNode recipient = (XmlNode) remoteService.callUserService(
						message, "GetRecipientDetails").getChild("Recipient");
				Recipient contact = new Recipient();
				contact.id = ServiceCall.getLong(recipient, "Id", false);
				contact.firstName = ServiceCall.getString(recipient, "FirstName");
				contact.lastName = ServiceCall.getString(recipient, "LastName");
				UserServiceClient.parseContactPoints((XmlNode) recipient.getChild("ContactPointList"),
						contact);
				Trace.exit(UserServiceClient.class.getName(),
						"getContactDetails");
				BackgroundTask.checkpoint();
				Trace.exit(GroupRepository.class.getName(),
						"getContactDetails");
				BackgroundTask.checkpoint();
				// result is assigned only after every parse step has succeeded.
				this.result = contact;
				break;
			}
			case 1: {
				IMSCommentsActivity commentsActivity = (IMSCommentsActivity) this.activity;
				ImsConnection commentStore = commentsActivity.commentStore;
				Session session = SWNApplication.session;
				Group request = commentsActivity.request;
				commentStore.getClass();
				Trace
						.enter(ImsConnection.class.getName(), "addComment",
								"SessionToken",
								(SessionToken) session.context,
								"ItemID", request.code);
				BackgroundTask.checkpoint();
				ImsServiceClient client = (ImsServiceClient) commentStore.connection;
				client.getClass();
				Trace
						.enter(ImsServiceClient.class.getName(),
								"addComment", "SessionToken",
								(SessionToken) session.context,
								"ItemID", request.code);
				BackgroundTask.checkpoint();
				// The message carries the operation name, the token, the username, the password
				// and the target item. The same name is passed again to callImsService, and the
				// comment payload is attached before the call.
				ImsMessage message = new ImsMessage(
						"AddComment",
						(SessionToken) session.context,
						(String) session.binder,
						(String) session.handle, request);
				message.comment = (AccountInfo) this.result;
				client.callImsService(message, "AddComment");
				Trace.exit(ImsServiceClient.class.getName(),
						"addComment");
				BackgroundTask.checkpoint();
				// Reached only when callImsService returned without throwing.
				ReportUtils.report("addComment",
                        ImsConnection.class);
				break;
			}
			case 2: {
				IMSDetailsActivity detailsActivity = (IMSDetailsActivity) this.activity;
				ImsConnection manager = detailsActivity.manager;
				Session session = SWNApplication.session;
				Group item = detailsActivity.item;
				// The result is the same Group instance the activity holds, not a copy made
				// here.
				manager.fetchImMessageDetails(session, item);
				this.result = item;
				break;
			}
			case 3:
				// The list is stored as returned; onComplete casts it to Vector, so
				// fetchImLocations must return one.
				this.result = ((IMSLocationsActivity) this.activity).repository
						.fetchImLocations(SWNApplication.session);
				break;
			// Same steps as kind 1, except the operation is AddLocation and the payload is a
			// Creator set as message.location.
			case 4: {
				IMSLocationsActivity locationsActivity = (IMSLocationsActivity) this.activity;
				ImsConnection repository = locationsActivity.repository;
				Session session = SWNApplication.session;
				Group task = locationsActivity.task;
				repository.getClass();
				Trace
						.enter(ImsConnection.class.getName(),
								"addLocation", "SessionToken",
								(SessionToken) session.context,
								"ItemID", task.code);
				BackgroundTask.checkpoint();
				ImsServiceClient client = (ImsServiceClient) repository.connection;
				client.getClass();
				Trace
						.enter(ImsServiceClient.class.getName(),
								"addLocation", "SessionToken",
								(SessionToken) session.context,
								"ItemID", task.code);
				BackgroundTask.checkpoint();
				ImsMessage message = new ImsMessage(
						"AddLocation",
						(SessionToken) session.context,
						(String) session.binder,
						(String) session.handle, task);
				message.location = (Creator) this.result;
				client.callImsService(message, "AddLocation");
				Trace.exit(ImsServiceClient.class.getName(),
						"addLocation");
				BackgroundTask.checkpoint();
				ReportUtils.report("addLocation",
                        ImsConnection.class);
				break;
			}
			case 5: {
				Group newItem = new Group();
				// result points at newItem before the fetch. If fetchImMessageDetails throws,
				// result still holds a Group with only code set.
				this.result = newItem;
				IMSNewTaskActivity newTaskActivity = (IMSNewTaskActivity) this.activity;
				// The new Group's code is copied from the task's subtitle before
				// fetchImMessageDetails fills in the rest of the details.
				newItem.code = newTaskActivity.task.subtitle;
				newTaskActivity.repository.fetchImMessageDetails(SWNApplication.session,
						newItem);
				this.result = newItem;
				break;
			}
			case 6:
				// As in kind 3, the labels must come back as a Vector for onComplete's cast.
				this.result = ((IMSTagActivity) this.activity).repository
						.fetchImLabels(SWNApplication.session);
				break;
			// Same steps as kind 4, except the operation is AddLabel and the payload is a Contact
			// set as message.label.
			case 7: {
				IMSTagActivity tagActivity = (IMSTagActivity) this.activity;
				ImsConnection repository = tagActivity.repository;
				Session session = SWNApplication.session;
				Group task = tagActivity.task;
				repository.getClass();
				Trace
						.enter(ImsConnection.class.getName(), "addLabel",
								"SessionToken",
								(SessionToken) session.context,
								"ItemID", task.code);
				BackgroundTask.checkpoint();
				ImsServiceClient client = (ImsServiceClient) repository.connection;
				client.getClass();
				Trace
						.enter(ImsServiceClient.class.getName(),
								"addLabel", "SessionToken",
								(SessionToken) session.context,
								"ItemID", task.code);
				BackgroundTask.checkpoint();
				ImsMessage message = new ImsMessage(
						"AddLabel",
						(SessionToken) session.context,
						(String) session.binder,
						(String) session.handle, task);
				message.label = (Contact) this.result;
				client.callImsService(message, "AddLabel");
				Trace.exit(ImsServiceClient.class.getName(),
						"addLabel");
				BackgroundTask.checkpoint();
				ReportUtils.report("addLabel",
                        ImsConnection.class);
				break;
			}
			default: {
				SelectGroupsActivity groupsActivity = (SelectGroupsActivity) this.activity;
				MessageService store = groupsActivity.store;
				Session session = SWNApplication.session;
				String messageId = groupsActivity.messageId;
				store.getClass();
				Trace.enter(MessageService.class.getName(),
						"getAddresseesSummary", "Session", session);
				BackgroundTask.checkpoint();
				// The keys of the selected-groups table are copied into a Vector sized to the
				// table. For example, two selected groups give a two-element vector in the table's
				// enumeration order. With no selection the vector is empty and the count call
				// still runs.
				Hashtable selectedGroups = SelectionManager
						.getSelectedGroups(
								(String) session.binder,
								messageId, true);
				Enumeration enumeration = selectedGroups.keys();
				Vector vector = new Vector(selectedGroups.size());
				ThreadInfo info = null;
				while (enumeration.hasMoreElements()) {
					vector.addElement(enumeration.nextElement());
				}
				vector.size();
				// A failure of the count call is passed on to onError, which reports it with
				// code 27.
				try {
					vector.size();
					String username = (String) session.binder;
					// getRecipientsCount receives the credentials, the token, every recipient
					// selected for messageId and the group keys. The ThreadInfo it returns becomes
					// result.
					info = store.contactClient
							.getRecipientsCount(
									username,
									(String) session.handle,
									(SessionToken) session.context,
									SelectionManager
											.getAllSelectedRecipients(
													username,
													messageId),
									vector);
				} catch (Exception error) {
					throw error;
				}

				this.result = info;
			}
		}
	}


	@Override
	public final void onError(Exception error) {
		// Each kind posts its own code: for example, a failed location fetch (kind 3) posts 13 and
		// the default kind posts 27.
		switch (this.kind) {
			case 0:
				this.activity.runOnUiThread(new ErrorReportRunnable(this, error,
						1));
				return;
			case 1:
				this.activity.runOnUiThread(new ErrorReportRunnable(this, error,
						8));
				return;
			case 2:
				this.activity.runOnUiThread(new ErrorReportRunnable(this, error,
						10));
				return;
			case 3:
				this.activity.runOnUiThread(new ErrorReportRunnable(this, error,
						13));
				return;
			case 4:
				this.activity.runOnUiThread(new ErrorReportRunnable(this, error,
						14));
				return;
			case 5:
				this.activity.runOnUiThread(new ErrorReportRunnable(this, error,
						15));
				return;
			case 6:
				this.activity.runOnUiThread(new ErrorReportRunnable(this, error,
						19));
				return;
			case 7:
				this.activity.runOnUiThread(new ErrorReportRunnable(this, error,
						20));
				return;
			default:
				this.activity.runOnUiThread(new ErrorReportRunnable(
						this, error, 27));
				return;
		}
	}


	@Override
	public final void onComplete() {
		// The cache is written before the runnable is posted, so the entry is already in place
		// when the runnable runs on the UI thread.
		switch (this.kind) {
			case 0:
				this.activity.runOnUiThread(new ResultReportRunnable(5,
						this));
				return;
			case 1: {
				IMSCommentsActivity commentsActivity = (IMSCommentsActivity) this.activity;
				// The key pairs CODE_13 with the commented item's code, so only that item's entry
				// is targeted.
				CacheHolder.invalidate(new Object[]{ResultCode.CODE_13, commentsActivity.request.code});
				this.activity.runOnUiThread(new ResultReportRunnable(12,
						this));
				return;
			}
			case 2: {
				Group item = (Group) this.result;
				// For kind 2 the cached Group is the activity's own item, stored under CODE_10 and
				// its code.
				CacheHolder.put(new Object[]{ResultCode.CODE_10, item.code}, item);
				this.activity.runOnUiThread(new ResultReportRunnable(14,
						this));
				return;
			}
			case 3:
				// Only a completed fetch reaches here, so result holds the list just fetched.
				CacheHolder.put(new Object[]{ResultCode.CODE_11}, (Vector) this.result);
				this.activity.runOnUiThread(new ResultReportRunnable(17,
						this));
				return;
			case 4:
				// Invalidates the same CODE_11 key that kind 3 stores the location list under.
				CacheHolder.invalidate(new Object[]{ResultCode.CODE_11});
				this.activity.runOnUiThread(new ResultReportRunnable(18,
						this));
				return;
			case 5: {
				Group item = (Group) this.result;
				// A new task's details use the same CODE_10 and code key as kind 2, so both kinds
				// write the same entry for a given code.
				CacheHolder.put(new Object[]{ResultCode.CODE_10, item.code}, item);
				this.activity.runOnUiThread(new ResultReportRunnable(19,
						this));
				return;
			}
			case 6:
				// Kind 6 stores the label list under CODE_12, the key that kind 7 invalidates
				// after adding a label.
				CacheHolder.put(new Object[]{ResultCode.CODE_12}, (Vector) this.result);
				this.activity.runOnUiThread(new ResultReportRunnable(23,
						this));
				return;
			case 7:
				// Invalidates the same CODE_12 key that kind 6 stores the label list under.
				CacheHolder.invalidate(new Object[]{ResultCode.CODE_12});
				this.activity.runOnUiThread(new ResultReportRunnable(24,
						this));
				return;
			default:
				// The group summary makes no cache change and posts an ActionRunnable instead of a
				// ResultReportRunnable; its ThreadInfo reaches the runnable through this task's
				// result.
				this.activity.runOnUiThread(new ActionRunnable(
						1, this));
				return;
		}
	}
}
