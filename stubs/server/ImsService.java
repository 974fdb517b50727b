// Stand-in for the notification service (used by tests and tries, not the real service):
// the incident management (IMS) service: the event/incident/task tree, details, labels,
// locations, priorities, comments and GWB answers.
package server;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

import server.StandInServer.Call;
import server.StandInServer.Fault;

final class ImsService {
    private final DataStore data;

    ImsService(DataStore data) {
        this.data = data;
    }

    boolean handle(Call call, Xml.Out out) throws Fault {
        switch (call.method) {
            case "GetMobileIMSEntities": case "SearchMobileIMSEntities": case "GetMobileIMSEntityDetails":
            case "GetLabels": case "GetLocations": case "GetPriorities": case "AddComment": case "AddLabel":
            case "AddLocation": case "UpdateIMSEntity": case "GetIMSEntityComments": case "GetGwbs":
                break;
            default:
                return false;
        }
        if (!call.account().actions.contains("IMS_MANAGER")) {
            throw new Fault("s:AccessDenied", "The user may not use incident management.");
        }
        Element body = call.body;
        switch (call.method) {
            case "GetMobileIMSEntities": {
                String parentId = Xml.value(body, "EntityId");
                if (parentId != null) entity(parentId);
                List<DataStore.Entity> list = new ArrayList<>();
                for (DataStore.Entity e : data.children(parentId)) {
                    if (e.type.equals("MobileTask") && "false".equalsIgnoreCase(Xml.value(body, "IncludeTasks"))) continue;
                    list.add(e);
                }
                items(body, list, out);
                break;
            }
            case "SearchMobileIMSEntities": search(body, out); break;
            case "GetMobileIMSEntityDetails": details(entity(Xml.value(body, "EntityId")), out); break;
            case "GetLabels":
                for (DataStore.Item i : data.labels.values()) out.start("Label").add("Id", i.id).add("Name", i.name).end();
                break;
            case "GetLocations":
                for (DataStore.Item i : data.locations.values()) out.start("Location").add("Id", i.id).add("Name", i.name).end();
                break;
            case "GetPriorities":
                for (DataStore.Priority p : data.priorities.values()) priority(out, p);
                break;
            case "AddComment": {
                DataStore.Comment c = data.addComment(entity(Xml.value(body, "EntityId")), call.account(),
                        Xml.value(body, "CommentId"), Xml.text(body, "Message"));
                out.add("CommentId", c.id);
                break;
            }
            case "AddLabel": {
                Element label = Xml.child(body, "Label");
                out.add("Id", data.addItem(data.labels, Xml.value(label, "Id"), Xml.text(label, "Name")).id);
                break;
            }
            case "AddLocation": {
                Element location = Xml.child(body, "Location");
                out.add("Id", data.addItem(data.locations, Xml.value(location, "Id"), Xml.text(location, "Name")).id);
                break;
            }
            case "UpdateIMSEntity": update(body, out); break;
            case "GetIMSEntityComments": {
                List<DataStore.Comment> comments = entity(Xml.value(body, "EntityId")).comments;
                long[] paging = pagination(body, out, comments.size());
                out.start("Items");
                for (DataStore.Comment c : RecipientService.page(comments, paging[0], paging[1])) {
                    out.start("Comment").add("CommentId", c.id).add("CreatedOn", c.created).add("Message", c.text)
                            .add("UserId", c.userId).add("UserName", c.userName).end();
                }
                out.end();
                break;
            }
            case "GetGwbs": gwbs(body, out); break;
            default: break;
        }
        return true;
    }

    private DataStore.Entity entity(String id) throws Fault {
        DataStore.Entity e = id == null ? null : data.entities.get(id);
        if (e == null) throw new Fault("s:ENTITY_NOT_FOUND", "No such entity: " + id);
        return e;
    }

    /** Writes Pagination and returns {first row, page size} (size 0 = all). */
    private static long[] pagination(Element body, Xml.Out out, int total) {
        Element p = Xml.child(body, "Pagination");
        long index = Math.max(1, Xml.number(p, "PageIndex", 1));
        long size = Xml.number(p, "PageSize", 0);
        out.start("Pagination").add("PageIndex", index).add("PageSize", size > 0 ? size : total)
                .add("TotalRowCount", total).end();
        return new long[]{(index - 1) * size, size};
    }

    /** Sorts by Order (LastModified, or weight = priority value) and writes one page of items. */
    private void items(Element body, List<DataStore.Entity> list, Xml.Out out) {
        Element order = Xml.child(body, "Order");
        Comparator<DataStore.Entity> byModified = Comparator.comparing((DataStore.Entity e) -> e.modified);
        Comparator<DataStore.Entity> comparator = "weight".equalsIgnoreCase(Xml.value(order, "Field"))
                ? Comparator.comparingLong((DataStore.Entity e) -> weight(e)).thenComparing(byModified)
                : byModified;
        if (!"false".equalsIgnoreCase(Xml.value(order, "Descending"))) comparator = comparator.reversed();
        list.sort(comparator);
        long[] paging = pagination(body, out, list.size());
        out.start("Items");
        for (DataStore.Entity e : RecipientService.page(list, paging[0], paging[1])) {
            out.start("Item", e.type);
            out.add("HasChildren", !data.children(e.id).isEmpty());
            out.add("Id", e.id);
            out.add("LastModified", e.modified);
            out.add("Name", e.name);
            out.add("ParentId", e.parentId);
            DataStore.Priority p = e.priorityId == null ? null : data.priorities.get(e.priorityId);
            if (p != null) priority(out, p);
            out.add("Status", e.status);
            out.end();
        }
        out.end();
    }

    private long weight(DataStore.Entity e) {
        DataStore.Priority p = e.priorityId == null ? null : data.priorities.get(e.priorityId);
        return p == null ? 0 : p.value;
    }

    private static void priority(Xml.Out out, DataStore.Priority p) {
        out.start("Priority");
        out.start("Color").add("Hex", p.hex).add("Id", p.colorId).add("Name", p.colorName).end();
        out.add("Id", p.id).add("Name", p.name).add("Value", p.value);
        out.end();
    }

    /**
     * Entities of the included kinds whose name or description contains Expression and that
     * carry at least one of the Labels (when any are given).
     */
    private void search(Element body, Xml.Out out) {
        String expression = Xml.value(body, "Expression");
        List<String> labels = Xml.texts(Xml.child(body, "Labels"));
        List<DataStore.Entity> list = new ArrayList<>();
        for (DataStore.Entity e : data.entities.values()) {
            String include = e.type.equals("MobileEvent") ? "IncludeEvents" : e.type.equals("MobileIncident") ? "IncludeIncidents" : "IncludeTasks";
            if (!Xml.bool(body, include)) continue;
            if (expression != null) {
                String text = (e.name + " " + (e.description == null ? "" : e.description)).toLowerCase();
                if (!text.contains(expression.toLowerCase())) continue;
            }
            if (!labels.isEmpty()) {
                boolean tagged = false;
                for (String l : labels) tagged |= e.labelIds.contains(l);
                if (!tagged) continue;
            }
            list.add(e);
        }
        items(body, list, out);
    }

    private void details(DataStore.Entity e, Xml.Out out) {
        out.add("AlertId", e.alertId);
        out.add("Description", e.description);
        out.add("Id", e.id);
        out.start("Labels");
        for (String id : e.labelIds) {
            DataStore.Item l = data.labels.get(id);
            if (l != null) out.start("Label").add("Id", l.id).add("Name", l.name).end();
        }
        out.end();
        out.add("LastModified", e.modified);
        DataStore.Item location = e.locationId == null ? null : data.locations.get(e.locationId);
        if (location != null) out.start("Location").add("Id", location.id).add("Name", location.name).end();
        out.add("Name", e.name);
        out.add("ParentId", e.parentId);
        DataStore.Priority p = e.priorityId == null ? null : data.priorities.get(e.priorityId);
        if (p != null) priority(out, p);
        out.add("Status", e.status);
        out.add("Type", e.type);
    }

    /** Sets Status and the LabelSettings given (Priority, Location, Labels). */
    private void update(Element body, Xml.Out out) throws Fault {
        DataStore.Entity e = entity(Xml.value(body, "EntityId"));
        String status = Xml.value(body, "Status");
        if (status != null) e.status = status;
        Element settings = Xml.child(body, "LabelSettings");
        if (settings != null) {
            if (Xml.value(settings, "Priority") != null) e.priorityId = Xml.value(settings, "Priority");
            if (Xml.value(settings, "Location") != null) e.locationId = Xml.value(settings, "Location");
            if (Xml.child(settings, "Labels") != null) e.labelIds = Xml.texts(Xml.child(settings, "Labels"));
        }
        e.modified = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        out.add("Id", e.id);
    }

    /** The GWB answers to the alert (a sent message), paged. */
    private void gwbs(Element body, Xml.Out out) {
        DataStore.Message m = data.messages.get(String.valueOf(Xml.value(body, "AlertId")));
        List<DataStore.GwbResponse> responses = m == null ? new ArrayList<DataStore.GwbResponse>() : m.responses;
        long[] paging = pagination(body, out, responses.size());
        out.start("Items");
        for (DataStore.GwbResponse r : RecipientService.page(responses, paging[0], paging[1])) {
            out.start("Gwb").add("FreeFormResponse", r.text).add("Modality", r.contactPoint.modality())
                    .add("ResponseDate", r.time).add("ResponseId", r.id).add("Username", r.recipient.fullName()).end();
        }
        out.end();
    }
}
