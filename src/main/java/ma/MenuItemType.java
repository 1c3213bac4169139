/*
 * The single menu item whose visibility SupportMenuController records.
 */
package ma;

/** The items of the support screen's options menu. */
public enum MenuItemType {
    SCREENSHOT_ATTACHMENT
}
