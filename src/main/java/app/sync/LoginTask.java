/*
 * Signs a user in on a background thread and leaves the results on the task's public fields. First
 * it points the container's public-session client at the public session URL and its conference
 * parser at the account URL. It stores both in a new MessagingServices on the activity as
 * loginHelper. Three calls then run in a fixed order: Login, GetUserActionsList and
 * GetUserSettings. The later two carry the session token built from the first reply. A rejected
 * login or any other throwable leaves doInBackground through rethrow. onError and onComplete each
 * post a runnable to the activity's UI thread.
 */
package app.sync;

import com.obmerex.mobile.activities.LoginViewActivity;

import java.util.ArrayList;
import java.util.Vector;

import app.alert.MessageException;
import app.alert.PublicSessionMessage;
import app.alert.UserSettingsRequest;
import app.api.ConferenceParser;
import app.api.PublicSessionClient;
import app.api.ServiceCall;
import app.api.ServiceContainer;
import app.core.AppHelper;
import app.data.AppSettings;
import app.data.SessionRecord;
import app.log.LogSender;
import app.messaging.ImsConnection;
import app.messaging.MessagingServices;
import app.model.SessionToken;
import http.EndpointTransport;
import app.error.ServerException;
import app.task.BackgroundTask;
import soap.XmlNode;
import app.log.Trace;
import app.model.SenderInfo;

/**
 * Logs in, then fetches the user's actions and account settings. The results are left in session,
 * userFeatures and accountSettings for onComplete.
 */
public final class LoginTask extends BackgroundTask {
    /**
     * Its target is an ArrayList of accepted action names, kept in the server's order and with the
     * server's letter case.
     */
    public LogSender userFeatures;
    /**
     * Set only after the Login reply passes the IsSuccess check. It carries the session identifier
     * and its hash read from that reply.
     */
    public SessionToken session;
    /**
     * Assigned last in doInBackground, after the whole settings reply has been parsed.
     */
    public SessionRecord accountSettings;
    public final LoginViewActivity activity;
    /**
     * userName and password are stored as typed. Both are trimmed only when the Login message is
     * built.
     */
    public final String userName;
    public final String password;
    public final boolean rememberMe;
    /**
     * Sent untrimmed in the Login message's passcode field.
     */
    public final String clientId;

    public LoginTask(final LoginViewActivity loginViewActivity, final String user, final String pass, final boolean rememberMeToggle, final String clientIdString) {
        this.activity = loginViewActivity;
        this.userName = user;
        this.password = pass;
        this.rememberMe = rememberMeToggle;
        this.clientId = clientIdString;
    }

    @Override
    public final void doInBackground() {
        try {
            Trace.enter(LoginTask.class.getName(), "longOperation");
            BackgroundTask.afterTrace();
            LoginViewActivity loginViewActivity = this.activity;
            ServiceContainer serviceContainer = loginViewActivity.services;
            // alertClientOrSettings is cast to AppSettings here only to read useHttp. The two URLs
            // come from the static AppSettings.serverUrls.
            AppSettings appSettings = (AppSettings) serviceContainer.alertClientOrSettings;
            // The primary endpoint serves the public session client and the secondary endpoint
            // serves the conference parser. Both connections take the same useHttp flag.
            String endpoint = AppSettings.serverUrls.publicSessionUrl;
            boolean areEndpointsUnsecured = appSettings.useHttp;
            ImsConnection imsConnection = new ImsConnection(endpoint, areEndpointsUnsecured);
            // The nested container under userClientOrContainer supplies both client objects that
            // are configured below.
            ServiceContainer container = (ServiceContainer) serviceContainer.userClientOrContainer;
            PublicSessionClient publicSessionService = (PublicSessionClient) container.sessionClientOrStore;
            ServiceContainer.configureTransport(imsConnection, publicSessionService);
            String endpoint1 = AppSettings.serverUrls.accountUrl;
            boolean areEndpointsUnsecured1 = appSettings.useHttp;
            ImsConnection imsConnection1 = new ImsConnection(endpoint1, areEndpointsUnsecured1);
            ConferenceParser conferenceService = (ConferenceParser) container.conferenceParserOrSync;
            ServiceContainer.configureTransport(imsConnection1, conferenceService);
            MessagingServices messagingServices = new MessagingServices();
            messagingServices.conferenceClient = publicSessionService;
            messagingServices.accountClient = conferenceService;
            // The helper is put on the activity before the Login call, so it stays set even when
            // the login is rejected.
            loginViewActivity.loginHelper = messagingServices;
            // Because of the trim, " user " and "user" are sent as the same name.
            String userName = this.userName.trim();
            String password = this.password.trim();
            Trace.enter(MessagingServices.class.getName(), "login", "Login", userName);
            BackgroundTask.afterTrace();
            PublicSessionClient publicSessionClient = messagingServices.conferenceClient;
            Trace.enter(PublicSessionClient.class.getName(), "login", "login", userName);
            BackgroundTask.afterTrace();
            PublicSessionMessage publicSessionMessage = new PublicSessionMessage();
            publicSessionMessage.operation = "Login";
            publicSessionMessage.username = userName;
            publicSessionMessage.password = password;
            publicSessionMessage.passcode = this.clientId;
            publicSessionMessage.entryPointType = "AndroidClient";
            // Only the exact value 9 of the shared static errorCount is reset to 0. Any other
            // value is left as it is.
            if (MessageException.errorCount == 9) {
                MessageException.errorCount = 0;
            }

            XmlNode res = publicSessionClient.callPublicSession(publicSessionMessage, "Login");
            // Only the literal text false counts as a rejection. true, or any other text, takes
            // the success branch.
            if (!res.getNode("IsSuccess").toString().equals("false")) {
                // The token starts from SessionToken(0). Only its identifier and hash are filled,
                // from the SessionToken node one level down in the reply.
                SessionToken sessionToken = new SessionToken(0);
                XmlNode sessionIdentifierNode = (XmlNode) res.getNode("SessionToken");
                sessionToken.sessionId = sessionIdentifierNode.getNode("SessionIdentifier").toString();
                sessionToken.sessionIdHash = sessionIdentifierNode.getNode("SessionIdentifierHash").toString();
                if (MessageException.errorCount == 9) {
                    MessageException.errorCount = 0;
                }

                Trace.exit(PublicSessionClient.class.getName(), "login");
                BackgroundTask.afterTrace();
                Trace.exit(MessagingServices.class.getName(), "login");
                BackgroundTask.afterTrace();
                this.session = sessionToken;
            } else {
                // A rejection becomes a ServerException with the server's ResultCode as faultCode
                // and ResultDescription as faultString. Nothing after this point runs.
                String resultDescription = res.getNode("ResultDescription").toString();
                String resultCode = res.getNode("ResultCode").toString();
                ServerException serverException = new ServerException();
                serverException.faultCode = resultCode;
                serverException.faultString = resultDescription;
                throw serverException;
            }

            // A new list is made on each run. Its target is the list that the filter below fills.
            LogSender userFeaturesLog = new LogSender(0);
            userFeaturesLog.target = new ArrayList();
            this.userFeatures = userFeaturesLog;
            MessagingServices messagingServices1 = loginViewActivity.loginHelper;
            SessionToken session = this.session;
            // These nine names are the ones the filter accepts. The inner loop's bound of 9 must
            // equal this array's length: a smaller bound would skip names, and a larger one would
            // run past the end.
            String[] mandatoryActionsList = new String[]{"GWB", "SEND_MSG", "ANDROID_SEND_MSG", "ANDROID_ACCESS", "IMS_MANAGER",
                    "NO_RECIPIENTS", "CONFCALL", "ANDROID_ADDRBOOK", "ContactPoint:View"};
            Trace.enter(MessagingServices.class.getName(), "getUserFeatures", "Session", session);
            BackgroundTask.afterTrace();
            PublicSessionClient publicSessionClient1 = messagingServices1.conferenceClient;
            Trace.enter(PublicSessionClient.class.getName(), "getUserFeatures", "SessionToken", session);
            BackgroundTask.afterTrace();
            PublicSessionMessage actionsMessage = new PublicSessionMessage();
            actionsMessage.operation = "GetUserActionsList";
            actionsMessage.session = session;
            // The request carries only the session. Each child of the reply's UserActionsList is
            // read as text into the Vector below, in the server's order.
            XmlNode userActions = (XmlNode) publicSessionClient1.callPublicSession(actionsMessage, "GetUserActionsList")
                    .getNode("UserActionsList");
            Vector result = new Vector();
            for (int i = 0; i < userActions.children.size(); i++) {
                result.addElement(userActions.getChild(i).toString());
            }

            ReportUtils.report("getUserFeatures", PublicSessionClient.class);
            // Keep only the actions the client knows about
            for (int i = 0; i < result.size(); i++) {
                String userAction = (String) result.elementAt(i);
                for (int j = 0; j < 9; j++) {
                    // Matching ignores case but keeps the server's spelling. "gwb" matches GWB and
                    // is stored as "gwb", while "REPORTS" matches nothing and is dropped. A name
                    // the server sends twice is added twice.
                    if (userAction.equalsIgnoreCase(mandatoryActionsList[j])) {
                        ((ArrayList) userFeaturesLog.target).add(userAction);
                        break;
                    }
                }
            }

            ReportUtils.report("getUserFeatures", MessagingServices.class);
            this.userFeatures = userFeaturesLog;
            MessagingServices messagingServices2 = loginViewActivity.loginHelper;
            SessionToken session1 = this.session;
            Trace.enter(MessagingServices.class.getName(), "getAccountSettings", "Session", session1);
            BackgroundTask.afterTrace();
            // The settings call goes through the account client, which is the conference parser
            // configured with the account URL above.
            ServiceCall accountClient = messagingServices2.accountClient;
            Trace.enter(ConferenceParser.class.getName(), "getAccountSettings", "SessionToken", session1);
            BackgroundTask.afterTrace();
            UserSettingsRequest userSettingsRequest = new UserSettingsRequest();
            userSettingsRequest.sessionInfo = session1;
            Trace.enter(ConferenceParser.class.getName(), "callAccountService", "method",
                    "GetUserSettings");
            BackgroundTask.afterTrace();
            XmlNode userSettings;
            // The settings request is sent only when errorCount is not 9. Sending it first resets
            // the shared counter to 0.
            if (MessageException.errorCount == 9) {
                userSettings = null;
            } else {
                MessageException.errorCount = 0;
                Trace.debug(ConferenceParser.class.getName(), "callAccountService",
                        "Begin calling web sevice;", "endpoint", ((EndpointTransport) accountClient.transport).endpoint);
                BackgroundTask.afterTrace();
                ((EndpointTransport) accountClient.transport)
                        .invoke("http://schemas.alertservice.example/ws/2008/09/UserSystem/IAccountService/"
                        .concat("GetUserSettings"), userSettingsRequest.getEnvelope());
                // The SOAP action is the IAccountService namespace with GetUserSettings appended.
                // After invoke, the reply is read from the same envelope object the request was
                // built in.
                userSettings = (XmlNode) userSettingsRequest.getEnvelope().execute();
                Trace.debug(ConferenceParser.class.getName(), "callAccountService",
                        "Calling alert ended");
                BackgroundTask.afterTrace();
                Trace.exit(ConferenceParser.class.getName(), "callAccountService");
                BackgroundTask.afterTrace();
            }

            SessionRecord sessionRecord = new SessionRecord();
            // The InternalBridge and ExternalBridge entries under Conferencing go through the same
            // parser, into payload and owner respectively.
            XmlNode conferencing = (XmlNode) userSettings.getNode("Conferencing");
            AppHelper bridges = new AppHelper(8);
            bridges.payload = ConferenceParser.parseConferenceInfo((XmlNode) conferencing.getNode("InternalBridge"));
            bridges.owner = ConferenceParser.parseConferenceInfo((XmlNode) conferencing.getNode("ExternalBridge"));
            ServiceCall.getString(conferencing, "DefaultConferenceBridgeType").equalsIgnoreCase("SWN");
            sessionRecord.info = bridges;
            // The record's timestamp field receives GetWordBack/MaxResponsesCount.
            sessionRecord.timestamp = ServiceCall.getLong((XmlNode) userSettings.getNode("GetWordBack"), "MaxResponsesCount", true);
            XmlNode senderInfo = (XmlNode) userSettings.getNode("SenderInformation");
            // The sender is built from the Name, Email, Phone and Locked values under
            // SenderInformation.
            SenderInfo senderInformation = new SenderInfo();
            senderInformation.name = ServiceCall.getString(senderInfo, "Name");
            senderInformation.email = ServiceCall.getString(senderInfo, "Email");
            senderInformation.phone = ServiceCall.getString(senderInfo, "Phone");
            senderInformation.locked = ServiceCall.getBoolean(senderInfo, "Locked");
            sessionRecord.sender = senderInformation;
            Trace.exit(ConferenceParser.class.getName(), "getAccountSettings");
            BackgroundTask.afterTrace();
            Trace.exit(MessagingServices.class.getName(), "getAccountSettings");
            BackgroundTask.afterTrace();
            // Because this is set last, a failure anywhere in the settings parsing leaves
            // accountSettings null while session and userFeatures may already be set.
            this.accountSettings = sessionRecord;
            ReportUtils.report("loginRequested", LoginTask.class);
        } catch (Throwable thrown) {
            // The caught throwable propagates as itself, not wrapped. The throw keyword is only
            // there for the compiler, since rethrow never returns normally.
            throw rethrow(thrown);
        }
    }

    @Override
    public final void onError(final Exception exception) {
        // The runnable receives this task, the exception and code 21, and runs on the activity's
        // UI thread.
        ErrorReportRunnable runnable = new ErrorReportRunnable(this, exception, 21);
        this.activity.runOnUiThread(runnable);
    }

    @Override
    public final void onComplete() {
        // The runnable receives this task, whose session, userFeatures and accountSettings hold
        // the results, and code 25.
        ResultReportRunnable runnable = new ResultReportRunnable(25, this);
        this.activity.runOnUiThread(runnable);
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast compiles to nothing and cannot fail, and callers need no throws
        // clause.
        throw (T) thrown;
    }
}
