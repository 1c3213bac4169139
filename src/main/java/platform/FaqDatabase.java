/*
 * Holds the FaqSearchIndex that FaqIndexer builds; the reference is fixed at construction.
 */
package platform;

import com.helpshift.support.FaqSearchIndex;

/** The FAQs that can be searched on the device: searchIndex.search(query, KEYWORD_SEARCH, null). */
public class FaqDatabase {
    public final FaqSearchIndex searchIndex;

    public FaqDatabase(FaqSearchIndex searchIndex) {
        this.searchIndex = searchIndex;
    }
}
