// Stand-in for the notification service (used by tests and tries, not the real service):
// the data it serves, loaded from the seed file and changed by what clients send.
package server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Accounts, recipients, groups, scenarios, sent messages with their delivery records, and the
 * incident-management entities. Loaded from the seed file (stubs/server/data.xml by default);
 * messages, comments, labels, locations and entity changes made by clients are kept in memory.
 * Fields are public so tests can read the state; lock on the store while the server runs.
 */
public final class DataStore {
    /** Delivery states with the status id each is reported under. */
    public static final String[] STATES = {"Delivered", "Pending", "Retrying", "Failed", "Expired"};
    public static final String[] STATE_DESCRIPTIONS = {"Message delivered", "Waiting to be sent",
            "Busy or no answer, retrying", "Could not be delivered", "Expired before delivery"};

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<Long, Recipient> recipients = new LinkedHashMap<>();
    public final Map<Long, Group> groups = new LinkedHashMap<>();
    public final Map<Long, Scenario> scenarios = new LinkedHashMap<>();
    public final Map<String, Message> messages = new LinkedHashMap<>();
    public final Map<String, Priority> priorities = new LinkedHashMap<>();
    public final Map<String, Item> labels = new LinkedHashMap<>();
    public final Map<String, Item> locations = new LinkedHashMap<>();
    public final Map<String, Entity> entities = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();

    /** Every method called, in order, and the last raw request per method. */
    public final List<String> calls = new ArrayList<>();
    public final Map<String, String> lastRequests = new HashMap<>();

    public Message lastSentMessage;
    private long nextMessageId = 50001;

    // ---- model ----

    public static final class Account {
        public String user, password, passcode, firstName, lastName;
        public long userId;
        public List<String> actions = new ArrayList<>();
        /** Ids of the groups the account sees; null = all. */
        public Set<Long> groupIds;
        public String defaultBridge;
        public Bridge internalBridge, externalBridge;
        public long gwbMaxResponses;
        public Sender sender;
        /** RecipientLimitationData; null maxRecipients = no limit sent. */
        public Long maxRecipients;
        public boolean canBypass;
        public String bypassMessage;

        public String fullName() {
            return firstName + " " + lastName;
        }
    }

    public static final class Bridge {
        public String phone;
        public long selectedIndex;
        public boolean includeId, includePhone;
        public List<String> conferenceIds = new ArrayList<>();
    }

    public static final class Sender {
        public String name, email, phone;
        public boolean locked;
    }

    public static final class Recipient {
        public long id;
        public String firstName, lastName;
        public List<ContactPoint> contactPoints = new ArrayList<>();

        public String fullName() {
            return firstName + " " + lastName;
        }
    }

    public static final class ContactPoint {
        public long id, cascadeOrder, countryId;
        /** Voice, TextMessage, Email, SMS, BlackBerry or IM. */
        public String type;
        public String label, countryCode, number, carrier, address, pin;

        public boolean isVoice() {
            return "Voice".equals(type);
        }

        /** The modality name the alerting service reports (DeliveryStatistics Type). */
        public String modality() {
            switch (type) {
                case "Voice": return "Voice";
                case "TextMessage": return "Text";
                case "BlackBerry": return "PIN";
                default: return type;
            }
        }

        /** The address a message goes to. */
        public String target() {
            if (pin != null) return pin;
            if (address != null) return address;
            return (countryCode == null || countryCode.equals("0") ? "" : "+" + countryCode) + number;
        }
    }

    public static final class Group {
        public long id;
        public String name, description, type;
        public boolean mobileSync;
        public List<Long> members = new ArrayList<>();
    }

    /** A RecipientDescriptor: Type Recipient or Group, ids, optional source groups and devices. */
    public static final class Selector {
        public String type;
        public List<Long> ids = new ArrayList<>();
        public List<String> sourceGroups;
        /** Null = all devices; else the chosen DynamicContactPoints. */
        public List<Device> devices;
    }

    /** A DynamicContactPoint: DeviceType Voice or Text, and a label (null = all of that type). */
    public static final class Device {
        public String type, label;
    }

    /** What a message or a scenario says and to whom: text, sender, features, recipients. */
    public static final class MessageSpec {
        public String subject, content, clientId;
        public Sender sender;
        /** GetWordBackFeature options; null = no GWB. */
        public List<String> gwbOptions;
        public Conference conference;
        public ImsFeature ims;
        /** CascadingFeature; null = none. */
        public Boolean cascadeVoice, cascadeVoiceStop;
        /** VoiceRecordingFeature file names; both null = none. */
        public String recordingIntro, recordingBody;
        public boolean recording;
        public List<Selector> recipients = new ArrayList<>();
    }

    public static final class Conference {
        public String id, phone, provider;
        public boolean sendId, sendPhone;
    }

    public static final class ImsFeature {
        public String id, parentId, priorityId, locationId;
        public List<String> labelIds = new ArrayList<>();
    }

    public static final class Scenario {
        public long id;
        public String name, description;
        public MessageSpec message;
        /** Title and text pairs. */
        public List<String[]> annotations = new ArrayList<>();
    }

    public static final class Message {
        public String id, account;
        public LocalDateTime sent;
        public MessageSpec spec;
        public Long scenarioId;
        public List<String> capabilities = new ArrayList<>();
        public List<Delivery> deliveries = new ArrayList<>();
        public List<GwbResponse> responses = new ArrayList<>();

        /** Sending while any record is pending or retrying, else Finished; Failed without records. */
        public String status() {
            if (deliveries.isEmpty()) return "Failed";
            for (Delivery d : deliveries) {
                if (d.statusId == 2 || d.statusId == 3) return "Sending";
            }
            return "Finished";
        }

        /** The MessageState code of status(): Sending 3, Failed 4, Finished 5. */
        public int statusCode() {
            String s = status();
            return s.equals("Sending") ? 3 : s.equals("Failed") ? 4 : 5;
        }
    }

    /** One recipient contact point of a message and its state. */
    public static final class Delivery {
        public Recipient recipient;
        public ContactPoint contactPoint;
        /** 1 Delivered, 2 Pending, 3 Retrying, 4 Failed, 5 Expired (index into STATES + 1). */
        public int statusId;
        public LocalDateTime time;

        public String state() {
            return STATES[statusId - 1];
        }
    }

    /** A recipient's Get Word Back answer; index is 1-based into the message's options. */
    public static final class GwbResponse {
        public String id;
        public Recipient recipient;
        public ContactPoint contactPoint;
        public int index;
        public String text;
        public LocalDateTime time;
    }

    public static final class Priority {
        public String id, name, colorName, hex;
        public long value, colorId;
    }

    /** A label or a location. */
    public static final class Item {
        public String id, name;

        public Item(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** An event, incident or task (type MobileEvent, MobileIncident or MobileTask). */
    public static final class Entity {
        public String id, type, name, description, status, parentId, priorityId, locationId, alertId;
        public LocalDateTime modified;
        public List<String> labelIds = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
    }

    public static final class Comment {
        public String id, userName, text, sentCommentId;
        public long userId;
        public LocalDateTime created;
    }

    public static final class Session {
        public String id, hash;
        public Account account;
    }

    // ---- loading ----

    /**
     * Loads the seed file: the given path, else the system property standin.data, else
     * stubs/server/data.xml under the working directory or a directory above it or above the
     * compiled classes (e.g. target/classes), else the class path resource /server/data.xml.
     */
    public static DataStore load(String path) throws IOException {
        if (path == null) path = System.getProperty("standin.data");
        if (path == null) path = findSeed(new java.io.File("").getAbsoluteFile());
        if (path == null) {
            try {
                path = findSeed(new java.io.File(DataStore.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            } catch (Exception e) {
                // no code source; try the class path below
            }
        }
        InputStream in = path != null ? new FileInputStream(path) : DataStore.class.getResourceAsStream("/server/data.xml");
        if (in == null) throw new IOException("No seed data file found (stubs/server/data.xml)");
        try {
            return new DataStore(in);
        } finally {
            in.close();
        }
    }

    public DataStore(InputStream seed) throws IOException {
        Element root;
        try {
            root = Xml.parse(seed);
        } catch (Exception e) {
            throw new IOException("Cannot read seed data: " + e, e);
        }
        for (Element e : Xml.children(root)) {
            switch (Xml.local(e)) {
                case "account": readAccount(e); break;
                case "recipient": readRecipient(e); break;
                case "group": readGroup(e); break;
                case "priority": readPriority(e); break;
                case "label": labels.put(e.getAttribute("id"), new Item(e.getAttribute("id"), e.getAttribute("name"))); break;
                case "location": locations.put(e.getAttribute("id"), new Item(e.getAttribute("id"), e.getAttribute("name"))); break;
                case "scenario": readScenario(e); break;
                case "message": readMessage(e); break;
                case "entity": readEntity(e, null); break;
                default: break;
            }
        }
    }

    private static String findSeed(java.io.File dir) {
        for (; dir != null; dir = dir.getParentFile()) {
            java.io.File seed = new java.io.File(dir, "stubs/server/data.xml");
            if (seed.isFile()) return seed.getPath();
        }
        return null;
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static List<String> words(String text) {
        List<String> list = new ArrayList<>();
        if (text == null) return list;
        for (String w : text.trim().split("\\s+")) {
            if (w.length() > 0) list.add(w);
        }
        return list;
    }

    /** "1001-1003 1007" gives 1001, 1002, 1003, 1007. */
    private static List<Long> ids(String text) {
        List<Long> list = new ArrayList<>();
        for (String w : words(text)) {
            int dash = w.indexOf('-');
            if (dash > 0) {
                for (long i = Long.parseLong(w.substring(0, dash)); i <= Long.parseLong(w.substring(dash + 1)); i++) list.add(i);
            } else {
                list.add(Long.valueOf(w));
            }
        }
        return list;
    }

    private void readAccount(Element e) {
        Account a = new Account();
        a.user = attr(e, "user");
        a.password = attr(e, "password");
        a.passcode = attr(e, "passcode");
        a.userId = Long.parseLong(attr(e, "userId"));
        a.firstName = attr(e, "firstName");
        a.lastName = attr(e, "lastName");
        a.actions = words(attr(e, "actions"));
        if (e.hasAttribute("groups")) a.groupIds = new LinkedHashSet<>(ids(attr(e, "groups")));
        Element conferencing = Xml.child(e, "conferencing");
        a.defaultBridge = conferencing == null ? "SWN" : attr(conferencing, "defaultBridge");
        for (Element b : Xml.children(conferencing)) {
            Bridge bridge = new Bridge();
            bridge.phone = attr(b, "phone");
            bridge.selectedIndex = Long.parseLong(attr(b, "selectedIndex"));
            bridge.includeId = "true".equals(attr(b, "includeId"));
            bridge.includePhone = "true".equals(attr(b, "includePhone"));
            bridge.conferenceIds = words(attr(b, "ids"));
            if ("Internal".equals(attr(b, "kind"))) a.internalBridge = bridge;
            else a.externalBridge = bridge;
        }
        Element gwb = Xml.child(e, "gwb");
        a.gwbMaxResponses = gwb == null ? 1 : Long.parseLong(attr(gwb, "maxResponses"));
        a.sender = readSender(Xml.child(e, "sender"));
        Element limit = Xml.child(e, "recipientLimit");
        if (limit != null) {
            a.maxRecipients = Long.valueOf(attr(limit, "max"));
            a.canBypass = "true".equals(attr(limit, "canBypass"));
            a.bypassMessage = attr(limit, "message");
        }
        accounts.put(a.user, a);
    }

    private static Sender readSender(Element e) {
        if (e == null) return null;
        Sender s = new Sender();
        s.name = attr(e, "name");
        s.email = attr(e, "email");
        s.phone = attr(e, "phone");
        s.locked = "true".equals(attr(e, "locked"));
        return s;
    }

    private void readRecipient(Element e) {
        Recipient r = new Recipient();
        r.id = Long.parseLong(attr(e, "id"));
        r.firstName = attr(e, "firstName");
        r.lastName = attr(e, "lastName");
        for (Element c : Xml.children(e)) {
            ContactPoint cp = new ContactPoint();
            cp.id = Long.parseLong(attr(c, "id"));
            cp.type = attr(c, "type");
            cp.label = attr(c, "label");
            cp.cascadeOrder = c.hasAttribute("cascade") ? Long.parseLong(attr(c, "cascade")) : 0;
            cp.countryId = c.hasAttribute("countryId") ? Long.parseLong(attr(c, "countryId")) : 0;
            cp.countryCode = attr(c, "countryCode");
            cp.number = attr(c, "number");
            cp.carrier = attr(c, "carrier");
            cp.address = attr(c, "address");
            cp.pin = attr(c, "pin");
            r.contactPoints.add(cp);
        }
        recipients.put(r.id, r);
    }

    private void readGroup(Element e) {
        Group g = new Group();
        g.id = Long.parseLong(attr(e, "id"));
        g.name = attr(e, "name");
        g.description = attr(e, "description");
        g.type = attr(e, "type");
        g.mobileSync = "true".equals(attr(e, "mobileSync"));
        for (Long id : ids(attr(e, "members"))) {
            if (!g.members.contains(id)) g.members.add(id);
        }
        groups.put(g.id, g);
    }

    private void readPriority(Element e) {
        Priority p = new Priority();
        p.id = attr(e, "id");
        p.name = attr(e, "name");
        p.value = Long.parseLong(attr(e, "value"));
        p.colorId = Long.parseLong(attr(e, "colorId"));
        p.colorName = attr(e, "colorName");
        p.hex = attr(e, "hex");
        priorities.put(p.id, p);
    }

    /** The message part shared by scenario and message entries of the seed file. */
    private static MessageSpec readSpec(Element e) {
        MessageSpec m = new MessageSpec();
        m.subject = attr(e, "subject");
        m.content = Xml.text(e, "content");
        m.sender = readSender(Xml.child(e, "sender"));
        Element gwb = Xml.child(e, "gwb");
        if (gwb != null) m.gwbOptions = Xml.texts(gwb);
        Element conf = Xml.child(e, "conference");
        if (conf != null) {
            m.conference = new Conference();
            m.conference.id = attr(conf, "id");
            m.conference.phone = attr(conf, "phone");
            m.conference.provider = attr(conf, "provider");
            m.conference.sendId = "true".equals(attr(conf, "sendId"));
            m.conference.sendPhone = "true".equals(attr(conf, "sendPhone"));
        }
        Element ims = Xml.child(e, "ims");
        if (ims != null) {
            m.ims = new ImsFeature();
            m.ims.id = attr(ims, "id");
            m.ims.parentId = attr(ims, "parent");
            m.ims.priorityId = attr(ims, "priority");
            m.ims.locationId = attr(ims, "location");
            m.ims.labelIds = words(attr(ims, "labels"));
        }
        Element cascade = Xml.child(e, "cascade");
        if (cascade != null) {
            m.cascadeVoice = "true".equals(attr(cascade, "voice"));
            m.cascadeVoiceStop = "true".equals(attr(cascade, "voiceStop"));
        }
        Element recording = Xml.child(e, "recording");
        if (recording != null) {
            m.recording = true;
            m.recordingIntro = attr(recording, "intro");
            m.recordingBody = attr(recording, "body");
        }
        for (Element r : Xml.children(e)) {
            if (!Xml.local(r).equals("recipients")) continue;
            Selector s = new Selector();
            s.type = attr(r, "type");
            s.ids = ids(attr(r, "ids"));
            if (r.hasAttribute("sourceGroups")) s.sourceGroups = words(attr(r, "sourceGroups"));
            for (Element d : Xml.children(r)) {
                if (s.devices == null) s.devices = new ArrayList<>();
                Device device = new Device();
                device.type = attr(d, "type");
                device.label = attr(d, "label");
                s.devices.add(device);
            }
            m.recipients.add(s);
        }
        return m;
    }

    private void readScenario(Element e) {
        Scenario s = new Scenario();
        s.id = Long.parseLong(attr(e, "id"));
        s.name = attr(e, "name");
        s.description = attr(e, "description");
        s.message = readSpec(e);
        for (Element a : Xml.children(e)) {
            if (Xml.local(a).equals("annotation")) s.annotations.add(new String[]{attr(a, "title"), attr(a, "text")});
        }
        scenarios.put(s.id, s);
    }

    private void readMessage(Element e) {
        Message m = new Message();
        m.id = attr(e, "id");
        m.account = attr(e, "account");
        m.sent = Xml.parseDate(attr(e, "sent"));
        m.spec = readSpec(e);
        deliver(m, true);
        messages.put(m.id, m);
        nextMessageId = Math.max(nextMessageId, Long.parseLong(m.id) + 1);
    }

    private void readEntity(Element e, String parentId) {
        Entity n = new Entity();
        n.id = attr(e, "id");
        n.type = attr(e, "type");
        n.name = attr(e, "name");
        n.status = attr(e, "status");
        n.modified = Xml.parseDate(attr(e, "modified"));
        n.priorityId = attr(e, "priority");
        n.locationId = attr(e, "location");
        n.labelIds = words(attr(e, "labels"));
        n.alertId = attr(e, "alert");
        n.parentId = parentId;
        n.description = Xml.text(e, "description");
        entities.put(n.id, n);
        for (Element c : Xml.children(e)) {
            if (Xml.local(c).equals("comment")) {
                Comment comment = new Comment();
                comment.id = attr(c, "id");
                comment.userName = attr(c, "user");
                comment.userId = Long.parseLong(attr(c, "userId"));
                comment.created = Xml.parseDate(attr(c, "created"));
                comment.text = c.getTextContent().trim();
                n.comments.add(comment);
            } else if (Xml.local(c).equals("entity")) {
                readEntity(c, n.id);
            }
        }
    }

    // ---- sessions ----

    public synchronized Account account(String user) {
        for (Account a : accounts.values()) {
            if (a.user.equalsIgnoreCase(user)) return a;
        }
        return null;
    }

    /** Issues a session token for the account (also usable by tests to skip Login). */
    public synchronized Session openSession(Account account) {
        Session s = new Session();
        s.id = UUID.randomUUID().toString();
        s.hash = sha256(s.id + ":" + account.user);
        s.account = account;
        sessions.put(s.id, s);
        return s;
    }

    /** The session with this identifier, or null; a given hash must match too. */
    public synchronized Session session(String id, String hash) {
        Session s = id == null ? null : sessions.get(id);
        if (s == null || (hash != null && !hash.equals(s.hash))) return null;
        return s;
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- recipients ----

    /** The groups the account sees, in file order. */
    public synchronized List<Group> groupsOf(Account account) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (account.groupIds == null || account.groupIds.contains(g.id)) list.add(g);
        }
        return list;
    }

    public synchronized Group group(Account account, long id) {
        Group g = groups.get(id);
        return g != null && (account.groupIds == null || account.groupIds.contains(id)) ? g : null;
    }

    /** The recipient, when the account sees it (a member of one of its groups, or all when unrestricted). */
    public synchronized Recipient recipient(Account account, long id) {
        Recipient r = recipients.get(id);
        if (r == null || account.groupIds == null) return r;
        for (Group g : groupsOf(account)) {
            if (g.members.contains(id)) return r;
        }
        return null;
    }

    /** Distinct people of the given groups and recipients, in that order. */
    public synchronized List<Recipient> people(Account account, Collection<Long> groupIds, Collection<Long> recipientIds) {
        Map<Long, Recipient> people = new LinkedHashMap<>();
        for (Long gid : groupIds) {
            Group g = group(account, gid);
            if (g == null) continue;
            for (Long rid : g.members) {
                Recipient r = recipients.get(rid);
                if (r != null) people.put(rid, r);
            }
        }
        for (Long rid : recipientIds) {
            Recipient r = recipient(account, rid);
            if (r != null) people.put(rid, r);
        }
        return new ArrayList<>(people.values());
    }

    // ---- messages ----

    /** Stores a message sent now by the account and works out its delivery records. */
    public synchronized Message send(Account account, MessageSpec spec, Long scenarioId, List<String> capabilities) {
        // Nothing is sent to any contact point here: the message is only kept in memory, and its
        // delivery records are worked out at once by deliver. A real alerting service dispatches
        // the message and reports each outcome as delivery goes on, while no code here changes a
        // record's state afterwards.
        Message m = new Message();
        m.id = String.valueOf(nextMessageId++);
        m.account = account.user;
        m.sent = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        m.spec = spec;
        m.scenarioId = scenarioId;
        if (capabilities != null) m.capabilities = capabilities;
        deliver(m, false);
        messages.put(m.id, m);
        if (spec.ims != null && spec.ims.id != null) createTaskFor(m, account);
        lastSentMessage = m;
        return m;
    }

    /**
     * One record per chosen contact point of each recipient. Without devices every contact point
     * is chosen; a device picks the contact points of its type (Voice, or Text for all others)
     * with its label, or all of the type when it has none (or SWN-ALL). States and GWB answers
     * follow from a hash of the ids, so they are the same on every run. Seed messages are
     * settled (Delivered or Failed); a message sent now also has Pending and Retrying records.
     */
    private void deliver(Message m, boolean settled) {
        Account account = account(m.account);
        Map<Long, Set<ContactPoint>> chosen = new LinkedHashMap<>();
        Map<Long, Recipient> people = new HashMap<>();
        for (Selector s : m.spec.recipients) {
            List<Recipient> list = "Group".equalsIgnoreCase(s.type)
                    ? people(account, s.ids, new ArrayList<Long>())
                    : people(account, new ArrayList<Long>(), s.ids);
            for (Recipient r : list) {
                people.put(r.id, r);
                Set<ContactPoint> set = chosen.computeIfAbsent(r.id, k -> new LinkedHashSet<>());
                for (ContactPoint cp : r.contactPoints) {
                    if (matches(cp, s.devices)) set.add(cp);
                }
            }
        }
        int responseNo = 0;
        for (Map.Entry<Long, Set<ContactPoint>> entry : chosen.entrySet()) {
            Recipient r = people.get(entry.getKey());
            Delivery firstDelivered = null;
            for (ContactPoint cp : entry.getValue()) {
                Delivery d = new Delivery();
                d.recipient = r;
                d.contactPoint = cp;
                // Each record's state and time come from hash of the message, recipient and
                // contact point ids, not from any delivery attempt, so the same ids always give
                // the same result.
                int h = hash(m.id + "/" + r.id + "/" + cp.id);
                int k = h % 20;
                // k is 0 to 19. A seed message gives Delivered for 0 to 15 and Failed for 16 to
                // 19. A message sent now gives Delivered for 0 to 12, Pending for 13 to 15,
                // Retrying for 16 and 17 and Failed for 18 and 19. A live message with any Pending
                // or Retrying record stays Sending in status(), since nothing here ever settles
                // it.
                d.statusId = settled ? (k < 16 ? 1 : 4) : k < 13 ? 1 : k < 16 ? 2 : k < 18 ? 3 : 4;
                d.time = m.sent.plusSeconds(5 + h % 300);
                m.deliveries.add(d);
                if (d.statusId == 1 && firstDelivered == null) firstDelivered = d;
            }
            List<String> options = m.spec.gwbOptions;
            if (options != null && !options.isEmpty() && firstDelivered != null) {
                int h = hash(m.id + "/gwb/" + r.id);
                // The Get Word Back answer is also picked by the hash, not given by a recipient.
                // With 3 options, choice is 0 to 4: 0 to 2 record options 1 to 3, and 3 or 4
                // record no answer. An answer is only made when the recipient has at least one
                // Delivered record.
                int choice = h % (options.size() + 2);
                if (choice < options.size()) {
                    GwbResponse g = new GwbResponse();
                    g.id = m.id + "-" + (++responseNo);
                    g.recipient = r;
                    g.contactPoint = firstDelivered.contactPoint;
                    g.index = choice + 1;
                    g.text = options.get(choice);
                    g.time = firstDelivered.time.plusSeconds(20 + h % 600);
                    m.responses.add(g);
                }
            }
        }
    }

    private static boolean matches(ContactPoint cp, List<Device> devices) {
        if (devices == null || devices.isEmpty()) return true;
        for (Device d : devices) {
            boolean typeOk = "Voice".equalsIgnoreCase(d.type) ? cp.isVoice() : !cp.isVoice();
            boolean labelOk = d.label == null || d.label.equals("SWN-ALL") || d.label.equals(cp.label);
            if (typeOk && labelOk) return true;
        }
        return false;
    }

    static int hash(String text) {
        int h = text.hashCode();
        h ^= h >>> 16;
        h *= 0x45d9f3b;
        h ^= h >>> 16;
        return h & 0x7fffffff;
    }

    /** A message's IMS feature makes (or updates) the task it names, linked to the message. */
    private void createTaskFor(Message m, Account account) {
        ImsFeature f = m.spec.ims;
        Entity e = entities.get(f.id);
        if (e == null) {
            e = new Entity();
            e.id = f.id;
            e.type = "MobileTask";
            e.status = "Open";
            e.parentId = f.parentId != null && entities.containsKey(f.parentId) ? f.parentId : null;
            entities.put(e.id, e);
        }
        e.name = m.spec.subject;
        e.description = m.spec.content;
        if (f.priorityId != null) e.priorityId = f.priorityId;
        if (f.locationId != null) e.locationId = f.locationId;
        e.labelIds = new ArrayList<>(f.labelIds);
        e.alertId = m.id;
        e.modified = m.sent;
    }

    /** The account's messages, newest first. */
    public synchronized List<Message> messagesOf(Account account) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages.values()) {
            if (m.account.equals(account.user)) list.add(m);
        }
        list.sort(Comparator.comparing((Message m) -> m.sent).thenComparing(m -> Long.parseLong(m.id)).reversed());
        return list;
    }

    /** Whether the message is tied to incident management (an IMS feature or an entity's alert). */
    public synchronized boolean isIms(Message m) {
        if (m.spec.ims != null) return true;
        for (Entity e : entities.values()) {
            if (m.id.equals(e.alertId)) return true;
        }
        return false;
    }

    // ---- incident management ----

    public synchronized List<Entity> children(String parentId) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (parentId == null ? e.parentId == null : parentId.equals(e.parentId)) list.add(e);
        }
        return list;
    }

    public synchronized Comment addComment(Entity entity, Account account, String sentCommentId, String text) {
        Comment c = new Comment();
        c.id = UUID.randomUUID().toString();
        c.sentCommentId = sentCommentId;
        c.userName = account.fullName();
        c.userId = account.userId;
        c.text = text;
        c.created = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        entity.comments.add(c);
        entity.modified = c.created;
        return c;
    }

    /** Adds a label or location, or renames the one with this id; a blank id gets a new one. */
    public synchronized Item addItem(Map<String, Item> items, String id, String name) {
        if (id == null || id.trim().length() == 0) id = UUID.randomUUID().toString();
        Item item = items.get(id);
        if (item == null) items.put(id, item = new Item(id, name));
        else item.name = name;
        return item;
    }

    public synchronized void recordCall(String method, String request) {
        calls.add(method);
        lastRequests.put(method, request);
    }
}
