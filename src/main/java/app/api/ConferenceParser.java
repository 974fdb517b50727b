/*
 * Maps a conference settings XML node onto a ConferenceBridge record and returns null for a null
 * node.
 */
package app.api;

import java.util.Vector;

import soap.XmlNode;

import app.data.ConferenceBridge;

public final class ConferenceParser extends ServiceCall {
    public static ConferenceBridge parseConferenceInfo(XmlNode node) {
        if (node == null) return null;

        ConferenceBridge record = new ConferenceBridge();

        record.phone = getString(node, "DefaultPhone");

        // SelectedConferenceIndex is required: a missing or non-numeric value throws
        // MessageException and sets the shared error counter to 5.
        record.duration =
                getLong(node, "SelectedConferenceIndex", true);

        record.active =
                getBoolean(node, "DefaultIncludeConferenceId");

        record.loaded =
                getBoolean(node, "DefaultIncludePhone");

        Vector<String> conferenceIds = new Vector<>();

        XmlNode idNode = (XmlNode) node.getProperty("ConferenceIds");

        // A missing ConferenceIds child leaves items as an empty vector rather than null.
        if (idNode != null) {
            for (int i = 0; i < idNode.properties.size(); i++) {
                Object obj = idNode.getPropertyAt(i);
                conferenceIds.addElement(obj.toString());
            }
        }

        record.items = conferenceIds;

        return record;
    }
}
