package ma;

/** The support screen's options menu, as the chat changes it. */
public interface MenuHandler {
}
