// Stand-in for the notification service (used by tests and tries, not the real service):
// the recipient (UserSystem mobile) service: groups, recipients, contact points, summaries.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.w3c.dom.Element;

import server.StandInServer.Call;
import server.StandInServer.Fault;

final class RecipientService {
    private final DataStore data;

    RecipientService(DataStore data) {
        this.data = data;
    }

    boolean handle(Call call, Xml.Out out) throws Fault {
        switch (call.method) {
            case "GetGroups": groups(call, out); return true;
            case "GetMobileBriefRecipients": recipients(call, out); return true;
            case "GetRecipientDetails": details(call, out); return true;
            case "GetAddressesSummary": summary(call, out); return true;
            default: return false;
        }
    }

    /** Items [from, from+size) of a list; size <= 0 means all. */
    static <T> List<T> page(List<T> all, long from, long size) {
        if (size <= 0) return all;
        int start = (int) Math.min(Math.max(from, 0), all.size());
        return all.subList(start, (int) Math.min(start + size, all.size()));
    }

    /**
     * By GroupIds: those groups, unpaged. Otherwise the account's groups filtered by
     * GroupIdNameFilter (name contains, or the id) and MobileGroupsOnly, sorted by name then id,
     * paged by MaxRowsCount and StartRowIndex.
     */
    private void groups(Call call, Xml.Out out) {
        DataStore.Account account = call.account();
        Element ids = Xml.child(call.body, "GroupIds");
        List<DataStore.Group> list = new ArrayList<>();
        long size = 0, start = 0;
        if (ids != null) {
            for (Long id : Xml.longs(ids)) {
                DataStore.Group g = data.group(account, id);
                if (g != null) list.add(g);
            }
        } else {
            String filter = Xml.value(call.body, "GroupIdNameFilter");
            boolean mobileOnly = Xml.bool(call.body, "MobileGroupsOnly");
            for (DataStore.Group g : data.groupsOf(account)) {
                if (mobileOnly && !g.mobileSync) continue;
                if (filter != null && !g.name.toLowerCase().contains(filter.toLowerCase())
                        && !String.valueOf(g.id).equals(filter)) continue;
                list.add(g);
            }
            list.sort(Comparator.comparing((DataStore.Group g) -> g.name.toLowerCase()).thenComparingLong(g -> g.id));
            Element paging = Xml.child(call.body, "PagingSettings");
            size = Xml.number(paging, "MaxRowsCount", 0);
            start = Xml.number(Xml.child(paging, "SimplePagerSettings"), "StartRowIndex", 0);
        }
        out.add("FoundPageIndex", size > 0 ? start / size + 1 : 1);
        out.start("Groups");
        for (DataStore.Group g : page(list, start, size)) {
            out.start("Group");
            out.add("Description", g.description);
            out.add("GroupType", g.type);
            out.add("Id", g.id);
            out.add("IsMobileSyncGroup", g.mobileSync);
            out.add("MembersCount", g.members.size());
            out.add("Name", g.name);
            out.end();
        }
        out.end();
        out.add("VirtualRowsCount", list.size());
    }

    /**
     * GetRecipientsContract: the members of the selected groups (narrowed to
     * SelectedRecipientIds when given), or all the account sees when no group is given; the
     * RootExpression value must be contained in the full name. Sorted by the sort field
     * (LastName by default), paged by PageNumber and RowsPerPage. IncludeContactPoints adds
     * each recipient's ContactPointList.
     */
    private void recipients(Call call, Xml.Out out) throws Fault {
        DataStore.Account account = call.account();
        Element filter = Xml.child(call.body, "GroupRecipientFilter");
        List<DataStore.Recipient> list = new ArrayList<>();
        List<Element> elements = Xml.children(Xml.child(filter, "GroupRecipientFilters"));
        if (elements.isEmpty()) {
            List<Long> all = new ArrayList<>();
            for (DataStore.Group g : data.groupsOf(account)) all.add(g.id);
            list.addAll(data.people(account, all, new ArrayList<Long>()));
        }
        for (Element e : elements) {
            List<Long> gid = new ArrayList<>();
            gid.add(Xml.number(e, "SelectedGroupId", -1));
            Element selected = Xml.child(e, "SelectedRecipientIds");
            for (DataStore.Recipient r : data.people(account, gid, new ArrayList<Long>())) {
                if ((selected == null || Xml.longs(selected).contains(r.id)) && !list.contains(r)) list.add(r);
            }
        }
        Element expression = Xml.child(filter, "RootExpression");
        String value = Xml.value(expression, "Value");
        if (value != null) {
            String path = Xml.value(expression, "Path");
            List<DataStore.Recipient> matching = new ArrayList<>();
            for (DataStore.Recipient r : list) {
                String field = "FirstName".equals(path) ? r.firstName : "LastName".equals(path) ? r.lastName : r.fullName();
                if (field.toLowerCase().contains(value.toLowerCase())) matching.add(r);
            }
            list = matching;
        }

        Element pager = Xml.child(call.body, "PagerSettings");
        Element sort = Xml.find(Xml.child(pager, "FieldsForSorting"), "Field");
        Element direction = sort == null ? null : (Element) sort.getParentNode();
        String field = sort == null ? "LastName" : Xml.text(sort);
        Comparator<DataStore.Recipient> order = "FirstName".equals(field)
                ? Comparator.comparing((DataStore.Recipient r) -> r.firstName).thenComparing(r -> r.lastName)
                : "Id".equals(field) ? Comparator.comparingLong((DataStore.Recipient r) -> r.id)
                : Comparator.comparing((DataStore.Recipient r) -> r.lastName).thenComparing(r -> r.firstName);
        order = order.thenComparingLong(r -> r.id);
        if ("Descending".equals(Xml.value(direction, "Direction"))) order = order.reversed();
        list.sort(order);

        long pageNumber = Math.max(1, Xml.number(pager, "PageNumber", 1));
        long rows = Xml.number(pager, "RowsPerPage", 0);
        boolean withContactPoints = Xml.bool(call.body, "IncludeContactPoints");
        out.add("FoundPageIndex", rows > 0 ? pageNumber : 1);
        out.start("Recipients");
        for (DataStore.Recipient r : page(list, (pageNumber - 1) * rows, rows)) {
            out.start("Recipient");
            if (withContactPoints) contactPoints(out, r);
            out.add("FirstName", r.firstName);
            out.add("Id", r.id);
            out.add("LastName", r.lastName);
            out.end();
        }
        out.end();
        out.add("VirtualRowsCount", list.size());
    }

    private void details(Call call, Xml.Out out) throws Fault {
        Element list = Xml.child(call.body, "recipientIds");
        List<Long> ids = Xml.longs(list != null ? list : Xml.child(call.body, "RecipientIds"));
        DataStore.Recipient r = ids.isEmpty() ? null : data.recipient(call.account(), ids.get(0));
        if (r == null) throw new Fault("s:RECIPIENT_NOT_FOUND", "No such recipient: " + ids);
        out.start("Recipient");
        contactPoints(out, r);
        out.add("FirstName", r.firstName);
        out.add("Id", r.id);
        out.add("LastName", r.lastName);
        out.end();
    }

    /** ContactPointList with one ContactPoint per contact point, typed {Type}ContactPoint; one with no type is a fault. */
    static void contactPoints(Xml.Out out, DataStore.Recipient r) throws Fault {
        out.start("ContactPointList");
        for (DataStore.ContactPoint cp : r.contactPoints) {
            if (cp.type == null) throw new Fault("s:INVALID_CONTACT_POINT", "Contact point " + cp.id + " has no type.");
            out.start("ContactPoint", cp.type + "ContactPoint");
            out.add("ContactPointId", cp.id);
            out.add("Label", cp.label);
            switch (cp.type) {
                case "Voice":
                    out.add("CascadeOrder", cp.cascadeOrder).add("CountryCode", cp.countryCode)
                            .add("CountryID", cp.countryId).add("Number", cp.number);
                    break;
                case "TextMessage":
                    out.add("Carrier", cp.carrier).add("CountryCode", cp.countryCode).add("Number", cp.number);
                    break;
                case "BlackBerry":
                    out.add("Pin", cp.pin);
                    break;
                default:
                    out.add("Address", cp.address);
            }
            out.end();
        }
        out.end();
    }

    /**
     * Counts the people of the chosen groups and recipients and their voice and text devices,
     * with the device labels; RecipientLimitationData when the account has a limit.
     */
    private void summary(Call call, Xml.Out out) {
        DataStore.Account account = call.account();
        List<DataStore.Recipient> people = data.people(account, Xml.longs(Xml.child(call.body, "GroupIds")),
                Xml.longs(Xml.child(call.body, "RecipientIds")));
        int voice = 0, text = 0;
        TreeSet<String> voiceLabels = new TreeSet<>(), textLabels = new TreeSet<>();
        for (DataStore.Recipient r : people) {
            for (DataStore.ContactPoint cp : r.contactPoints) {
                if (cp.isVoice()) {
                    voice++;
                    voiceLabels.add(cp.label);
                } else {
                    text++;
                    textLabels.add(cp.label);
                }
            }
        }
        out.add("RecipientsCount", people.size());
        if (account.maxRecipients != null) {
            out.start("RecipientLimitationData");
            out.add("BypassMessage", account.bypassMessage);
            out.add("CanBypass", account.canBypass);
            out.add("MaxRecipientsCount", account.maxRecipients);
            out.end();
        }
        out.add("TextDeviceCount", text);
        out.list("TextDeviceLabelList", "string", new ArrayList<>(textLabels));
        out.add("VoiceDeviceCount", voice);
        out.list("VoiceDeviceLabelList", "string", new ArrayList<>(voiceLabels));
    }
}
