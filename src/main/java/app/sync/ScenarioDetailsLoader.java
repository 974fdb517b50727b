/*
 * Loads one scenario by calling GetScenarioDetails with the session token and scenario id, then
 * turns the SOAP reply into a Scenario. MessageDescription gives the message, sender and features;
 * Recipients gives device choices, group ids and each person's source group; Annotations gives
 * title and text pairs. doInBackground files these into SelectionManager under one fresh id, which
 * it also writes to the activity's searchQuery. onComplete posts ActionRunnable case 0, which
 * reads that searchQuery, and onError posts an ErrorReportRunnable with code 26; both run on the
 * UI thread.
 */
package app.sync;

import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.ScenariosActivity;

import java.util.Vector;

import app.alert.AlertSoapRequest;
import app.api.AlertingClient;
import app.api.ServiceCall;
import app.core.GroupState;
import app.core.SelectionManager;
import app.data.Account;
import app.data.Contact;
import app.data.Creator;
import app.data.Group;
import app.messaging.MessageService;
import app.model.Attachment;
import app.model.CascadingSettings;
import app.model.ContactDetails;
import app.model.Message;
import app.model.Scenario;
import app.model.QueryState;
import app.model.Session;
import app.model.RequestCallback;
import app.model.SessionToken;
import app.model.StringPair;
import app.task.BackgroundTask;
import app.state.AppState;
import soap.XmlNode;
import app.log.Trace;
import app.model.SenderInfo;

/**
 * Fetches a scenario with GetScenarioDetails on a background thread and builds a Scenario
 * from it. It then stores the record's parts in SelectionManager under a fresh id and hands off to
 * the UI thread.
 */
public final class ScenarioDetailsLoader extends BackgroundTask {
	/**
	 * The screen that started the load; it supplies the message service and receives the generated
	 * id.
	 */
	public final ScenariosActivity activity;
	public final long scenarioId;
	/**
	 * Null until doInBackground reaches its end.
	 */
	public Scenario details;

	public ScenarioDetailsLoader(ScenariosActivity ctx, long id) {
		activity = ctx;
		scenarioId = id;
	}

	@Override
	public final void doInBackground() {
		ScenariosActivity ctx = this.activity;
		MessageService store = ctx.store;
		Session session = SWNApplication.session;
		Attachment att;
		Account accounts;
		Group last;
		Message msg;
		StringPair pair;
		Session status;
		CascadingSettings cascade;
		SessionToken token;
		ContactDetails contact;
		// Trace enter and exit pairs for MessageService and AlertingClient bracket the request,
		// with a cancellation check after each.
		Trace.enter(MessageService.class.getName(), "getScenarioDetails",
				"Session", session);
		BackgroundTask.checkCancelled();
		// The session's context is used as the token for the SOAP request.
		SessionToken sessionToken = (SessionToken) session.context;
		AlertingClient alertingClient = store.messageClient;
		int i = 0;
		Trace.enter(AlertingClient.class.getName(), "getScenarioDetails",
				"SessionToken", sessionToken);
		BackgroundTask.checkCancelled();
		long scenarioId1 = this.scenarioId;

		AlertSoapRequest req = new AlertSoapRequest();
		req.requestType = 7;
		req.sessionToken = sessionToken;
		// The scenario id is narrowed to int, so a value past Integer.MAX_VALUE wraps: 2147483648
		// is sent as -2147483648.
		req.scenarioId = (int) scenarioId1;

		XmlNode rq = alertingClient.callAlert(req, "GetScenarioDetails");
		Scenario details = new Scenario();

		XmlNode message = (XmlNode) rq.child("MessageDescription");

		// Without MessageDescription no message is built, although the code near the end writes
		// through details.message.
		if (message != null) {

			msg = new Message();
			msg.duration = scenarioId1;
			details.message = msg;

			// Subject is stored in the message's text field and Content in its subject field.
			msg.text = (ServiceCall.getString(message, "Subject"));
			details.message.subject = ServiceCall
					.getString(message, "Content");

			final SenderInfo sendDate = AlertingClient.parseSender(message);
			details.sender = (sendDate);

			XmlNode features = (XmlNode) message.child("Features");
			// details.features exists with or without Features: every feature handler below writes
			// into it, and so do the recipients' devices.
			status = new Session(0);
			details.features = status;
			if (features != null) {

				// Features are matched by element name, ignoring case; unknown names are skipped,
				// and a repeated feature replaces the value of the earlier one.
				for (i = 0; i < features.children.size(); i++) {
					XmlNode feature = (XmlNode) features
					.childAt(i);
					if (feature != null) {
						if (feature.getName()

						.toString().equalsIgnoreCase("GetWordBackFeature")) {

							Vector options = new Vector();

							XmlNode callBack = (XmlNode) feature
							.child("Options");

							for (int z = 0; z < callBack.children
							.size(); z++) {
								String action = callBack.childAt(z)
										.toString();
								// Each option keeps its position: the third Options child becomes
								// an Attachment with index 2 and its string as the action.
								att = new Attachment(z, 0L, action);
								options.addElement(att);
							}
							details.features.handle = options;
						} else if (feature.getName()
						.toString().equalsIgnoreCase(
										"ConferenceCallFeature")) {

							contact = new ContactDetails();
							contact.name = ServiceCall
									.getString(feature, "Id");
							contact.address = ServiceCall
									.getString(feature, "Phone");
							// verified is true only for Provider "Internal", and favorite and
							// blocked only for the string "true", all compared ignoring case.
							contact.verified = ServiceCall
									.getString(feature, "Provider")
									.equalsIgnoreCase("Internal");
							contact.favorite = ServiceCall
									.getString(feature, "SendId")
									.equalsIgnoreCase("true");
							contact.blocked = ServiceCall
									.getString(feature, "SendPhone")
									.equalsIgnoreCase("true");
							details.features.binder = contact;
						} else if (feature.getName()

						.toString().equalsIgnoreCase("VoiceRecordingFeature")) {

							// Both names start as the empty string; Body's RecordingFileName fills
							// sessionIdHash and Intro's fills sessionId, each only when present.
							token = new SessionToken(1);
							token.sessionId = "";
							token.sessionIdHash = "";
							XmlNode fileName = (XmlNode) feature
							.child("Body");
							if (fileName != null) {
								String voiceStatus = ServiceCall
										.getString(fileName,
												"RecordingFileName");
								if (voiceStatus != null) {
									token.sessionIdHash = voiceStatus;
								}
							}
							fileName = (XmlNode) feature.child("Intro");
							if (fileName != null) {
								String voiceStatus = ServiceCall
										.getString(fileName,
												"RecordingFileName");
								if (voiceStatus != null) {
									token.sessionId = voiceStatus;
								}
							}

							details.features.pendingResult = token;

						} else if (feature.getName()
						.toString().equalsIgnoreCase("CascadingFeature")) {

							cascade = new CascadingSettings();
							cascade.voice = false;
							cascade.voiceStop = true;
							// The values read from Voice and VoiceStop replace both defaults set
							// just above.
							cascade.voice = ServiceCall
									.getBoolean(feature, "Voice");
							cascade.voiceStop = ServiceCall
									.getBoolean(feature, "VoiceStop");

							details.features.client = cascade;
						} else if (feature.getName()
						.toString().equalsIgnoreCase("IMSFeature")) {

							last = new Group();
							// The group gets a freshly generated code rather than one from the
							// reply.
							last.code = AppState.newId();

							last.subtitle = ServiceCall
									.getString(feature, "ParentId");

							accounts = new Account();
							accounts.accountId = ServiceCall
									.getString(feature, "Priority");
							last.account = accounts;

							Creator t = new Creator();
							t.id = ServiceCall.getString(feature,
									"Location");
							last.owner = t;

							Vector members = new Vector();
							XmlNode lt = (XmlNode) feature
							.child("Labels");
							// Each Labels child becomes a Contact whose id is the child's string,
							// in document order.
							for (int k = 0; k < lt.children.size(); k++) {
								Contact contact1 = new Contact();
								String member = lt.childAt(k)
										.toString();
								contact1.id = member;
								members.addElement(contact1);
							}
							last.members = members;
							details.features.context = last;
						}
					}
				}
			}
		}

		// One callback keeps the group ids (payload), the recipient ids (owner) and each recipient's
		// source group (target) of every recipient node.
		details.callback = new RequestCallback();
		details.callback.payload = new Vector();
		details.callback.owner = new Vector();
		details.callback.target = new Vector();
		XmlNode recipientsNode = (XmlNode) rq.child("Recipients");
		if (recipientsNode != null) {
			// One QueryState collects the devices of all recipient nodes.
			QueryState status1 = new QueryState();
			status1.active = false;
			status1.dirty = false;

			Vector active = new Vector();
			Vector dirty = new Vector();

			for (i = 0; i < recipientsNode.children.size(); i++) {
				XmlNode contactNode = (XmlNode) recipientsNode
				.childAt(i);
				if (contactNode != null) {

					XmlNode nodes = (XmlNode) contactNode
					.child("Devices");
					if (nodes != null) {
						for (int j = 0; j < nodes.children.size(); j++) {
							XmlNode elem = (XmlNode) nodes
							.childAt(j);
							if (elem != null) {
								String key = ServiceCall
								.getString(elem, "DeviceType");
								String label = ServiceCall
								.getString(elem, "DeviceLabel");
								// A Voice device labelled "SWN-ALL" sets dirty, and any other
								// Voice label goes to active; a Text device labelled "SWN-ALL"
								// sets active, and other Text labels go to dirty. Devices of any
								// other type change nothing.
								if (key != null && key.equals("Voice")) {
									if (label != null
											&& label.equals("SWN-ALL")) {
										status1.dirty = true;
									} else {
										active.add(label);
									}
								} else {
									if (key != null && key.equals("Text")) {
										if (label != null
												&& label.equals("SWN-ALL")) {
											status1.active = true;
										} else {
											dirty.add(label);
										}
									}
								}
							}
						}
						// Devices naming no kind and no label count as all devices of both kinds.
						if (active.size() < 1 && dirty.size() < 1 && !status1.active && !status1.dirty) {
							status1.active = true;
							status1.dirty = true;
						} else {
							// For example, one Voice device labelled "Home" leaves active =
							// ["Home"] and dirty empty, so errors = active, results = dirty and
							// loading is true.
							status1.errors = active;
							status1.results = dirty;
							if (active.size() > 0) {
								status1.loading = true;
							}
							if (dirty.size() > 0) {
								status1.loading = true;
							}
						}
						// The kinds and labels of every recipient node's Devices add up.
						details.features.intent = status1;
					}
					String type = ServiceCall.getString(contactNode,
							"Type");

					// Type is compared ignoring case, and a node of any other type adds no ids.
					if (type.equalsIgnoreCase("Group")) {
						((Vector) details.callback.payload).addAll(AlertingClient
								.parseLongs((XmlNode) contactNode
								.child("Ids")));
					} else if (type.equalsIgnoreCase("Recipient")) {
						Vector people = AlertingClient
								.parseLongs((XmlNode) contactNode
								.child("Ids"));
						((Vector) details.callback.owner).addAll(people);
						// Each person goes with the node's first source group, 0 without one.
						XmlNode sources = (XmlNode) contactNode.child("RecipientSourceGroups");
						Long source = sources == null || sources.children.size() == 0 ? Long.valueOf(0)
								: Long.valueOf(sources.childAt(0).toString());
						// One target per person keeps target index-aligned with owner: Ids 7 and 9
						// with source groups 42 and 43 add 7 and 9 to owner and 42 and 42 to
						// target.
						for (int k = 0; k < people.size(); k++) {
							((Vector) details.callback.target).addElement(source);
						}
					}
				}
			}
		}
		XmlNode subtypes = (XmlNode) rq.child("Annotations");
		if (subtypes != null) {

			// Each non-null annotation rebuilds the list from every child, so recipients ends with
			// one Title and Text pair per child, in order.
			for (i = 0; i < subtypes.children.size(); i++) {
				XmlNode annotation = (XmlNode) subtypes
				.childAt(i);
				if (annotation != null) {
					Vector result = new Vector();
					for (int k = 0; k < subtypes.children
					.size(); k++) {
						XmlNode node = (XmlNode) subtypes
						.childAt(k);
						pair = new StringPair();
						pair.first = ServiceCall.getString(node,
								"Title");
						pair.second = ServiceCall.getString(node,
								"Text");
						result.addElement(pair);
					}
					details.recipients = result;
				}
			}
		}
		Trace
		.exit(AlertingClient.class
		.getName(), "getScenarioDetails");
		BackgroundTask.checkCancelled();
		Trace.exit(MessageService.class.getName(),
						"getScenarioDetails");
		BackgroundTask.checkCancelled();
		this.details = details;

		// This id becomes searchQuery, the sender id and the key for every SelectionManager call
		// below. ActionRunnable case 0 sends it as MESSAGE_ID.
		final String queryString = AppState
				.newId();
		this.activity.searchQuery = queryString;
		final Scenario msg1 = this.details;
		msg1.message.id = queryString;
		// duration is set to the scenario id again, the same value given when the message was
		// built.
		msg1.message.duration = this.scenarioId;

		Session session1 = SWNApplication.session;

		msg1.message.id = queryString;

		Object binder = session1.binder;

		final Scenario resultRecord = msg1;
		// Each SelectionManager field is written just after checkCurrentMessage with the same id,
		// in this order: message, sender, features, annotation pairs.
		SelectionManager.checkCurrentMessage(queryString);
		SelectionManager.currentMessage = resultRecord.message;
		final SenderInfo date = msg1.sender;
		SelectionManager.checkCurrentMessage(queryString);
		SelectionManager.sender = date;
		Session status2 = msg1.features;
		SelectionManager.checkCurrentMessage(queryString);
		SelectionManager.currentUser = status2;
		Vector recipients = msg1.recipients;
		SelectionManager.checkCurrentMessage(queryString);
		SelectionManager.pendingRecipients = recipients;
		Vector groupIds = (Vector) resultRecord.callback.payload;
		// Each group id is narrowed to int before addGroup, so 4294967297 would become 1; the
		// session binder is passed as the user name.
		for (i = 0; i < groupIds.size(); i++) {
			int index = ((Long) groupIds.elementAt(i)).intValue();
			final String userName = (String) session1
			.binder;
			SelectionManager.addGroup(index,
					userName, queryString);
		}
		Vector people = (Vector) resultRecord.callback.owner;
		// The scenario's people are recorded as Select Groups records people picked by hand: in the
		// selection of their source group, which so counts as partly selected.
		for (i = 0; i < people.size(); i++) {
			Long source = (Long) ((Vector) resultRecord.callback.target).elementAt(i);
			// addGroup runs only when groupStates lacks the source key, so an existing state is
			// kept and just gains the person; people without a source group share key 0.
			if (!SelectionManager.groupStates.containsKey(source)) {
				SelectionManager.addGroup(source, (String) session1.binder, queryString);
			}
			GroupState state = (GroupState) SelectionManager.groupStates.get(source);
			state.selected = true;
			state.recipients.add(people.elementAt(i));
		}

	}

	@Override
	public final void onError(Exception ex) {
		// The exception goes to ErrorReportRunnable together with this task.
		this.activity.runOnUiThread(new ErrorReportRunnable(this, ex, 26));
	}

	@Override
	public final void onComplete() {
		// Case 0 of ActionRunnable opens group selection for this scenario.
		this.activity.runOnUiThread(new ActionRunnable(0, this));
	}

}
