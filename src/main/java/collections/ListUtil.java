package collections;

/** Another name of app.util.CollectionUtils. */
public class ListUtil extends app.util.CollectionUtils {
}
