// Stand-in for the notification service (used by tests and tries, not the real service):
// the alerting service: sending, message history and details, delivery and GWB statistics,
// contact point statuses and scenarios.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import server.StandInServer.Call;
import server.StandInServer.Fault;

final class AlertingService {
    private final DataStore data;

    AlertingService(DataStore data) {
        this.data = data;
    }

    boolean handle(Call call, Xml.Out out) throws Fault {
        switch (call.method) {
            case "SendMessage": send(call, out); return true;
            case "GetMessageInfo": info(call, out); return true;
            case "GetAlertContactPoints": contactPoints(call, out); return true;
            case "GetMobileMessagesHistory": history(call, out); return true;
            case "ListExecutableScenarios": scenarios(call, out); return true;
            case "GetScenarioDetails": scenario(call, out); return true;
            default: return false;
        }
    }

    /** StartRowIndex and MaxRowsCount of a DataFilter, or {0, 0} (= all) when paging is off. */
    private static long[] paging(Element filter) {
        Element settings = Xml.child(filter, "PagingSettings");
        if (settings == null || "false".equalsIgnoreCase(Xml.value(filter, "PagingEnabled"))) return new long[]{0, 0};
        return new long[]{Xml.number(Xml.child(settings, "SimplePagerSettings"), "StartRowIndex", 0),
                Xml.number(settings, "MaxRowsCount", 0)};
    }

    private static void pageIndex(Xml.Out out, long[] paging) {
        out.add("FoundPageIndex", paging[1] > 0 ? paging[0] / paging[1] + 1 : 1);
    }

    private DataStore.Message message(Call call, String id) {
        DataStore.Message m = id == null ? null : data.messages.get(id);
        return m != null && m.account.equals(call.account().user) ? m : null;
    }

    // ---- sending ----

    private void send(Call call, Xml.Out out) throws Fault {
        DataStore.Account account = call.account();
        if (!account.actions.contains("SEND_MSG")) throw new Fault("s:AccessDenied", "The user may not send messages.");
        Element request = Xml.child(call.body, "request");
        String scenarioId = Xml.value(request, "ScenarioId");
        DataStore.Message m = data.send(account, readSpec(request), scenarioId == null ? null : Long.valueOf(scenarioId),
                Xml.texts(Xml.child(request, "ClientCapabilities")));
        out.add("MessageId", m.id);
        out.add("Status", m.status());
    }

    /** The message as SendMessage states it: description, features and recipient descriptors. */
    static DataStore.MessageSpec readSpec(Element request) {
        DataStore.MessageSpec spec = new DataStore.MessageSpec();
        Element description = Xml.child(request, "MessageDescription");
        spec.subject = Xml.text(description, "Subject");
        spec.content = Xml.text(description, "Content");
        spec.clientId = Xml.value(description, "Id");
        Element sender = Xml.child(description, "Sender");
        if (sender != null) {
            spec.sender = new DataStore.Sender();
            spec.sender.name = Xml.value(sender, "Name");
            spec.sender.email = Xml.value(sender, "Email");
            spec.sender.phone = Xml.value(sender, "Phone");
        }
        for (Element f : Xml.children(Xml.child(description, "Features"))) {
            String kind = Xml.type(f) != null ? Xml.type(f) : Xml.local(f);
            switch (kind) {
                case "GetWordBackFeature":
                    spec.gwbOptions = Xml.texts(Xml.child(f, "Options"));
                    break;
                case "ConferenceCallFeature":
                    spec.conference = new DataStore.Conference();
                    spec.conference.id = Xml.value(f, "Id");
                    spec.conference.phone = Xml.value(f, "Phone");
                    spec.conference.provider = Xml.value(f, "Provider");
                    spec.conference.sendId = Xml.bool(f, "SendId");
                    spec.conference.sendPhone = Xml.bool(f, "SendPhone");
                    break;
                case "VoiceRecordingFeature":
                    spec.recording = true;
                    spec.recordingIntro = Xml.value(Xml.child(f, "Intro"), "RecordingFileName");
                    spec.recordingBody = Xml.value(Xml.child(f, "Body"), "RecordingFileName");
                    break;
                case "CascadingFeature":
                    spec.cascadeVoice = Xml.bool(f, "Voice");
                    spec.cascadeVoiceStop = Xml.bool(f, "VoiceStop");
                    break;
                case "IMSFeature":
                    spec.ims = new DataStore.ImsFeature();
                    spec.ims.id = Xml.value(f, "Id");
                    spec.ims.parentId = Xml.value(f, "ParentId");
                    spec.ims.priorityId = Xml.value(f, "Priority");
                    spec.ims.locationId = Xml.value(f, "Location");
                    spec.ims.labelIds = Xml.texts(Xml.child(f, "Labels"));
                    break;
                default:
                    break;
            }
        }
        for (Element d : Xml.children(Xml.child(request, "Recipients"))) {
            DataStore.Selector s = new DataStore.Selector();
            s.type = Xml.value(d, "Type");
            s.ids = Xml.longs(Xml.child(d, "Ids"));
            Element sources = Xml.child(d, "RecipientSourceGroups");
            if (sources != null) s.sourceGroups = Xml.texts(sources);
            Element devices = Xml.child(d, "Devices");
            if (devices != null) {
                s.devices = new ArrayList<>();
                for (Element dc : Xml.children(devices)) {
                    DataStore.Device device = new DataStore.Device();
                    device.type = Xml.value(dc, "DeviceType");
                    device.label = Xml.value(dc, "DeviceLabel");
                    s.devices.add(device);
                }
            }
            spec.recipients.add(s);
        }
        return spec;
    }

    // ---- message details and statistics ----

    private static boolean wanted(Element contract, String flag) {
        String value = Xml.value(contract, flag);
        return value == null || value.equalsIgnoreCase("true");
    }

    private void info(Call call, Xml.Out out) {
        Element contract = Xml.child(call.body, "requestContract");
        DataStore.Message m = message(call, Xml.value(contract, "Id"));
        if (m == null) {
            out.add("Status", "NotFound");
            return;
        }
        DataStore.MessageSpec spec = m.spec;
        if (spec.conference != null && wanted(contract, "IncludeConferenceStatistics")) {
            int joined = 0;
            for (DataStore.Delivery d : m.deliveries) {
                if (d.statusId == 1 && d.contactPoint.isVoice() && DataStore.hash(m.id + "/conf/" + d.contactPoint.id) % 3 != 0) joined++;
            }
            out.start("ConferenceStatistics").add("IdUsed", spec.conference.id).add("Joined", joined)
                    .add("NumberUsed", spec.conference.phone).end();
        }
        if (wanted(contract, "IncludeDeliveryStatistics")) {
            // modality -> counts per status id
            Map<String, int[]> counts = new LinkedHashMap<>();
            for (DataStore.Delivery d : m.deliveries) {
                counts.computeIfAbsent(d.contactPoint.modality(), k -> new int[DataStore.STATES.length + 1])[d.statusId]++;
            }
            out.start("DeliveryStatistics");
            for (Map.Entry<String, int[]> e : counts.entrySet()) {
                out.start("ModalityStatistics").start("Statistics");
                for (int id = 1; id <= DataStore.STATES.length; id++) {
                    if (e.getValue()[id] == 0) continue;
                    out.start("StatusStatistics").add("Count", e.getValue()[id]);
                    status(out, "Status", id);
                    out.end();
                }
                out.end().add("Type", e.getKey()).end();
            }
            out.end();
        }
        if (spec.gwbOptions != null && wanted(contract, "IncludeGWBStatistics")) {
            out.start("GWBstatistics");
            for (int i = 1; i <= spec.gwbOptions.size(); i++) {
                int count = 0;
                for (DataStore.GwbResponse r : m.responses) {
                    if (r.index == i) count++;
                }
                out.start("GWBStatistics").add("Count", count).add("Index", i).add("Text", spec.gwbOptions.get(i - 1)).end();
            }
            out.end();
        }
        out.add("Id", m.id);
        if (wanted(contract, "IncludeDescription")) description(out, spec, null);
        out.add("ScenarioId", m.scenarioId);
        out.add("SentTimestamp", m.sent);
        out.add("Status", m.status());
    }

    private static void status(Xml.Out out, String element, int id) {
        out.start(element).add("Description", DataStore.STATE_DESCRIPTIONS[id - 1]).add("Id", id)
                .add("Name", DataStore.STATES[id - 1]).add("State", DataStore.STATES[id - 1]).end();
    }

    /**
     * The message's contact points: the GWB answers with GwbIndex when it is given, else the
     * delivery records narrowed by Statuses, ContactPointTypes and DeliveryStatusID; paged.
     */
    private void contactPoints(Call call, Xml.Out out) {
        Element contract = Xml.child(call.body, "requestContract");
        DataStore.Message m = message(call, Xml.value(contract, "Id"));
        List<Object> rows = new ArrayList<>();
        if (m != null) {
            String gwbIndex = Xml.value(contract, "GwbIndex");
            List<String> states = Xml.texts(Xml.child(contract, "Statuses"));
            List<String> modalities = Xml.texts(Xml.child(contract, "ContactPointTypes"));
            long statusId = Xml.number(contract, "DeliveryStatusID", -1);
            if (gwbIndex != null) {
                for (DataStore.GwbResponse r : m.responses) {
                    if (String.valueOf(r.index).equals(gwbIndex)) rows.add(r);
                }
            } else {
                for (DataStore.Delivery d : m.deliveries) {
                    if (!states.isEmpty() && !states.contains(d.state())) continue;
                    if (!modalities.isEmpty() && !modalities.contains(d.contactPoint.modality())) continue;
                    if (statusId >= 0 && d.statusId != statusId) continue;
                    rows.add(d);
                }
            }
        }
        long[] paging = paging(Xml.child(contract, "DataFilter"));
        pageIndex(out, paging);
        out.start("StatusesList");
        for (Object row : RecipientService.page(rows, paging[0], paging[1])) {
            out.start("ContactPointStatus");
            if (row instanceof DataStore.Delivery) {
                DataStore.Delivery d = (DataStore.Delivery) row;
                contactPointRow(out, d.recipient, d.contactPoint);
                out.add("State", d.state()).add("StatusId", d.statusId).add("StatusTimestamp", d.time);
            } else {
                DataStore.GwbResponse r = (DataStore.GwbResponse) row;
                contactPointRow(out, r.recipient, r.contactPoint);
                out.add("Response", r.text).add("StatusTimestamp", r.time);
            }
            out.end();
        }
        out.end();
        out.add("VirtualRowsCount", rows.size());
    }

    private static void contactPointRow(Xml.Out out, DataStore.Recipient r, DataStore.ContactPoint cp) {
        out.add("Address", cp.target()).add("DeviceLabel", cp.label).add("Modality", cp.modality())
                .add("RecipientFullName", r.fullName()).add("RecipientId", r.id);
    }

    // ---- history and scenarios ----

    private void history(Call call, Xml.Out out) {
        List<DataStore.Message> list = data.messagesOf(call.account());
        long[] paging = paging(Xml.child(call.body, "DataFilter"));
        pageIndex(out, paging);
        out.start("MessagesHistory");
        for (DataStore.Message m : RecipientService.page(list, paging[0], paging[1])) {
            out.start("MobileMessageHistory");
            out.add("IMS", data.isIms(m));
            out.add("MessageBody", m.spec.content);
            out.add("MessageId", m.id);
            out.add("MessageStatus", m.statusCode());
            out.add("MessageSubject", m.spec.subject);
            out.add("SendTimestamp", m.sent);
            out.end();
        }
        out.end();
        out.add("VirtualRowsCount", list.size());
    }

    private void scenarios(Call call, Xml.Out out) {
        List<DataStore.Scenario> list = new ArrayList<>(data.scenarios.values());
        long[] paging = paging(Xml.child(call.body, "DataFilter"));
        pageIndex(out, paging);
        out.start("Scenarios");
        for (DataStore.Scenario s : RecipientService.page(list, paging[0], paging[1])) {
            out.start("Scenario").add("Description", s.description).add("Id", s.id).add("Name", s.name).end();
        }
        out.end();
        out.add("VirtualRowsCount", list.size());
    }

    private void scenario(Call call, Xml.Out out) throws Fault {
        Element request = Xml.child(call.body, "Request");
        DataStore.Scenario s = data.scenarios.get(Xml.number(request, "ScenarioId", -1));
        if (s == null) throw new Fault("s:SCENARIO_NOT_FOUND", "No such scenario: " + Xml.value(request, "ScenarioId"));
        Element caps = Xml.child(request, "ClientCapabilities");
        if (!s.annotations.isEmpty()) {
            out.start("Annotations");
            for (String[] a : s.annotations) out.start("Annotation").add("Text", a[1]).add("Title", a[0]).end();
            out.end();
        }
        out.add("Id", s.id);
        description(out, s.message, caps == null ? null : Xml.texts(caps));
        out.add("Name", s.name);
        out.start("Recipients");
        for (DataStore.Selector sel : s.message.recipients) {
            out.start("RecipientDescriptor", "ContactPointsSelector");
            if (sel.devices != null) {
                out.start("Devices");
                for (DataStore.Device d : sel.devices) {
                    out.start("DynamicContactPoint").add("DeviceLabel", d.label == null ? "SWN-ALL" : d.label)
                            .add("DeviceType", d.type).end();
                }
                out.end();
            }
            out.list("Ids", "long", sel.ids);
            if (sel.sourceGroups != null) out.list("RecipientSourceGroups", "string", sel.sourceGroups);
            out.add("Type", sel.type);
            out.end();
        }
        out.end();
    }

    /**
     * MessageDescription with its features, each element named after its kind and typed the
     * same, and no Features element when the message has none; capabilities (CONFERENCE, GWB, IMS,
     * Cascade, VoiceRecord) limit the features when given.
     */
    private static void description(Xml.Out out, DataStore.MessageSpec spec, List<String> capabilities) {
        out.start("MessageDescription");
        out.add("Content", spec.content);
        boolean features = spec.gwbOptions != null || spec.conference != null || spec.recording
                || spec.cascadeVoice != null || spec.ims != null;
        if (features) out.start("Features");
        if (spec.gwbOptions != null && allows(capabilities, "GWB")) {
            out.start("GetWordBackFeature", "GetWordBackFeature").list("Options", "string", spec.gwbOptions).end();
        }
        if (spec.conference != null && allows(capabilities, "CONFERENCE")) {
            DataStore.Conference c = spec.conference;
            out.start("ConferenceCallFeature", "ConferenceCallFeature").add("Id", c.id).add("Phone", c.phone)
                    .add("Provider", c.provider == null ? "Internal" : c.provider).add("SendId", c.sendId)
                    .add("SendPhone", c.sendPhone).end();
        }
        if (spec.recording && allows(capabilities, "VoiceRecord")) {
            out.start("VoiceRecordingFeature", "VoiceRecordingFeature");
            out.start("Body").add("RecordingFileName", spec.recordingBody).end();
            out.start("Intro").add("RecordingFileName", spec.recordingIntro).end();
            out.end();
        }
        if (spec.cascadeVoice != null && allows(capabilities, "Cascade")) {
            out.start("CascadingFeature", "CascadingFeature").add("Voice", spec.cascadeVoice)
                    .add("VoiceStop", spec.cascadeVoiceStop).end();
        }
        if (spec.ims != null && allows(capabilities, "IMS")) {
            DataStore.ImsFeature f = spec.ims;
            out.start("IMSFeature", "IMSFeature").add("Id", f.id).list("Labels", "guid", f.labelIds)
                    .add("Location", f.locationId).add("ParentId", f.parentId).add("Priority", f.priorityId).end();
        }
        if (features) out.end();
        if (spec.sender != null) {
            out.start("Sender").add("Email", spec.sender.email).add("Name", spec.sender.name)
                    .add("Phone", spec.sender.phone).end();
        }
        out.add("Subject", spec.subject);
        out.end();
    }

    private static boolean allows(List<String> capabilities, String capability) {
        if (capabilities == null) return true;
        for (String c : capabilities) {
            if (c.equalsIgnoreCase(capability)) return true;
        }
        return false;
    }
}
