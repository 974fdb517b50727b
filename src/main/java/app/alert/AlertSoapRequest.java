/*
 * Builds SOAP calls to an alerting web service, one request object per call, with requestType
 * choosing which operation body getBody emits. Callers fill the public fields for that operation,
 * either directly or through the constructors, and the ServiceCall base then asks for namespaces
 * via fillEnvelope, the body via getBody and the authentication header via getHeaders. For sending
 * a message, getBody assembles the sender, optional feature blocks and recipient descriptors, and
 * it calls buildRecipientDescriptor once for individual recipients and once for groups. The
 * sessionToken must be set for every request type because getHeaders reads it unconditionally.
 */
package app.alert;

import java.util.Vector;

import app.api.ServiceCall;

import app.core.AppHelper;
import app.data.Group;

import app.device.DeviceTypes;

import app.model.Attachment;
import app.model.CascadingSettings;
import app.model.ChannelType;
import app.model.ContactDetails;
import app.model.DeliveryStatus;
import app.model.PageInfo;
import app.model.QueryState;
import app.model.Session;
import app.model.RequestCallback;
import app.model.Message;
import app.model.SessionToken;

import soap.SoapEnvelope;
import soap.XmlFilterPart;
import soap.XmlNode;
import soap.XmlValue;

import xml.element.XmlElement;
import app.model.SenderInfo;

/**
 * Mutable holder of the inputs for a single service call; most fields matter only for one request
 * type, and getBody reads them without copying.
 */
public final class AlertSoapRequest extends ServiceCall {

	/**
	 * Id of an existing message, read by the message-details and contact-point-types requests.
	 */
	public String messageId;

	public Message message;

	/**
	 * Sender whose email, name and phone fill the Sender block of a send request; it must be
	 * non-null for REQ_SEND_MESSAGE.
	 */
	public SenderInfo contact;

	public ContactDetails conferenceCall;

	/**
	 * Elements are cast to Attachment and only their names are sent as the word-back options; null
	 * omits the word-back feature.
	 */
	public Vector wordBackOptions;

	/**
	 * Elements must be Long values because buildRecipientDescriptor casts each one before writing
	 * it as an id; an empty vector skips the individual-recipient descriptor.
	 */
	public Vector recipients;

	/**
	 * Group ids, also cast to Long; an empty vector skips the group descriptor. Both this and
	 * recipients must be non-null for a send request.
	 */
	public Vector groupRecipients;

	/**
	 * Attached only to the individual-recipient descriptor, with each element written through
	 * String.valueOf.
	 */
	public Vector recipientSourceGroups;

	/**
	 * Read by buildRecipientDescriptor rather than passed to it, so it must be set before any send
	 * request with recipients.
	 */
	public QueryState contactPoints; // dynamic contact points

	/**
	 * An instance of a voice recording associated with the current alert message.
	 */
	public SessionToken voiceRecording;

	// Request type section starts here
	public static final int REQ_SEND_MESSAGE = 0;

	/**
	 * Values are the switch labels in getBody; a requestType that matches none of them makes
	 * getBody return null.
	 */
	public static final int REQ_MESSAGE_DETAILS = 1;

	public static final int REQ_DELIVERY_STATUSES = 2;

	public static final int REQ_GET_MOBILE_HISTORY = 4;

	public static final int REQ_GET_CONTACT_POINT_TYPES = 5;

	public static final int REQ_GET_EXECUTABLE_SCENARIOS = 6;

	public static final int REQ_GET_SCENARIO_DETAILS = 7;

	// Request type section ends here

	public int requestType;

	/**
	 * Required by the three paged requests, which treat pageNumber as starting at 1.
	 */
	public PageInfo paging;

	// session credentials sent in the SOAP header
	public SessionToken sessionToken;

	/**
	 * Elements are cast to ChannelType and sent as Modality filters; null or empty sends no
	 * filter.
	 */
	public Vector contactPointTypes;

	/**
	 * Optional; when null the GwbIndex element is left out of the contact-point request.
	 */
	public Integer gwbIndex;

	/**
	 * Elements are cast to DeliveryStatus; only their value is sent, under a Statuses element.
	 */
	public Vector deliveryStates;

	public Integer deliveryStatusId;

	/**
	 * Sent as text in the scenario-details request.
	 */
	public int scenarioId;

	/**
	 * When set and its code is non-null, a send request carries an IMS feature built from it.
	 */
	public Group imsInfo;

	public CascadingSettings cascading;

	/**
	 * Minimal constructor for requests that need only a type and credentials, such as delivery
	 * statuses.
	 */
	public AlertSoapRequest(int i, SessionToken ht) {
		requestType = i;
		sessionToken = ht;
	}


	/**
	 * For the paged request types, whose bodies dereference paging.
	 */
	public AlertSoapRequest(int i, SessionToken t, PageInfo pt) {
		this(i, t);
		paging = pt;
	}

	/**
	 * Send-message constructor that forces requestType 0 and unpacks the generic slots of the
	 * session and callback into typed fields. A slot holding another type throws
	 * ClassCastException here, and a null session or callback throws NullPointerException.
	 */
	public AlertSoapRequest(Message mt, SenderInfo pt, Session ct, RequestCallback bt, SessionToken wt) {
		this(0, wt);
		message = mt;
		contact = pt;
		conferenceCall = (ContactDetails) ct.binder;
		wordBackOptions = (Vector) ct.handle;
		recipients = (Vector) bt.owner;
		groupRecipients = (Vector) bt.payload;
		recipientSourceGroups = (Vector) bt.target;
		contactPoints = (QueryState) ct.intent;
		voiceRecording = (SessionToken) ct.pendingResult;
		cascading = (CascadingSettings) ct.client;
		imsInfo = (Group) ct.context;
	}

	/**
	 * Leaves requestType at 0, the send type, with every field null; callers must fill them before
	 * the envelope is built.
	 */
	public AlertSoapRequest() {}

	/*
	 * The base class method is overridden to fill the SOAP envelope namespacesSet.
	 */
	@Override
	public final void fillEnvelope(SoapEnvelope envelope) {
		// Each prefix registered here must match the qualified names that getBody and
		// buildRecipientDescriptor use, such as aler, user and arr.
		envelope.addNamespace("swn", "http://www.alertco.example/notification");
		envelope.addNamespace("aler", "http://schemas.alertco.example/2008/07/alerting/");
		envelope.addNamespace("user", "http://schemas.alertco.example/ws/2008/09/UserSystem");
		envelope.addNamespace("arr", "http://schemas.microsoft.com/2003/10/Serialization/Arrays");
		envelope.addNamespace("ims", "http://schemas.alertco.example/2009/12/ims");
	}

	/*
	 * The base class method is overridden to build a SOAP envelope body from a message. 
	 */
	@Override
	public final XmlNode getBody() {
		XmlNode params = null;
		XmlNode result = null;
		// Each branch builds its own operation element and returns right away, so nodes created in
		// one branch never leak into another.
		switch (requestType) {
			case REQ_GET_MOBILE_HISTORY:
				result = new XmlNode(null, "aler:GetMobileMessagesHistory");
				params = new XmlNode(null, null);
				params.addProperty("user:PagingEnabled", "true");
				XmlNode pagingSettings = new XmlNode(null, null);
				pagingSettings.addProperty("user:MaxRowsCount", paging.pageSize);
				XmlNode xnSimpleSettings = new XmlNode(null, null);
				// Converts the 1-based page number into a zero-based row offset; for example,
				// pageNumber 3 with pageSize 20 gives (3 - 1) * 20 = 40.
				xnSimpleSettings.addProperty("user:StartRowIndex", (paging.pageNumber - 1) * paging.pageSize);
				pagingSettings.addProperty("user:SimplePagerSettings", xnSimpleSettings);
				params.addProperty("user:PagingSettings", pagingSettings);
				result.addProperty("aler:DataFilter", params);
				return result;
			case REQ_SEND_MESSAGE:
				params = new XmlNode(null, null);
				XmlNode sender = new XmlNode(null, null);
				sender.addProperty("aler:Email", contact.email);
				sender.addProperty("aler:Name", contact.name);
				sender.addProperty("aler:Phone", contact.phone);
				XmlNode features = new XmlNode(null, null);
				if (wordBackOptions != null) {
					XmlNode feature = new XmlNode(null, null);
					XmlNode options = new XmlNode(null, null);
					for (int i = 0; i < wordBackOptions.size(); i++) {
						options.addProperty("arr:string", ((Attachment) wordBackOptions.elementAt(i)).name);
					}
					feature.addProperty("aler:Options", options);
					// Word-back and conference features go through addFeature, so they are typed
					// FeatureBase entries, whereas voice recording and cascading below are added
					// under their own element names.
					addFeature(features, feature, "GetWordBackFeature");
				}
				if (conferenceCall != null) {
					XmlNode feature = new XmlNode(null, null);
					feature.addProperty("aler:Id", conferenceCall.name);
					feature.addProperty("aler:Phone", conferenceCall.address);
					// Provider is derived from the verified flag, while favorite and blocked
					// become the SendId and SendPhone booleans as text.
					feature.addProperty("aler:Provider", conferenceCall.verified ? "Internal" : "External");
					feature.addProperty("aler:SendId", String.valueOf(conferenceCall.favorite));
					feature.addProperty("aler:SendPhone", String.valueOf(conferenceCall.blocked));
					addFeature(features, feature, "ConferenceCallFeature");
				}
				if (this.voiceRecording != null) {
					XmlNode feature = new XmlNode(null, null);
					XmlNode body = new XmlNode(null, null);
					// Body and Intro both get the same fixed duration, but Body names the
					// recording file by sessionIdHash and Intro by sessionId.
					body.addProperty("aler:Duration", "PT0.0000001S");
					body.addProperty("aler:RecordingFileName", this.voiceRecording.sessionIdHash);
					feature.addProperty("aler:Body", body);
					body = new XmlNode(null, null);
					body.addProperty("aler:Duration", "PT0.0000001S");
					body.addProperty("aler:RecordingFileName", this.voiceRecording.sessionId);
					feature.addProperty("aler:Intro", body);
					features.addProperty("aler:VoiceRecordingFeature", feature);
				}
				if (cascading != null) {
					XmlNode feature = new XmlNode(null, null);
					feature.addProperty("aler:Voice", cascading.voice);
					feature.addProperty("aler:VoiceStop", cascading.voiceStop);
					features.addProperty("aler:CascadingFeature", feature);
				}
				if (this.imsInfo != null) {
					if (this.imsInfo.code != null) {
						XmlNode feature = new XmlNode(null, null);
						feature.addProperty("aler:Id", this.imsInfo.code);
						// A missing or empty subtitle is sent as an explicit xsi:nil ParentId
						// instead of leaving the element out.
						if (this.imsInfo.subtitle != null && this.imsInfo.subtitle.length() > 0) feature.addProperty("aler:ParentId", this.imsInfo.subtitle);
						else {
							XmlValue attr = new XmlNode(null, null);
							attr.addAttribute("xsi:nil", "true");
							feature.addProperty("aler:ParentId", attr);
						}
						// Assumes imsInfo.account is non-null whenever the IMS feature is built.
						feature.addProperty("aler:Priority", imsInfo.account.accountId);
						// The else belongs to the inner test, so a null owner writes no Location
						// at all, while an owner with a null or empty id writes a nil Location.
						if (this.imsInfo.owner != null) if (this.imsInfo.owner.id != null && this.imsInfo.owner.id.length() > 0) feature.addProperty("aler:Location", this.imsInfo.owner.id);
						else {
							XmlValue attr = new XmlNode(null, null);
							attr.addAttribute("xsi:nil", "true");
							feature.addProperty("aler:Location", attr);
						}
						XmlNode labelsNode = new XmlNode(null, null);
						// Each member contributes its id as one guid label, in index order.
						for (long i = 0; i < imsInfo.getMemberCount(); i++) {
							labelsNode.addProperty("arr:guid", imsInfo.getMember(i).id);
						}
						feature.addProperty("aler:Labels", labelsNode);
						addFeature(features, feature, "IMSFeature");
					}
				}
				// end feature section

				XmlNode messageDescription = new XmlNode(null, null);
				// The message subject is sent as Content and its text as Subject.
				messageDescription.addProperty("aler:Content", message.subject);
				messageDescription.addProperty("aler:Features", features);
				messageDescription.addProperty("aler:Id", message.id);
				messageDescription.addProperty("aler:Sender", sender);
				messageDescription.addProperty("aler:Subject", message.text);
				params.addProperty("aler:MessageDescription", messageDescription);

				XmlNode recipientSection = new XmlNode(null, null);
				if (recipients.size() > 0) recipientSection.addProperty("aler:RecipientDescriptor", buildRecipientDescriptor(recipients, recipientSourceGroups, false));
				// The two descriptors share one element name, so a request with both individual
				// and group recipients carries two RecipientDescriptor children.
				if (groupRecipients.size() > 0) recipientSection.addProperty("aler:RecipientDescriptor", buildRecipientDescriptor(groupRecipients, null, true));
				params.addProperty("aler:Recipients", recipientSection);
				// A positive duration is sent as ScenarioId, and the client capability list is
				// added only in that case; sender is reused here as a fresh node.
				if (message.duration > 0) {
					sender = new XmlNode(null, null);
					params.addProperty("aler:ScenarioId", message.duration + "");
					sender.addProperty("arr:string", "CONFERENCE");
					sender.addProperty("arr:string", "GWB");
					sender.addProperty("arr:string", "IMS");
					params.addProperty("aler:ClientCapabilities", sender);
				}
				result = new XmlNode(null, "aler:SendMessage");
				result.addProperty("aler:request", params);
				return result;
			case REQ_GET_EXECUTABLE_SCENARIOS:
				result = new XmlNode(null, "aler:ListExecutableScenarios");
				sender = new XmlNode(null, null);
				sender.addProperty("user:PagingEnabled", "true");
				params = new XmlNode(null, null);
				params.addProperty("user:MaxRowsCount", paging.pageSize);
				xnSimpleSettings = new XmlNode(null, null);
				// Same zero-based offset as the history request, for example page 1 gives
				// StartRowIndex 0.
				xnSimpleSettings.addProperty("user:StartRowIndex", (paging.pageNumber - 1) * paging.pageSize);
				params.addProperty("user:SimplePagerSettings", xnSimpleSettings);
				sender.addProperty("user:PagingSettings", params);
				result.addProperty("aler:DataFilter", sender);
				return result;
			case REQ_DELIVERY_STATUSES:
				// Sends an empty namespaced operation element, so no filter fields are used for
				// this type.
				return new XmlNode("http://schemas.alertco.example/2008/07/alerting/", "GetDeliveryStatuses");
			case REQ_MESSAGE_DETAILS:
				params = new XmlNode(null, null);
				params.addProperty("aler:Id", messageId);
				params.addProperty("aler:IncludeConferenceStatistics", "true");
				params.addProperty("aler:IncludeDeliveryStatistics", "true");
				params.addProperty("aler:IncludeDescription", "true");
				params.addProperty("aler:IncludeGWBStatistics", "true");
				params.addProperty("aler:IncludeStatusDetails", "false");
				// Asks for all statistics and the description but no status details, with status
				// info at Recipient level.
				params.addProperty("aler:IncludeStatusInfo", "Recipient");
				result = new XmlNode("http://schemas.alertco.example/2008/07/alerting/", "GetMessageInfo");
				result.addProperty("aler:requestContract", params);
				return result;
			case REQ_GET_SCENARIO_DETAILS:
				result = new XmlNode(null, "aler:GetScenarioDetails");
				sender = new XmlNode(null, null);
				sender.addProperty("arr:string", "CONFERENCE");
				sender.addProperty("arr:string", "GWB");
				sender.addProperty("arr:string", "IMS");
				sender.addProperty("arr:string", "Cascade");
				// Unlike the send request, this capability list also includes Cascade and
				// VoiceRecord.
				sender.addProperty("arr:string", "VoiceRecord");
				features = new XmlNode(null, null);
				features.addProperty("aler:ClientCapabilities", sender);
				features.addProperty("aler:ScenarioId", "" + scenarioId);
				result.addProperty("aler:Request", features);
				return result;
			case REQ_GET_CONTACT_POINT_TYPES:
				result = new XmlNode(null, "aler:GetAlertContactPoints");
				params = new XmlNode(null, null);
				sender = new XmlNode(null, null);
				sender.addProperty("user:PagingEnabled", "true");
				features = new XmlNode(null, null);
				features.addProperty("user:MaxRowsCount", paging.pageSize);
				xnSimpleSettings = new XmlNode(null, null);
				xnSimpleSettings.addProperty("user:StartRowIndex", (paging.pageNumber - 1) * paging.pageSize);
				features.addProperty("user:SimplePagerSettings", xnSimpleSettings);
				sender.addProperty("user:PagingSettings", features);
				params.addProperty("aler:DataFilter", sender);
				// Each filter after this point is optional and is added only when set and, for
				// vectors, non-empty.
				params.addProperty("aler:Id", messageId);
				if (gwbIndex != null) params.addProperty("aler:GwbIndex", gwbIndex);
				if (deliveryStates != null && deliveryStates.size() > 0) {
					features = new XmlNode(null, null);
					for (int i = 0; i < deliveryStates.size(); i++) {
						DeliveryStatus state = (DeliveryStatus) deliveryStates.elementAt(i);
						features.addProperty("aler:DeliveryState", state.value);
					}
					params.addProperty("aler:Statuses", features);
				}
				if (contactPointTypes != null && contactPointTypes.size() > 0) {
					features = new XmlNode(null, null);
					for (int i = 0; i < contactPointTypes.size(); i++) {
						ChannelType type = (ChannelType) contactPointTypes.elementAt(i);
						features.addProperty("aler:Modality", type.value);
					}
					params.addProperty("aler:ContactPointTypes", features);
				}
				if (deliveryStatusId != null) {
					params.addProperty("aler:DeliveryStatusID", deliveryStatusId);
				}
				result.addProperty("aler:requestContract", params);
				return result;
		}
		return null;
	}

	/*
	 * The base class method is overridden to build a SOAP envelope headers from a message. 
	 */
	@Override
	public final XmlElement[] getHeaders() {
		// Builds a single Authentication header holding the SessionToken and SessionTokenHash
		// taken from sessionToken, which must be non-null.
		XmlElement[] result = new XmlElement[1];
		XmlElement entry = new XmlElement(1).createEntry("http://schemas.alertco.example/2008/07/alerting/", "Authentication");
		AppHelper token = new XmlElement(1).createEntry("http://schemas.alertco.example/2008/07/alerting/", "SessionToken");
		token.insertElement(4, sessionToken.sessionId);
		entry.insertElement(2, token);
		token = new XmlElement(1).createEntry("http://schemas.alertco.example/2008/07/alerting/", "SessionTokenHash");
		token.insertElement(4, sessionToken.sessionIdHash);
		entry.insertElement(2, token);
		result[0] = entry;
		return result;
	}

	/**
	 * Builds one ContactPointsSelector for either individual recipients or groups; the group flag
	 * chooses the Type text and suppresses the source groups. Device selection comes from the
	 * contactPoints field.
	 */
	public final XmlNode buildRecipientDescriptor(Vector recipients, Vector recipientSourceGroups, boolean group) {
		Vector filters = null;
		XmlNode recipientSrcGroups = null;
		// processing recipient source groups
		if (!group && recipientSourceGroups != null) {
			int recSrcGrCount = recipientSourceGroups.size();
			recipientSrcGroups = new XmlNode(null, null);
			for (int k = 0; k < recSrcGrCount; k++) {
				recipientSrcGroups.addProperty("arr:string", (String) String.valueOf(recipientSourceGroups.elementAt(k)));
			}
		}
		// processing recipients or recipient groups
		XmlNode ids = new XmlNode(null, null);
		int recCount = recipients.size();
		for (int i = 0; i < recCount; i++) {
			// A non-Long element throws ClassCastException here.
			ids.addProperty("arr:long", (Long) recipients.elementAt(i));
		}
		// processing contact point types
		XmlNode devices = null;
		QueryState cpTypes = contactPoints;
		// The active and dirty flags take precedence over loading, so per-label results and errors
		// are sent only when neither is set.
		if (cpTypes.active || cpTypes.dirty) {
			devices = new XmlNode(null, null);
			// When both flags are set, the Voice entry is added before the Text entry.
			if (cpTypes.dirty) {
				XmlNode dynPointNode = new XmlNode(null, null);
				dynPointNode.addProperty("aler:DeviceType", "Voice");
				devices.addProperty("aler:DynamicContactPoint", dynPointNode);
			}
			if (cpTypes.active) {
				XmlNode dynPointNode = new XmlNode(null, null);
				dynPointNode.addProperty("aler:DeviceType", "Text");
				devices.addProperty("aler:DynamicContactPoint", dynPointNode);
			}
		} else if (cpTypes.loading) {
			devices = new XmlNode(null, null);
			if (cpTypes.results != null) {
				for (int k = 0; k < cpTypes.results.size(); k++) {
					if (cpTypes.results.elementAt(k) != null) {
						XmlNode dynPointNode = new XmlNode(null, null);
						dynPointNode.addProperty("aler:DeviceLabel", cpTypes.results.elementAt(k).toString());
						// Labels found in DeviceTypes.labelToType take the mapped device type, and
						// unknown result labels fall back to Text.
						if (cpTypes.results.elementAt(k) != null && DeviceTypes.labelToType.containsKey((String) cpTypes.results.elementAt(k).toString())) dynPointNode.addProperty("aler:DeviceType", DeviceTypes.labelToType.get((String) cpTypes.results.elementAt(k).toString()));
						else dynPointNode.addProperty("aler:DeviceType", "Text");
						devices.addProperty("aler:DynamicContactPoint", dynPointNode);
					}
				}
			}
			if (cpTypes.errors != null) {
				for (int k = 0; k < cpTypes.errors.size(); k++) {
					// Null error entries are skipped too.
					if (cpTypes.errors.elementAt(k) == null) continue;
					XmlNode dynPointNode = new XmlNode(null, null);
					dynPointNode.addProperty("aler:DeviceLabel", cpTypes.errors.elementAt(k).toString());
					// Unknown error labels fall back to Voice rather than Text.
					if (cpTypes.errors.elementAt(k) != null && DeviceTypes.labelToType.containsKey((String) cpTypes.errors.elementAt(k).toString())) dynPointNode.addProperty("aler:DeviceType", DeviceTypes.labelToType.get((String) cpTypes.errors.elementAt(k).toString()));
					else dynPointNode.addProperty("aler:DeviceType", "Voice");
					devices.addProperty("aler:DynamicContactPoint", dynPointNode);
				}
			}
		}
		// typing the XML
		XmlNode recipientDescriptor = new XmlNode(null, null);
		recipientDescriptor.addAttribute("xsi:type", "aler:ContactPointsSelector");
		// Devices is left out entirely when no flag applies, so the service receives only ids and
		// type.
		if (devices != null) recipientDescriptor.addProperty("aler:Devices", devices);
		recipientDescriptor.addProperty("aler:Ids", ids);
		if (!group && recipientSrcGroups != null) recipientDescriptor.addProperty("aler:RecipientSourceGroups", recipientSrcGroups);
		recipientDescriptor.addProperty("aler:Type", (group) ? "Group" : "Recipient");
		filters = new Vector();
		Vector<XmlFilterPart> fs = new Vector<XmlFilterPart>();
		XmlFilterPart filterPart = null;
		try {
			filterPart = new XmlFilterPart();
			filterPart.name = "aler:RecipientDescriptor";
			filterPart.type = XmlNode.class;
			filterPart.value = recipientDescriptor;
		} catch (Exception eo) {
			XmlNode.class.toString();
		}
		fs.addElement(filterPart);
		// Only the descriptor node is returned, and the caller places it under Recipients.
		return recipientDescriptor;
	}

	/**
	 * Marks the feature with an xsi:type of aler plus the given name, for example aler:IMSFeature,
	 * and appends it as another FeatureBase child so several features can coexist.
	 */
	public static void addFeature(XmlNode features, XmlNode feature, String featureName) {
		feature.addAttribute("xsi:type", "aler:".concat(featureName));
		features.addProperty("aler:FeatureBase", feature);
	}


}
