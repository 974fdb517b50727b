/*
 * Value type for user kinds, with seven shared constants, each built from its string. Equality
 * compares only the strings, so new UserType("Shared") equals SHARED even though it is a different
 * instance.
 */
package app.data;

public final class UserType {
    public static final UserType NORMAL = new UserType("Normal");
    public static final UserType GROUP_MGR = new UserType("GroupMgr");
    public static final UserType MASTER = new UserType("Master");
    public static final UserType SELF_ADD_CONTROL = new UserType("SelfAddControl");
    public static final UserType SELF_ADD_COMPANY = new UserType("SelfAddCompany");
    public static final UserType SHARED = new UserType("Shared");
    public static final UserType DYNAMIC = new UserType("Dynamic");
    public final String value;

    public UserType(String value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean made;
        // Any argument that is not a UserType, including null, fails instanceof and gives false.
        if (obj instanceof UserType) {
            made = ((UserType) obj).value.equals(this.value);
        } else {
            made = false;
        }
        return made;
    }
}
