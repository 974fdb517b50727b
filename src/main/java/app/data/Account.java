/*
 * Holds an account's id, login and token; two accounts are equal when their accountIds match,
 * whatever the login and token.
 */
package app.data;

public final class Account {
    public String accountId;
    public String login;
    public String token;

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Account)) {
            return false;
        }
        return this.accountId.equals(((Account) obj).accountId);
    }
}
