package common;

/** Another name of app.util.CollectionUtils. */
public class ListUtils extends app.util.CollectionUtils {
}
