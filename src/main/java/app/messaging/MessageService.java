/*
 * Reads message details from the alerting service and manages per-group selection state held in
 * static fields of SelectionManager. getMessageDetails sends one GetMessageInfo request and
 * rejects error and not-found replies. It then parses delivery statistics into merged Transaction
 * records, response counts into Attachment slots and conference figures into ContactDetails. These
 * are assembled with subject, body, sender and send time into a DetailedMessage.
 * resolveModalityStatistics then totals those transactions per channel and delivery status. The
 * group session methods share one static current user, so every instance sees the same value.
 */
package app.messaging;

import app.log.Trace;

import app.model.SenderInfo;

import app.alert.AlertSoapRequest;
import app.alert.MessageException;
import app.api.AlertingClient;
import app.api.ServiceCall;
import app.api.UserServiceClient;
import app.core.AppHelper;
import app.core.SelectionManager;
import app.model.Attachment;
import app.model.ContactDetails;
import app.model.DeliveryStatus;
import app.model.DetailedMessage;
import app.model.MessageState;
import app.model.ServiceType;
import app.model.Session;
import app.model.SessionToken;
import app.model.StatusCounter;
import app.model.Transaction;
import soap.XmlNode;
import app.sync.ReportUtils;
import app.task.BackgroundTask;
import app.util.DateTime;

import java.time.LocalDateTime;
import java.util.Hashtable;
import java.util.Vector;

public final class MessageService {
  public SelectionManager groupRegistry;
  public AlertingClient messageClient;
  public UserServiceClient contactClient;

  /**
   * The parameter table only feeds the trace entry; the state change is the SelectionManager check
   * followed by removing groupId from the static groupStates map, which every instance shares.
   */
  public final void deleteGroupMessage(final Session session, final String messageId, final long groupId) {
    String userName = (String) session.binder;
    Hashtable parameters = new Hashtable();
    parameters.put("userName", userName);
    parameters.put("messageID", messageId);
    parameters.put("groupID", groupId);
    Trace.enter(SelectionManager.class.getName(), "deleteGroup", parameters);
    BackgroundTask.log();

    SelectionManager.checkCurrentMessage(messageId);
    // groupId boxes to a Long here and in the remove, so both look up the same key; an absent
    // group is skipped.
    if (SelectionManager.groupStates.containsKey(groupId)) {
      SelectionManager.groupStates.remove(Long.valueOf(groupId));
    }
    ReportUtils.report("deleteGroup", SelectionManager.class);
  }

  public final void setGroupSession(final Session session, final String messageId, final Session userId) {
    SelectionManager.checkCurrentMessage(messageId);
    // currentUser is static, so this replaces the user seen by every MessageService.
    SelectionManager.currentUser = userId;
  }

  public final Session getGroupSession(final Session session, final String messageId) {
    SelectionManager.checkCurrentMessage(messageId);
    return SelectionManager.currentUser;
  }

  /**
   * Throws MessageException when the reply carries an ErrorDescription or a Status of NotFound in
   * any letter case; otherwise every parse below runs on the same reply node.
   */
  public final DetailedMessage getMessageDetails(String alertId, final SessionToken sessionToken) throws MessageException {
    Trace.enter(MessageService.class.getName(), "getMessageDetails", "Session", sessionToken, "messageId", alertId);
    BackgroundTask.log();

    AlertingClient client = messageClient;
    Trace.enter(AlertingClient.class.getName(), "getMessageDetails", "SessionToken", sessionToken, "messageId", alertId);
    BackgroundTask.log();
    AlertSoapRequest infoRequest = new AlertSoapRequest(1, sessionToken);
    infoRequest.messageId = alertId;
    XmlNode alertXml = client.callAlert(infoRequest, "GetMessageInfo");
    System.out.println("Message details " + alertXml.toString());

    String error = ServiceCall.getString(alertXml, "ErrorDescription");
    if (null != error) {
      throw new MessageException(error);
    }

    String status = ServiceCall.getString(alertXml, "Status");
    if (status.equalsIgnoreCase("NotFound")) {
      throw new MessageException("Details for this message are not found");
    }

    MessageState stateDesc = MessageState.fromLabel(status);
    String tmpDateTimeStamp = ServiceCall.getString(alertXml, "SentTimestamp");
    // Both the date and the local timestamp come from the one SentTimestamp string.
    DateTime date = DateTime.parseDate(tmpDateTimeStamp);
    LocalDateTime time = DateTime.parseTimestamp(tmpDateTimeStamp);

    XmlNode deliveryStatuses = (XmlNode) alertXml.getProperty("DeliveryStatistics");

    Vector transactions;
    // A reply without DeliveryStatistics leaves tags null and yields an empty list of per-channel
    // totals.
    if (deliveryStatuses == null) {
      transactions = null;
    } else {
      transactions = new Vector();

      for (int i = 0; i < deliveryStatuses.properties.size(); i++) {
        XmlNode statusNode = (XmlNode) deliveryStatuses.getPropertyAt(i);

        // Channels reported as NotAvailable contribute nothing.
        String typeNode = statusNode.getProperty("Type").toString();
        if (typeNode.equals("NotAvailable")) {
          continue;
        }

        XmlNode deliveryStatus = (XmlNode) statusNode.getProperty("Statistics");

        String channelDescription = statusNode.getProperty("Type").toString();
        // Type names are matched case-sensitively; any other name, including one differing only in
        // case, maps to EMPTY.
        ServiceType channel;
        if ("SMS".equals(channelDescription)) {
          channel = ServiceType.SMS;
        } else if ("PIN".equals(channelDescription)) {
          channel = ServiceType.PIN;
        } else if ("Email".equals(channelDescription)) {
          channel = ServiceType.EMAIL;
        } else if ("Voice".equals(channelDescription)) {
          channel = ServiceType.VOICE;
        } else if ("Text".equals(channelDescription)) {
          channel = ServiceType.TEXT;
        } else if ("IM".equals(channelDescription)) {
          channel = ServiceType.IM;
        } else if ("ExpressVoice".equals(channelDescription)) {
          channel = ServiceType.EXPRESS_VOICE;
        } else if ("ExpressMessenger".equals(channelDescription)) {
          channel = ServiceType.EXPRESS_MESSENGER;
        } else if ("MobileVoice".equals(channelDescription)) {
          channel = ServiceType.MOBILE_VOICE;
        } else if ("MobileMessenger".equals(channelDescription)) {
          channel = ServiceType.MOBILE_MESSENGER;
        } else {
          channel = ServiceType.EMPTY;
        }

        for (int j = 0; j < deliveryStatus.properties.size(); j++) {
          XmlNode deliveryCategory = (XmlNode) deliveryStatus.getPropertyAt(j);

          // Count must parse as an int; a non-numeric value throws NumberFormatException out of
          // this method.
          int status4 = Integer.parseInt(deliveryCategory.getProperty("Count").toString());
          AppHelper request = new AppHelper(7);

          XmlNode channelEntry = (XmlNode) deliveryCategory.getProperty("Status");

          boolean combined = false;
          long channelId = ServiceCall.getLong(channelEntry, "Id", true);
          // Merges categories that share a status Id and a normalized channel into one
          // transaction, summing counts in endTime; the search also covers transactions from
          // earlier channel nodes. For example, Id 3 on SMS with Count 2 and then 5 gives one
          // transaction with endTime 7.
          for (int txIndex = 0; txIndex < transactions.size(); txIndex++) {
            Transaction tx = (Transaction) transactions.elementAt(txIndex);
            if (tx.startTime != channelId) {
              continue;
            }
            if (!(ServiceType.normalize(tx.channel)).equals(ServiceType.normalize(channel))) {
              continue;
            }
            tx.endTime += status4;
            combined = true;
            break;
          }

          // Only a new transaction reads Description and State, so a merged category keeps the
          // first one's status.
          if (!combined) {
            request.owner = ServiceCall.getString(channelEntry, "Description");
            ServiceCall.getString(channelEntry, "Name");
            String stateDescription = ServiceCall.getString(channelEntry, "State");
            // An unrecognized state name, such as Expired, gets a status of its own.
            request.payload = stateDescription.equals("Delivered") ? DeliveryStatus.DELIVERED :
                stateDescription.equals("Retrying") ? DeliveryStatus.RETRYING :
                    stateDescription.equals("Failed") ? DeliveryStatus.FAILED :
                        stateDescription.equals("Pending") ? DeliveryStatus.PENDING : new DeliveryStatus(stateDescription);

            // startTime carries the status Id and endTime the running count.
            Transaction transaction = new Transaction();
            transaction.startTime = channelId;
            transaction.endTime = status4;
            transaction.channel = channel;
            transaction.request = request;
            transactions.addElement(transaction);
          }
        }
      }
    }

    XmlNode gwbStats = (XmlNode) alertXml.getProperty("GWBstatistics");
    Attachment[] sendRecords;
    if (gwbStats != null) {
      Trace.enter(AlertingClient.class.getName(), "parseGWBResponses", "gwbSoapObject", gwbStats);
      BackgroundTask.log();
      int gwbCount = gwbStats.properties.size();
      // The array has one slot per child; a child that fails to parse is logged and leaves its
      // slot null, so readers of parts must expect null entries.
      sendRecords = new Attachment[gwbCount];
      for (int i = 0; i < gwbCount; i++) {
        XmlNode gwbNode = (XmlNode) gwbStats.getPropertyAt(i);
        try {
          int index = (int) ServiceCall.getLong(gwbNode, "Index", false);
          String text = ServiceCall.getString(gwbNode, "Text");
          long responseCount = ServiceCall.getLong(gwbNode, "Count", false);
          sendRecords[i] = new Attachment(index, responseCount, text);
        } catch (Exception e) {
          Trace.error(e);
          BackgroundTask.logError();
        }
      }
      ReportUtils.report("parseGWBResponses", AlertingClient.class);
    } else {
      sendRecords = null;
    }

    // MessageDescription is required; the subject, body and sender all come from it.
    XmlNode messageDetails = (XmlNode) alertXml.getProperty("MessageDescription");
    String message = messageDetails.toString();
    String messageSubject = ServiceCall.getString(messageDetails, "Subject");
    String messageBody = ServiceCall.getString(messageDetails, "Content");

    SenderInfo sender = AlertingClient.parseSender(messageDetails);

    XmlNode participants = (XmlNode) alertXml.getProperty("ConferenceStatistics");
    ContactDetails conferenceDetails;

    if (participants == null) {
      conferenceDetails = null;
    } else {
      conferenceDetails = new ContactDetails();

      // A failure part way leaves the fields set before it and the rest at their defaults, logged
      // only as a warning.
      try {
        conferenceDetails.lastUpdated = ServiceCall.getLong(participants, "Joined", false);
        conferenceDetails.name = ServiceCall.getString(participants, "IdUsed");
        conferenceDetails.address = ServiceCall.getString(participants, "NumberUsed");
      } catch (Exception e) {
        BackgroundTask.logWarning();
      }
    }

    Trace.exit(AlertingClient.class.getName(), "getMessageDetails");
    BackgroundTask.log();

    DetailedMessage alertDetails = new DetailedMessage();
    // No id is taken from the reply, so the result's id is always null.
    alertDetails.id = null;
    alertDetails.subject = messageSubject;
    alertDetails.text = messageBody;
    alertDetails.contact = date;
    alertDetails.sentAt = time;
    alertDetails.source = stateDesc;
    alertDetails.sender = sender;
    alertDetails.parts = sendRecords;
    alertDetails.details = conferenceDetails;
    alertDetails.tags = transactions;

    // Totals are computed from the same transactions stored in tags.
    alertDetails.attachments = resolveModalityStatistics(transactions);
    ReportUtils.report("getMessageDetails", MessageService.class);
    return alertDetails;
  }

  /**
   * Groups transactions by exact channel, without the normalize step used when merging, and adds
   * each transaction's endTime to its counter under its DeliveryStatus. For example, SMS Delivered
   * 4, SMS Failed 1 and SMS Delivered 2 give one SMS counter holding Delivered 6 and Failed 1.
   */
  private Vector resolveModalityStatistics(Vector deliveryStatuses) {
    String activity = "resolveModalityStatistics";

    Trace.enter(MessageService.class.getName(), activity);
    BackgroundTask.log();

    Vector counters = new Vector();

    // Messages without delivery statistics have no transactions to count.
    if (deliveryStatuses != null) {
      for (int i = 0; i < deliveryStatuses.size(); i++) {
        StatusCounter counter = null;

        // counter is reset to null on each mismatch, so it is non-null after the loop only when a
        // matching counter was found and updated.
        for (int j = 0; j < counters.size(); j++) {
          counter = (StatusCounter) counters.elementAt(j);

          if (!counter.type.equals(((Transaction) deliveryStatuses.elementAt(i)).channel)) {
            counter = null;
            continue;
          }

          long prevCount = counter.getCount(((DeliveryStatus) ((Transaction) deliveryStatuses.elementAt(i)).request.payload));
          counter.counts.put(((DeliveryStatus) ((Transaction) deliveryStatuses.elementAt(i)).request.payload), new Long(prevCount + ((Transaction) deliveryStatuses.elementAt(i)).endTime));
          break;
        }

        // The first transaction for a channel starts a new counter, seeded through getCount the
        // same way as an update.
        if (counter == null) {
          ServiceType Modality = ((Transaction) deliveryStatuses.elementAt(i)).channel;
          counter = new StatusCounter();
          counter.type = Modality;
          counter.counts = new Hashtable();

          long prevCount = counter.getCount(((DeliveryStatus) ((Transaction) deliveryStatuses.elementAt(i)).request.payload));
          counter.counts.put(((DeliveryStatus) ((Transaction) deliveryStatuses.elementAt(i)).request.payload), new Long(prevCount + ((Transaction) deliveryStatuses.elementAt(i)).endTime));

          counters.addElement(counter);
        }
      }
    }

    ReportUtils.report("resolveModalityStatistics", MessageService.class);
    return counters;
  }
}
