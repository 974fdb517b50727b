/*
 * Group with its account, owner, text fields and an ordered members Vector of Contact entries.
 * Members are read by long index through getMemberCount and getMember, which casts each element to
 * Contact. equals compares groupId, code, the member ids in order, and the owner id.
 */
package app.data;

import java.util.Vector;

import app.util.DateTime;

public final class Group {
    public Account account;
    public DateTime info;
    public Creator owner;
    public String subtitle;
    public String region;
    public String coverUrl;
    public String description;
    public String groupId;
    public String tag;
    public String key;
    public String code;
    public Vector members = new Vector();


    public final long getMemberCount() {
        return (long) this.members.size();
    }

    public final Contact getMember(long index) {
        return (Contact) this.members.elementAt((int) index);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Group) {
            Group other = (Group) obj;
            // Equal member counts are checked first, so the index loop below never runs past the
            // other list.
            if (getMemberCount() == other.getMemberCount() && this.groupId.equals(other.groupId) && this.code.equals(other.code)) {
                for (int indx = 0; ((long) indx) < getMemberCount(); indx++) {
                    // Order matters: the same ids in a different order make the groups unequal.
                    if (!getMember((long) indx).id.equals(other.getMember((long) indx).id)) {
                        return false;
                    }
                }
                // A null owner on either side does not block equality; only two present owners
                // with different ids do.
                if (this.owner == null || other.owner == null || this.owner.id.equals(other.owner.id)) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }
}
