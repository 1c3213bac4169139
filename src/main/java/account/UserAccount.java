/*
 * An immutable holder for one user's local id, set once at construction.
 */
package account;

/** A user of the support SDK; localId keys the user's rows in the SDK's database. */
public class UserAccount {
    public final long localId;

    public UserAccount(long localId) {
        this.localId = localId;
    }
}
