/*
 * Records a shown or hidden flag for each options-menu item type.
 */
package ma;

import java.util.EnumMap;
import java.util.Map;

/** Which items of the support screen's options menu show. */
public class SupportMenuController implements MenuHandler {

    /**
     * A type that was never set has no entry, so get returns null for it, not false.
     */
    public final Map<MenuItemType, Boolean> visibility = new EnumMap<>(MenuItemType.class);

    public void setMenuItemVisibility(MenuItemType type, boolean visible) {
        visibility.put(type, visible);
    }
}
