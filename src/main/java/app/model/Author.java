/*
 * Describes a message's writer. The role decides fromAgent in ChatItem, where any role but
 * LOCAL_USER counts as the agent's side.
 */
package app.model;

/** Who wrote a message: name, id and role. */
public class Author {

    public enum AuthorType {
        LOCAL_USER, AGENT, BOT
    }

    // the role under its other name
    public interface Role {
        AuthorType LOCAL_USER = AuthorType.LOCAL_USER;
    }

    public final String name;
    public final String id;
    public final AuthorType role;

    public Author(String name, String id, AuthorType role) {
        this.name = name;
        this.id = id;
        this.role = role;
    }
}
