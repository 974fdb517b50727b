// Stand-in for the notification service (used by tests and tries, not the real service):
// the public session service (Login, GetUserActionsList) and the account service
// (GetUserSettings).
package server;

import java.util.Objects;

import org.w3c.dom.Element;

import server.StandInServer.Call;
import server.StandInServer.Fault;

final class SessionService {
    private final DataStore data;

    SessionService(DataStore data) {
        this.data = data;
    }

    boolean handle(Call call, Xml.Out out) throws Fault {
        switch (call.method) {
            case "Login": login(call, out); return true;
            case "GetUserActionsList":
                // Its (empty) OperationParameters is in the service namespace, as Login's is.
                Element params = Xml.child(call.body, "OperationParameters");
                if (params == null || !Objects.equals(Xml.namespace(params), Xml.namespace(call.body))) {
                    throw new Fault("a:DeserializationFailed", "OperationParameters is not in the service namespace.");
                }
                out.list("UserActionsList", "string", call.account().actions);
                return true;
            case "GetUserSettings": userSettings(call.account(), out); return true;
            default: return false;
        }
    }

    /**
     * Checks user name and password (IsSuccess false with ResultCode and ResultDescription when
     * wrong). An account with a passcode answers the fault s:TwoFactorRequired without a Passcode
     * and s:InvalidPasscode with a wrong one.
     */
    private void login(Call call, Xml.Out out) throws Fault {
        Element params = Xml.find(call.body, "OperationParameters");
        String user = Xml.text(params, "Username");
        String password = Xml.text(params, "Password");
        String passcode = Xml.value(params, "Passcode");
        DataStore.Account account = user == null ? null : data.account(user);
        if (account == null || !account.password.equals(password)) {
            out.add("IsSuccess", false);
            out.add("ResultCode", "InvalidCredentials");
            out.add("ResultDescription", "The user name or password is incorrect.");
            return;
        }
        if (account.passcode != null && passcode == null) {
            throw new Fault("s:TwoFactorRequired", "Enter the passcode sent to your device.");
        }
        if (account.passcode != null && !account.passcode.equals(passcode)) {
            throw new Fault("s:InvalidPasscode", "The passcode is not valid.");
        }
        DataStore.Session session = data.openSession(account);
        out.add("IsSuccess", true);
        out.add("ResultCode", "Success");
        out.add("ResultDescription", "Login succeeded.");
        out.start("SessionToken");
        out.add("SessionIdentifier", session.id);
        out.add("SessionIdentifierHash", session.hash);
        out.end();
    }

    private static void userSettings(DataStore.Account a, Xml.Out out) {
        out.start("Conferencing");
        bridge(out, "ExternalBridge", a.externalBridge);
        bridge(out, "InternalBridge", a.internalBridge);
        out.add("DefaultConferenceBridgeType", a.defaultBridge);
        out.end();
        out.start("GetWordBack").add("MaxResponsesCount", a.gwbMaxResponses).end();
        if (a.sender != null) {
            out.start("SenderInformation");
            out.add("Email", a.sender.email);
            out.add("Locked", a.sender.locked);
            out.add("Name", a.sender.name);
            out.add("Phone", a.sender.phone);
            out.end();
        }
    }

    private static void bridge(Xml.Out out, String name, DataStore.Bridge b) {
        if (b == null) return;
        out.start(name);
        out.list("ConferenceIds", "string", b.conferenceIds);
        out.add("DefaultIncludeConferenceId", b.includeId);
        out.add("DefaultIncludePhone", b.includePhone);
        out.add("DefaultPhone", b.phone);
        out.add("SelectedConferenceIndex", b.selectedIndex);
        out.end();
    }
}
