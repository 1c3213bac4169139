/*
 * Plain data for one action card button; params starts as an empty map, so lookups need no null
 * check.
 */
package data;

import java.util.HashMap;
import java.util.Map;

/** An action card's button: its label, what it does and the parameters (phone_number, url). */
public class ActionPayload {

    public ActionType type;
    public Map<String, String> params = new HashMap<>();
    public String identifier;
    public String label;
}
