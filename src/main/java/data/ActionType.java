/*
 * Maps each button kind to the lowercase string that getValue hands to the host's callback.
 */
package data;

/** What an action card's button does. */
public enum ActionType {
    CALL("call"),
    LINK("link");

    private final String value;

    ActionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
